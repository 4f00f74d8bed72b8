/*
 * Builds a preference row inflated into this layout, with an icon, a title, a subtitle, a remind
 * badge and a SwitchButton. The constructor reads styled attributes and applies the row padding
 * and the icon. It then sets the text, the switch's visibility and the badge through the public
 * setters. Each icon setter calls applyPadding first, so the horizontal padding tracks whether an
 * icon is present. The badge TextView switches between wrap-content text and a fixed-size dot, and
 * each mode undoes the other's size and background. The switch's checked state is written by
 * setSwitch, read by getSwitch, and reported through a ToggleListener registered with
 * setOnCheckedChangeCallback.
 */
package bz.zaa.viewm8.preference;


import androidx.core.content.res.ResourcesCompat;

import bz.zaa.mibudsm8.R;

import java.util.Arrays;
import java.util.Collections;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import bz.zaa.viewm8.widget.SwitchButton;



import toggle.ToggleListener;

import imageloader.ImageLoaderClient;
import imageloader.ImageLoaderProvider;

import compat.CheckedChangeListener;

import views.ViewExtensions;

import request.ImageRequestBuilder;

import transform.CircleCropTransform;
import transform.RoundedCornersTransform;
import transform.Transform;

public class PreferenceSwitchButton extends LinearLayout {

    public static final int DEFAULT_VALUE = 0;
    public final TextView title;
    public final TextView subtitle;
    public final SwitchButton switchButton;
    public final TextView remindText;
    public final ImageView icon;

    public PreferenceSwitchButton(Context context, final AttributeSet attr) {
        super(context, attr, 0);
        // Indexes follow this class's own styleable array. Here 7 is badge visibility and 8 is
        // switch visibility, the reverse of their roles in the arrow row, and the TypedArray is
        // recycled only after all reads.
        TypedArray a = context.obtainStyledAttributes(attr, R.styleable.PreferenceSwitchButton);
        Drawable iconRes = a.getDrawable(0);
        boolean isCircle = a.getBoolean(1, false);
        float radius = a.getFloat(2, 0.0f);
        String titleStr = a.getString(10);
        String subtitleStr = a.getString(9);
        boolean remindTextVisible = a.getBoolean(7, false);
        boolean isOn = a.getBoolean(8, true);
        boolean dividerVisible = a.getBoolean(6, true);
        // If the attribute is absent, the remind colour falls back to a colour resource.
        int remindColor =  a.getColor(3, ResourcesCompat.getColor(getResources(), 2131100508, null));
        boolean remindTextEnable = a.getBoolean(5, true);
        boolean bold = a.getBoolean(11, false);
        String remindText = a.getString(4);
        a.recycle();

        setOrientation(LinearLayout.HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // With attachToRoot true, inflate returns this layout, so v is the row itself. The
        // background below therefore covers the whole row, and the lookups search its new
        // children.
        View v = LayoutInflater.from(context).inflate(2131558593, this,true);

        icon = v.findViewById(2131362210);
        title = v.findViewById(2131362680);
        subtitle = v.findViewById(2131362679);
        this.remindText = v.findViewById(2131362678);
        switchButton = v.findViewById(2131362584);

        // Flags 14 keep the drawable and force WRAP_CONTENT with no url, so only a null iconRes
        // gets the no-icon padding.
        applyPadding(this, iconRes, null, null, 14);
        if(dividerVisible)
            v.setBackgroundResource(2131231821);
        applyPadding(this, iconRes, null, null, 14);
        // The icon is chosen in this order: no drawable hides the icon, isCircle takes precedence
        // over radius, a positive radius goes through the image loader with rounded corners, and
        // any other drawable is set directly.
        if(iconRes == null) {
            ViewExtensions.gone(icon);
        }else if(isCircle){
            setCircleIcon(iconRes);
        }else if(radius > 0.0f){
            applyPadding(this, iconRes, null, null, 14);
            ViewExtensions.visibleIf(icon, true);
            ImageView imageView = icon;
            ImageLoaderClient imageLoader = ImageLoaderProvider.get(imageView.getContext());
            ImageRequestBuilder request = new ImageRequestBuilder(imageView.getContext());
            request.data = iconRes;
            request.target(icon);
            request.transformations = Collections.unmodifiableList(Arrays.asList(new Transform[]{
                    new RoundedCornersTransform(radius)
            }));
            imageLoader.enqueue(request.build());
        }else {
            setIcon(iconRes);
        }
        setTitle(titleStr);
        setSubtitle(subtitleStr);
        // isOn, which defaults to true, controls whether the switch is visible through visibleIf,
        // not whether it is checked. setSwitch sets the checked state.
        ViewExtensions.visibleIf(switchButton, isOn);
        setRemindTextEnable(remindTextEnable);
        setTitleBold(bold);
        // A visible badge with empty text becomes a remindColor dot. A badge with text shows that
        // text and is forced enabled whatever remindTextEnable said.
        if(remindTextVisible) {
            if(remindText == null || remindText.length() == 0) {
                setRemindDotColor(remindColor);
            }else{
                setRemindText(remindText);
                setRemindTextEnable(true);
            }
        }else {
            ViewExtensions.gone(this.remindText);
        }
    }

    // Flag bits pick defaults: 1 clears the drawable, 2 sets the resource to WRAP_CONTENT, 8 clears the url.
    public static void applyPadding(PreferenceSwitchButton v, Drawable icon, Integer iconRes, String iconUrl, int flags) {
        int left, right;
        if ((flags & 1) != 0) icon = null;
        if ((flags & 2) != 0) iconRes = ViewGroup.LayoutParams.WRAP_CONTENT;
        if ((flags & 8) != 0) iconUrl = null;

        // This follows the arrow row's rules, but the no-icon branch uses a different right-side
        // dimension. The null check comes before the unboxing comparison. With flags 14, a null
        // drawable gives the no-icon pair, while a drawable gives one dimension on both sides.
        // With flags 13, a resource id gets the no-icon pair only if it equals -2.
        if (icon == null && iconRes != null && iconRes == ViewGroup.LayoutParams.WRAP_CONTENT && iconUrl == null) {
            left = (int) v.getResources().getDimension(2131166200);
            right = (int) v.getResources().getDimension(2131166199);
        }else {
            left = (int) v.getResources().getDimension(2131166198);
            right = (int) v.getResources().getDimension(2131166198);
        }
        // Vertical padding is always forced to 0.
        v.setPadding(left, 0, right, 0);
    }

    /**
     * This passes the enabled state to the icon, the switch, the badge, the subtitle and the title
     * as well as to the layout itself.
     */
    public void setEnable(boolean enable) {
        setEnabled(enable);
        icon.setEnabled(enable);
        switchButton.setEnabled(enable);
        remindText.setEnabled(enable);;
        subtitle.setEnabled(enable);
        title.setEnabled(enable);
    }

    /**
     * getSwitch reads the value back from the switch's checked field.
     */
    public final void setSwitch(boolean on) {
        switchButton.setChecked(on);
    }

    public final boolean getSwitch() {
        return switchButton.checked;
    }

    public final void setTitle(int res) {
        title.setText(res);
    }

    public final void setTitle(String text) {
        title.setText(text);
    }

    /**
     * A false argument leaves the title typeface unchanged.
     */
    public final void setTitleBold(boolean isBold) {
        if(isBold) {
            Typeface typeface = Typeface.defaultFromStyle(Typeface.BOLD);
            title.setTypeface(typeface);
        }
    }

    /**
     * This affects only the subtitle, not the whole row.
     */
    public final void setSubTitleTextEnable(boolean isEnable) {
        subtitle.setEnabled(isEnable);
    }

    /**
     * Null or empty text hides the subtitle without clearing its earlier text.
     */
    public final void setSubtitle(String text) {
        if(text == null || text.length() == 0) {
            ViewExtensions.gone(subtitle);
            return;
        }
        ViewExtensions.visible(subtitle);
        subtitle.setText(text);
    }

    /**
     * There is no empty check here: the subtitle is always shown.
     */
    public final void setSubtitle(int res) {
        ViewExtensions.visible(subtitle);
        subtitle.setText(res);
    }


    /**
     * The background is cleared and the size reset because dot mode leaves a dot drawable and a
     * fixed square size on this view.
     */
    public final void setRemindText(int res) {
        remindText.setBackground(null);
        ViewExtensions.visible(remindText);
        ViewExtensions.setSize(remindText, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        remindText.setText(res);
    }

    public final void setRemindText(String text) {
        // Null or empty text hides the badge.
        if(text == null || text.length() == 0) {
            ViewExtensions.gone(remindText);
            return;
        }
        remindText.setBackground(null);
        ViewExtensions.visible(remindText);
        ViewExtensions.setSize(remindText, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        remindText.setText(text);
    }

    /**
     * The badge becomes a square dot, and any text it holds is not cleared. mutate() separates
     * this drawable's state from others loaded from the same resource before it is recoloured, and
     * a drawable that is not a GradientDrawable stays uncoloured.
     */
    public final void setRemindDotColor(int color) {
        ViewExtensions.visible(remindText);
        int reminderSize = (int) getResources().getDimension(2131166204);
        ViewExtensions.setSize(remindText, reminderSize, reminderSize);
        Drawable drawable = ResourcesCompat.getDrawable(getResources(), 2131231820, null);
        if(drawable instanceof GradientDrawable) {
            GradientDrawable gradientDrawable = (GradientDrawable) drawable.mutate();
            gradientDrawable.setColor(color);
        }
        remindText.setBackground(drawable);
    }

    /**
     * This uses the same square sizing as the colour dot, but with a caller-chosen drawable left
     * as it is.
     */
    public final void setRemindDotDrawable(int drawableRes) {
        ViewExtensions.visible(remindText);
        int reminderSize = (int) getResources().getDimension(2131166204);
        ViewExtensions.setSize(remindText, reminderSize, reminderSize);
        Drawable drawable = ResourcesCompat.getDrawable(getResources(), drawableRes, null);
        remindText.setBackground(drawable);
    }

    public final void setRemindTextEnable(boolean isEnable) {
        remindText.setEnabled(isEnable);
    }

    public final SwitchButton getSwitchButton() {
        return switchButton;
    }

    public final void setIcon(String urlOrPath) {
        // With flags 7, a null url gives the no-icon padding, while an empty one gets icon padding
        // even though the icon is hidden. The request is enqueued in both cases.
        applyPadding(this, null, null, urlOrPath, 7);
        boolean hasIcon = urlOrPath != null && urlOrPath.length() != 0;
        ViewExtensions.visibleIf(icon, hasIcon);
        ImageView imageView = icon;
        ImageLoaderClient imageLoader = ImageLoaderProvider.get(imageView.getContext());
        ImageRequestBuilder request = new ImageRequestBuilder(imageView.getContext());
        request.data = urlOrPath;
        request.target(icon);
        imageLoader.enqueue(request.build());
    }

    public final void setIcon(int resId) {
        // Flags 13 keep resId, so any real resource id gets symmetric padding, and the image is
        // set without the loader.
        applyPadding(this, null, resId, null, 13);
        ViewExtensions.visible(icon);
        icon.setImageResource(resId);
    }

    public final void setIcon(Drawable drawable) {
        // A null drawable hides the icon and clears its image.
        applyPadding(this, drawable, null, null, 14);
        boolean hasIcon = drawable != null;
        ViewExtensions.visibleIf(icon, hasIcon);
        icon.setImageDrawable(drawable);
    }

    /**
     * The drawable is loaded through the image loader with a circle crop rather than set directly.
     */
    public final void setCircleIcon(Drawable drawable) {
        applyPadding(this, drawable, null, null, 14);
        boolean hasIcon = drawable != null;
        ViewExtensions.visibleIf(icon, hasIcon);
        ImageView imageView = icon;
        ImageLoaderClient imageLoader = ImageLoaderProvider.get(imageView.getContext());
        ImageRequestBuilder request = new ImageRequestBuilder(imageView.getContext());
        request.data = drawable;
        request.target(icon);
        request.transformations = Collections.unmodifiableList(Arrays.asList(new Transform[]{
                new CircleCropTransform()
        }));
        imageLoader.enqueue(request.build());
    }

    /**
     * The resource id is the request data, and the padding follows the setIcon(int) rule.
     */
    public final void setCircleIcon(int resId) {
        applyPadding(this, null, resId, null, 13);
        ViewExtensions.visible(icon);
        ImageView imageView = icon;
        ImageLoaderClient imageLoader = ImageLoaderProvider.get(imageView.getContext());
        ImageRequestBuilder request = new ImageRequestBuilder(imageView.getContext());
        request.data = resId;
        request.target(icon);
        request.transformations = Collections.unmodifiableList(Arrays.asList(new Transform[]{
                new CircleCropTransform()
        }));
        imageLoader.enqueue(request.build());
    }

    /**
     * The ToggleListener is wrapped in a CheckedChangeListener before it is registered with the
     * switch.
     */
    public final void setOnCheckedChangeCallback(ToggleListener function1) {
        switchButton.setOnCheckedChangeListener(new CheckedChangeListener(4, function1));
    }

}
