/*
 * Builds a horizontal settings row from an inflated layout that holds an icon, a title, a
 * subtitle, a remind indicator and a checkbox. The constructor reads the styled attributes,
 * inflates the layout into the row itself and keeps the child views, then applies each attribute
 * through the same public setters that callers use later. Every icon setter first calls
 * applyPadding, so the row's side padding follows whether an icon is present. It then shows the
 * image directly or through the image loader with a circle or rounded-corner transform. The remind
 * view serves as either a coloured dot or a text label, and its setters switch it between the two.
 */
package bz.zaa.viewm8.preference;

import app.util.CoroutineIntrinsics;

import androidx.core.content.res.ResourcesCompat;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import bz.zaa.viewm8.R;

import imageloader.ImageLoaderProvider;

import imageloader.ImageLoaderClient;


import views.ViewExtensions;

import request.ImageRequestBuilder;

import transform.RoundedCornersTransform;

import transform.CircleCropTransform;

import transform.Transform;

import java.util.Arrays;

public class PreferenceCheckedButton extends LinearLayout {
    public final ImageView iconView;
    /**
     * Shown either as a fixed-size square dot background or as text sized to its content,
     * depending on which remind setter ran last.
     */
    public final TextView remindView;
    public final TextView subtitleView;
    /**
     * The checkbox whose checked state getSwitch and setSwitch read and write; it is hidden when
     * the showSwitch attribute is false.
     */
    public final CheckBox switchView;
    public final TextView titleView;

    public PreferenceCheckedButton(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        // All attributes must be read before recycle(). The indices follow the order of
        // R.styleable.PreferenceCheckedButton, not the order of the reads below.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.PreferenceCheckedButton);
        Drawable icon = typedArray.getDrawable(0);
        boolean circleIcon = typedArray.getBoolean(1, false);
        float floatAttr = typedArray.getFloat(2, 0.0f);
        String title = typedArray.getString(10);
        String subtitle = typedArray.getString(9);
        boolean showRemind = typedArray.getBoolean(7, false);
        boolean showSwitch = typedArray.getBoolean(8, true);
        boolean showBackground = typedArray.getBoolean(6, true);
        int color = typedArray.getColor(3, ResourcesCompat.getColor(getResources(), 2131100508, null));
        boolean remindEnabled = typedArray.getBoolean(5, true);
        boolean titleBold = typedArray.getBoolean(11, false);
        String remindText = typedArray.getString(4);
        typedArray.recycle();
        // Lays the children out in a row, centred vertically (LinearLayout.HORIZONTAL and
        // Gravity.CENTER_VERTICAL).
        setOrientation(0);
        setGravity(16);
        // With attachToRoot true, inflate returns this row itself, so the lookups below search
        // this row and the background set later lands on the row.
        View inflate = LayoutInflater.from(context).inflate(2131558590, this, true);
        ImageView imageView = (ImageView) inflate.findViewById(R.id.preference_icon);
        this.iconView = imageView;
        this.titleView = (TextView) inflate.findViewById(R.id.preference_title);
        this.subtitleView = (TextView) inflate.findViewById(R.id.preference_subtitle);
        this.remindView = (TextView) inflate.findViewById(R.id.preference_remind_text);
        this.switchView = (CheckBox) inflate.findViewById(R.id.preference_checked_box);
        TextView textView = this.remindView;
        // With mask 14 only the icon argument counts: a non-null icon attribute gives icon
        // padding, and null gives the no-icon padding.
        applyPadding(this, icon, null, null, 14);
        if (showBackground) {
            inflate.setBackgroundResource(2131231821);
        }
        applyPadding(this, icon, null, null, 14);
        // Circle crop takes precedence over a corner radius. A positive radius loads the drawable
        // through the image loader with rounded corners, and anything else sets it directly. With
        // no icon, the image view is hidden.
        if (icon != null) {
            if (circleIcon) {
                setCircleIcon(icon);
            } else if (floatAttr > 0.0f) {
                applyPadding(this, icon, null, null, 14);
                ViewExtensions.setVisible(imageView, true);
                Context iconContext = imageView.getContext();
                ImageLoaderClient profileManager = ImageLoaderProvider.get(iconContext);
                ImageRequestBuilder request = new ImageRequestBuilder(iconContext);
                request.data = icon;
                request.target(imageView);
                // The request carries a single transform, a RoundedCornersTransform whose radius
                // is the float attribute.
                request.transformations = CoroutineIntrinsics.immutable(Arrays.asList(new Transform[]{new RoundedCornersTransform(floatAttr)}));
                profileManager.load(request.build());
            } else {
                setIcon(icon);
            }
        } else {
            ViewExtensions.hide(imageView);
        }
        setTitle(title);
        setSubtitle(subtitle);
        // The checkbox stays visible unless showSwitch is explicitly false, because its default
        // above is true.
        ViewExtensions.setVisible(this.switchView, showSwitch);
        setRemindTextEnable(remindEnabled);
        setTitleBold(titleBold);
        // With showRemind false the remind view is hidden. Otherwise, a missing or empty remind
        // text gives a dot tinted with the color attribute, or the default colour resource if that
        // attribute is absent. Non-empty text is shown as a label.
        if (!showRemind) {
            ViewExtensions.hide(textView);
        } else if (remindText == null || remindText.length() == 0) {
            setRemindDotColor(color);
        } else {
            setRemindText(remindText);
            // Text mode forces the remind view enabled, overriding a false remindEnabled attribute
            // applied just above.
            setRemindTextEnable(true);
        }
    }

    // Bits of mask replace drawable (1), num (2) and str (8) with their defaults.
    public static void applyPadding(PreferenceCheckedButton preferenceCheckedButton, Drawable drawable, Integer num, String str, int mask) {
        // Mask 14 (bits 2, 4, 8) sets num to -2 and str to null, so the test below reduces to
        // drawable != null. Mask 13 drops the drawable, so any icon id other than -2 counts as an
        // icon. Mask 7 leaves only str != null deciding.
        if ((mask & 1) != 0) {
            drawable = null;
        }
        if ((mask & 2) != 0) {
            num = -2;
        }
        if ((mask & 8) != 0) {
            str = null;
        }
        preferenceCheckedButton.getClass();
        // When an icon counts as present, the same dimension goes on both left and right. Without
        // one, the left and right sides take two separate dimensions. Top and bottom padding are
        // always 0.
        preferenceCheckedButton.setPadding((drawable != null || num == null || num.intValue() != -2 || str != null) ? (int) preferenceCheckedButton.getResources().getDimension(2131166198) : (int) preferenceCheckedButton.getResources().getDimension(2131166200), 0, (drawable != null || num == null || num.intValue() != -2 || str != null) ? (int) preferenceCheckedButton.getResources().getDimension(2131166198) : (int) preferenceCheckedButton.getResources().getDimension(2131166199), 0);
    }

    /**
     * Always shows the view and loads the resource id through the image loader with a circle crop.
     * Any id other than -2 gets icon padding.
     */
    public final void setCircleIcon(int iconId) {
        applyPadding(this, null, Integer.valueOf(iconId), null, 13);
        ImageView imageView = this.iconView;
        ViewExtensions.show(imageView);
        Context context = imageView.getContext();
        ImageLoaderClient profileManager = ImageLoaderProvider.get(context);
        ImageRequestBuilder request = new ImageRequestBuilder(context);
        request.data = Integer.valueOf(iconId);
        request.target(imageView);
        request.transformations = CoroutineIntrinsics.immutable(Arrays.asList(new Transform[]{new CircleCropTransform()}));
        profileManager.load(request.build());
    }

    /**
     * Unlike the id overload, visibility follows whether the drawable is non-null, but the load
     * request is still issued with the drawable as its data.
     */
    public final void setCircleIcon(Drawable icon) {
        applyPadding(this, icon, null, null, 14);
        ImageView imageView = this.iconView;
        ViewExtensions.setVisible(imageView, icon != null);
        Context context = imageView.getContext();
        ImageLoaderClient profileManager = ImageLoaderProvider.get(context);
        ImageRequestBuilder request = new ImageRequestBuilder(context);
        request.data = icon;
        request.target(imageView);
        request.transformations = CoroutineIntrinsics.immutable(Arrays.asList(new Transform[]{new CircleCropTransform()}));
        profileManager.load(request.build());
    }

    /**
     * Sets the resource straight on the image view without the image loader, so no transform
     * applies.
     */
    public final void setIcon(int iconId) {
        applyPadding(this, null, Integer.valueOf(iconId), null, 13);
        ViewExtensions.show(this.iconView);
        this.iconView.setImageResource(iconId);
    }

    public final void setIcon(Drawable icon) {
        applyPadding(this, icon, null, null, 14);
        ImageView imageView = this.iconView;
        ViewExtensions.setVisible(imageView, icon != null);
        imageView.setImageDrawable(icon);
    }

    /**
     * Turns the remind view into a dot whose width and height both take the same dimension
     * resource.
     */
    public final void setRemindDotColor(int color) {
        TextView textView = this.remindView;
        ViewExtensions.show(textView);
        int dimension = (int) getResources().getDimension(2131166204);
        ViewExtensions.setSize(textView, dimension, dimension);
        Resources resources = getResources();
        ThreadLocal threadLocal = null;
        Drawable drawable = ResourcesCompat.getDrawable(resources, 2131231820, null);
        // mutate() gives this view its own copy of the drawable's state, so setting the colour
        // does not recolour other users of the same resource. A drawable that is not a
        // GradientDrawable is shown without a tint.
        if (drawable instanceof GradientDrawable) {
            ((GradientDrawable) drawable.mutate()).setColor(color);
        }
        textView.setBackground(drawable);
    }

    /**
     * Same square dot sizing as setRemindDotColor, but with a caller-chosen drawable resource and
     * no tint.
     */
    public final void setRemindDotDrawable(int drawable) {
        TextView textView = this.remindView;
        ViewExtensions.show(textView);
        int dimension = (int) getResources().getDimension(2131166204);
        ViewExtensions.setSize(textView, dimension, dimension);
        Resources resources = getResources();
        ThreadLocal threadLocal = null;
        textView.setBackground(ResourcesCompat.getDrawable(resources, drawable, null));
    }

    public final void setRemindText(int text) {
        TextView textView = this.remindView;
        // Clearing the background removes any dot drawable, and the resize below replaces the
        // square dot size.
        textView.setBackground(null);
        ViewExtensions.show(textView);
        ViewExtensions.setSize(textView, -2, -2);
        textView.setText(text);
    }

    public final void setRemindText(String text) {
        TextView textView = this.remindView;
        // Null or empty text hides the remind view instead of showing an empty label. The int
        // overload has no such check and always shows the view.
        if (text == null || text.length() == 0) {
            ViewExtensions.hide(textView);
        } else {
            textView.setBackground(null);
            ViewExtensions.show(textView);
            ViewExtensions.setSize(textView, -2, -2);
            textView.setText(text);
        }
    }

    public final void setSubtitle(int text) {
        ViewExtensions.show(this.subtitleView);
        this.subtitleView.setText(text);
    }

    public final void setSubtitle(String text) {
        TextView textView = this.subtitleView;
        // Null or empty text hides the subtitle; this is how the constructor hides a missing
        // subtitle attribute.
        if (text == null || text.length() == 0) {
            ViewExtensions.hide(textView);
        } else {
            ViewExtensions.show(textView);
            textView.setText(text);
        }
    }

    public final void setTitle(int text) {
        this.titleView.setText(text);
    }

    public final void setTitle(String text) {
        this.titleView.setText(text);
    }

    public final void setTitleBold(boolean bold) {
        // Only true changes the typeface, to the default bold; false leaves whatever typeface is
        // already set.
        if (bold) {
            Typeface typeface = Typeface.defaultFromStyle(1);
            TextView textView = this.titleView;
            textView.setTypeface(typeface);
        }
    }

    public final boolean getSwitch() {
        return this.switchView.isChecked();
    }

    /**
     * Applies the state to the row and to all five child views. This overrides any separate state
     * set earlier through setRemindTextEnable or setSubTitleTextEnable.
     */
    public void setEnable(boolean enable) {
        setEnabled(enable);
        this.iconView.setEnabled(enable);
        this.switchView.setEnabled(enable);
        this.remindView.setEnabled(enable);
        this.subtitleView.setEnabled(enable);
        this.titleView.setEnabled(enable);
    }

    public final void setIcon(String iconUrl) {
        // Padding treats any non-null URL as an icon, while the visibility check below also hides
        // the view for an empty URL. The load request is issued in either case.
        applyPadding(this, null, null, iconUrl, 7);
        ImageView imageView = this.iconView;
        ViewExtensions.setVisible(imageView, iconUrl != null && iconUrl.length() != 0);
        Context context = imageView.getContext();
        ImageLoaderClient profileManager = ImageLoaderProvider.get(context);
        ImageRequestBuilder request = new ImageRequestBuilder(context);
        request.data = iconUrl;
        request.target(imageView);
        profileManager.load(request.build());
    }

    public final void setOnCheckedChangeCallback(CompoundButton.OnCheckedChangeListener listener) {
        // The listener hears changes from user taps and also from setSwitch, since CompoundButton
        // reports every change of its checked state.
        this.switchView.setOnCheckedChangeListener(listener);
    }

    public final void setRemindTextEnable(boolean enable) {
        this.remindView.setEnabled(enable);
    }

    public final void setSubTitleTextEnable(boolean enable) {
        this.subtitleView.setEnabled(enable);
    }

    public final void setSwitch(boolean enable) {
        // Changing the state calls the listener registered through setOnCheckedChangeCallback;
        // setting the current state again does not.
        this.switchView.setChecked(enable);
    }
}
