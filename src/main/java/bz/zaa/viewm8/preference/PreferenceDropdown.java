/*
 * Builds a horizontal settings row with an icon, title, subtitle, remind indicator and end button,
 * where a tap on the row opens a dropdown list. The constructor reads the styled attributes,
 * inflates the layout into the row and applies icon, text and remind state through the public
 * setters. It then creates an invisible Spinner and places it first in the text layout. The row is
 * its own click listener and forwards each click to the spinner, whose adapter holds the strings
 * given to setListItems. selectedIndex starts at -1, and setSelectedIndex stores new values but
 * ignores -1.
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
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import dropdown.SpinnerLayoutListener;

import bz.zaa.viewm8.R;

import app.callbacks.VolumeUpdateRunnable;

import tasks.ActionTask;

import dropdown.ValueChangeListener;

import dropdown.SpinnerAdapter;

import providers.ItemProvider;

import java.util.ArrayList;
import java.util.List;

import imageloader.ImageLoaderClient;

import imageloader.ImageLoaderProvider;

import views.ViewExtensions;

import request.ImageRequestBuilder;


import transform.RoundedCornersTransform;

import transform.CircleCropTransform;

import transform.Transform;

import java.util.Arrays;


public class PreferenceDropdown extends LinearLayout implements View.OnClickListener {
    public final SpinnerAdapter adapter;
    public final ActionTask callback;
    public final ImageView endButtonView;
    public final Handler handler;
    public final ImageView iconView;
    /**
     * The row's own copy of the list last passed to setListItems; the adapter is refilled from it.
     */
    public final ArrayList items;
    public final TextView remindView;
    /**
     * Starts at -1 and is returned as is by getSelectedIndex.
     */
    public int selectedIndex;
    public final Spinner spinner;
    public final TextView subtitleView;
    public final TextView titleView;
    /**
     * Only stored by setOnValueChangeListener within this class, and null until that is called.
     */
    public ValueChangeListener valueChangeListener;

    public PreferenceDropdown(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        this.items = new ArrayList();
        this.selectedIndex = -1;
        // All reads must come before recycle(). Indices follow R.styleable.PreferenceDropdown, which
        // puts showRemind at 8 and the end button at 7, the reverse of the check button's array.
        TypedArray typedArrayObwain = context.obtainStyledAttributes(attrs, R.styleable.PreferenceDropdown);
        Drawable drawable = typedArrayObwain.getDrawable(0);
        boolean circleIcon = typedArrayObwain.getBoolean(1, false);
        float floatAttr = typedArrayObwain.getFloat(2, 0.0f);
        String title = typedArrayObwain.getString(10);
        String subtitle = typedArrayObwain.getString(9);
        boolean showRemind = typedArrayObwain.getBoolean(8, false);
        boolean showEndButton = typedArrayObwain.getBoolean(7, true);
        int color = typedArrayObwain.getColor(3, ResourcesCompat.getColor(getResources(), 2131100508, null));
        boolean remindEnabled = typedArrayObwain.getBoolean(5, true);
        boolean showBackground = typedArrayObwain.getBoolean(6, true);
        boolean titleBold = typedArrayObwain.getBoolean(11, false);
        String remindText = typedArrayObwain.getString(4);
        typedArrayObwain.recycle();
        // Centres children vertically and lays them out in a row (Gravity.CENTER_VERTICAL,
        // LinearLayout.HORIZONTAL).
        setGravity(16);
        setOrientation(0);
        // With attachToRoot true the returned view is this row, so the lookups below and the
        // background set later all act on the row itself.
        View inflate = LayoutInflater.from(context).inflate(2131558591, this, true);
        this.iconView = (ImageView) inflate.findViewById(R.id.preference_icon);
        this.titleView = (TextView) inflate.findViewById(R.id.preference_title);
        this.subtitleView = (TextView) inflate.findViewById(R.id.preference_subtitle);
        this.remindView = (TextView) inflate.findViewById(R.id.preference_remind_text);
        this.endButtonView = (ImageView) inflate.findViewById(R.id.preference_buttonview);
        TextView textView = this.remindView;
        // Mask 14 makes the padding depend on the icon attribute alone: non-null gives icon
        // padding, and null gives the no-icon padding.
        applyPadding(this, drawable, null, null, 14);
        if (showBackground) {
            inflate.setBackgroundResource(2131231821);
        }
        applyPadding(this, drawable, null, null, 14);
        // Circle crop takes precedence over a positive corner radius, which in turn takes
        // precedence over setting the drawable directly.
        if (drawable != null) {
            if (circleIcon) {
                setCircleIcon(drawable);
            } else if (floatAttr > 0.0f) {
                applyPadding(this, drawable, null, null, 14);
                ViewExtensions.setVisible(this.iconView, true);
                Context iconContext = this.iconView.getContext();
                ImageLoaderClient profileManager = ImageLoaderProvider.get(iconContext);
                ImageRequestBuilder request = new ImageRequestBuilder(iconContext);
                request.data = drawable;
                request.target(this.iconView);
                request.transformations = CoroutineIntrinsics.immutable(Arrays.asList(new Transform[]{new RoundedCornersTransform(floatAttr)}));
                profileManager.load(request.build());
            } else {
                setIcon(drawable);
            }
        } else {
            // GONE (8) removes the icon from layout, so the title block starts at the padded edge.
            this.iconView.setVisibility(8);
        }
        setTitle(title);
        setSubtitle(subtitle);
        // The end button is shown unless showEndButton is explicitly false, because its default
        // above is true.
        ViewExtensions.setVisible(this.endButtonView, showEndButton);
        setRemindTextEnable(remindEnabled);
        setTitleBold(titleBold);
        // Hidden unless showRemind is set. A missing or empty remind text gives a dot tinted with
        // the color attribute; otherwise the text is shown as a label.
        if (!showRemind) {
            ViewExtensions.hide(textView);
        } else if (remindText == null || remindText.length() == 0) {
            setRemindDotColor(color);
        } else {
            setRemindText(remindText);
            // A text label is always enabled here, even when the remindEnabled attribute was
            // false.
            setRemindTextEnable(true);
        }
        this.handler = new Handler();
        // The whole row is the click target, and onClick passes each click on to the spinner.
        setOnClickListener(this);
        this.callback = new ActionTask(4, this);
        // This adapter receives the strings from setListItems and is attached to the spinner
        // below, so the popup shows them.
        this.adapter = new SpinnerAdapter(getContext(), new ItemProvider(29, this));
        // An invisible spinner inside the text layout provides the dropdown popup.
        Spinner spinner = new Spinner(getContext());
        this.spinner = spinner;
        spinner.setPopupBackgroundResource(2131231819);
        spinner.setAdapter(this.adapter);
        spinner.setOnItemSelectedListener(null);
        // Queued through post, so the runnable runs later rather than inside this constructor.
        spinner.post(new VolumeUpdateRunnable(17, this));
        // The listener is called on layout passes of the view tree the spinner joins once it is
        // added below.
        spinner.getViewTreeObserver().addOnGlobalLayoutListener(new SpinnerLayoutListener(5, this));
        // addView throws IllegalStateException for a child that already has a parent, so the
        // spinner is detached from any parent first.
        if (spinner.getParent() != null) {
            ((ViewGroup) spinner.getParent()).removeView(spinner);
        }
        ((LinearLayout) findViewById(R.id.preference_text_layout)).addView(spinner, 0);
        // INVISIBLE hides the spinner but still gives it layout space, so its width is set to 0
        // below to keep it from taking room in the text layout.
        spinner.setVisibility(4);
        ViewGroup.LayoutParams layoutParams = spinner.getLayoutParams();
        // After being added to a LinearLayout, the spinner carries LinearLayout.LayoutParams,
        // which makes this cast valid. 8388613 is Gravity.END.
        LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) layoutParams;
        linearParams.width = 0;
        linearParams.gravity = 8388613;
        spinner.setLayoutParams(linearParams);
    }

    // Bits of mask replace drawable (1), num (2) and str (8) with their defaults.
    public static void applyPadding(PreferenceDropdown preferenceDropdown, Drawable drawable, Integer num, String str, int mask) {
        // As in the checkable row, mask 14 leaves only the drawable deciding, mask 13 only the
        // icon id and mask 7 only the string.
        if ((mask & 1) != 0) {
            drawable = null;
        }
        if ((mask & 2) != 0) {
            num = -2;
        }
        if ((mask & 8) != 0) {
            str = null;
        }
        preferenceDropdown.getClass();
        // With an icon, both sides share one dimension. Without one, the left uses the same
        // dimension as the checkable row but the right uses its own. For example,
        // setIcon((Drawable) null) picks the no-icon pair.
        preferenceDropdown.setPadding((drawable != null || num == null || num.intValue() != -2 || str != null) ? (int) preferenceDropdown.getResources().getDimension(2131166198) : (int) preferenceDropdown.getResources().getDimension(2131166200), 0, (drawable != null || num == null || num.intValue() != -2 || str != null) ? (int) preferenceDropdown.getResources().getDimension(2131166198) : (int) preferenceDropdown.getResources().getDimension(2131166207), 0);
    }

    /**
     * Always shows the view and loads the id through the image loader with a circle crop; any id
     * other than -2 gets icon padding.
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
     * Visibility follows whether the drawable is non-null, but the load request is issued with the
     * drawable as data either way.
     */
    public final void setCircleIcon(Drawable icon) {
        applyPadding(this, icon, null, null, 14);
        ImageView imageView = this.iconView;
        ViewExtensions.setVisible(imageView, icon != null);
        ImageLoaderClient profileManager = ImageLoaderProvider.get(imageView.getContext());
        Context context = imageView.getContext();
        ImageRequestBuilder request = new ImageRequestBuilder(context);
        request.data = icon;
        request.target(imageView);
        request.transformations = CoroutineIntrinsics.immutable(Arrays.asList(new Transform[]{new CircleCropTransform()}));
        profileManager.load(request.build());
    }

    public final void setPopSelectBtn(int drawable) {
        // Has the same effect as setEndButtonIcon.
        this.endButtonView.setImageResource(drawable);
    }

    public final void setRemindDotColor(int color) {
        TextView textView = this.remindView;
        ViewExtensions.show(textView);
        // Both sides take the same dimension, which makes the remind view a square dot.
        int dimension = (int) getResources().getDimension(2131166204);
        ViewExtensions.setSize(textView, dimension, dimension);
        Resources resources = getResources();
        ThreadLocal threadLocal = null;
        Drawable drawable = ResourcesCompat.getDrawable(resources, 2131231820, null);
        // mutate() gives this view its own drawable state, so setting the colour does not recolour
        // other users of the same resource. Other drawable types are shown without a tint.
        if (drawable instanceof GradientDrawable) {
            drawable = drawable.mutate();
            ((GradientDrawable) drawable).setColor(color);
        }
        textView.setBackground(drawable);
    }

    public final void setRemindDotDrawable(int drawable) {
        // Same square dot as setRemindDotColor, with a caller-chosen drawable and no tint.
        TextView textView = this.remindView;
        ViewExtensions.show(textView);
        int dimension = (int) getResources().getDimension(2131166204);
        ViewExtensions.setSize(textView, dimension, dimension);
        Resources resources = getResources();
        ThreadLocal threadLocal = null;
        textView.setBackground(ResourcesCompat.getDrawable(resources, drawable, null));
    }

    public final void setRemindText(int text) {
        // Always shows the label. Clearing the background removes any dot, and the resize replaces
        // the dot's square size.
        TextView textView = this.remindView;
        textView.setBackground(null);
        ViewExtensions.show(textView);
        ViewExtensions.setSize(textView, -2, -2);
        textView.setText(text);
    }

    public final void setRemindText(String text) {
        TextView textView = this.remindView;
        // Null or empty text hides the remind view rather than showing an empty label.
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
        TextView textView = this.subtitleView;
        ViewExtensions.show(textView);
        textView.setText(text);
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
        TextView textView = this.titleView;
        textView.setText(text);
    }

    public final void setTitle(String text) {
        this.titleView.setText(text);
    }

    public final void setTitleBold(boolean bold) {
        // Only true changes the typeface, to the default bold; false leaves the current typeface
        // in place.
        if (bold) {
            Typeface typeface = Typeface.defaultFromStyle(1);
            TextView textView = this.titleView;
            textView.setTypeface(typeface);
        }
    }

    public final TextView getRemindTextView() {
        // Gives direct access to the remind view, so changes made through it are not tracked by
        // the dot and text setters.
        return this.remindView;
    }

    public int getSelectedIndex() {
        return this.selectedIndex;
    }

    @Override
    public final void onClick(View view) {
        // performClick on the hidden spinner opens its item popup as if the spinner itself had
        // been tapped.
        this.spinner.performClick();
    }

    public void setEnable(boolean enable) {
        // A disabled row no longer receives taps through onClick, so the popup cannot be opened by
        // tapping the row. The spinner's own enabled state is left unchanged.
        setEnabled(enable);
        this.endButtonView.setEnabled(enable);
        this.iconView.setEnabled(enable);
        this.remindView.setEnabled(enable);
        this.subtitleView.setEnabled(enable);
        this.titleView.setEnabled(enable);
    }

    public final void setEndButtonIcon(int endButtonDrawable) {
        this.endButtonView.setImageResource(endButtonDrawable);
    }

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

    public final void setIcon(String iconUrl) {
        // Padding treats any non-null URL as an icon, while visibility also hides the view for an
        // empty URL. The load request is issued in both cases.
        applyPadding(this, null, null, iconUrl, 7);
        ImageView imageView = this.iconView;
        ViewExtensions.setVisible(imageView, iconUrl != null && iconUrl.length() != 0);
        ImageLoaderClient profileManager = ImageLoaderProvider.get(imageView.getContext());
        Context context = imageView.getContext();
        ImageRequestBuilder request = new ImageRequestBuilder(context);
        request.data = iconUrl;
        request.target(imageView);
        profileManager.load(request.build());
    }

    public final void setListItems(List<String> items) {
        // Replaces rather than appends: the stored list and the adapter are both cleared and
        // refilled in order, and duplicates are kept. selectedIndex is not changed, so after a
        // shorter list it can point past the last item.
        ArrayList arrayList = this.items;
        arrayList.clear();
        arrayList.addAll(items);
        SpinnerAdapter itemAdapter = this.adapter;
        itemAdapter.clear();
        if (arrayList != null) {
            for (Object item : arrayList) {
                // Each element must be a CharSequence for this cast, and the adapter stores its
                // toString.
                itemAdapter.add(((CharSequence) item).toString());
            }
        }
    }

    public void setOnValueChangeListener(ValueChangeListener listener) {
        this.valueChangeListener = listener;
    }

    public final void setRemindTextEnable(boolean enable) {
        this.remindView.setEnabled(enable);
    }

    public final void setSelectedIndex(int selectedIndex) {
        // -1 is ignored, so a stored index cannot be reset to -1 this way. Other values, negative
        // or beyond the list, are stored without checks, and the spinner's own selection is not
        // moved here.
        if (selectedIndex != -1) {
            this.selectedIndex = selectedIndex;
        }
    }

    public final void setSubTitleTextEnable(boolean enable) {
        this.subtitleView.setEnabled(enable);
    }
}
