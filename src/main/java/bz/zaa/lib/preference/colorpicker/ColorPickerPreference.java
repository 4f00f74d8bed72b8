/*
 * Builds a horizontal row from a layout, holds the colour in colorValue and paints it as an oval
 * swatch. A tap opens a list dialog of PALETTE entries, and choosing one goes through
 * setColorValue, which stores the colour, repaints the row and tells the listener. The owner sets
 * preferencesName, preferenceKey and defaultColor, then calls refresh to load the stored value.
 */
package bz.zaa.lib.preference.colorpicker;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.GradientDrawable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;

import java.util.Locale;

/**
 * A settings row that shows a colour and lets the user pick another one from a palette. The
 * colour is stored as an int under preferenceKey in the preferences file preferencesName.
 */
public class ColorPickerPreference extends LinearLayout implements View.OnClickListener {

    /** Told about each colour the user picks, after it is stored. */
    public interface ColorPickerListener {
        void onColorPicked(int color);
    }

    /** The palette offered by the picker dialog. */
    public static final int[] PALETTE = {
            0xFFFFFFFF, 0xFF000000, 0xFF9E9E9E, 0xFF424242, 0xFFF44336, 0xFFFF9800,
            0xFFFFEB3B, 0xFF4CAF50, 0xFF009688, 0xFF2196F3, 0xFF3F51B5, 0xFF9C27B0,
            0x80000000, 0x80FFFFFF, 0x00000000
    };

    /**
     * Storage happens only when this and preferenceKey are both non-null; otherwise refresh shows
     * defaultColor and setColorValue only repaints.
     */
    public String preferencesName;
    public String preferenceKey;
    public int defaultColor;
    private int colorValue;
    private ColorPickerListener listener;
    /**
     * The layout might lack color_preview, in which case showColor does nothing.
     */
    private final View preview;

    public ColorPickerPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        LayoutInflater.from(context).inflate(R.layout.color_picker_preference, this, true);
        preview = findViewById(R.id.color_preview);
        // Opaque white is shown until refresh runs, and defaultColor starts as white too, so a
        // different default must be set before refresh.
        colorValue = 0xFFFFFFFF;
        defaultColor = colorValue;
        setOnClickListener(this);
        showColor();
    }

    public int getColorValue() {
        return colorValue;
    }

    public void setColorPickerListener(ColorPickerListener listener) {
        this.listener = listener;
    }

    /** Reloads the stored colour, or defaultColor when none is stored. */
    public void refresh() {
        SharedPreferences preferences = preferences();
        // Example: with no value stored and defaultColor 0xFF000000, the row shows black.
        colorValue = preferences == null ? defaultColor : preferences.getInt(preferenceKey, defaultColor);
        showColor();
    }

    private SharedPreferences preferences() {
        if (preferencesName == null || preferenceKey == null) {
            return null;
        }
        return getContext().getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
    }

    private void showColor() {
        if (preview == null) {
            return;
        }
        GradientDrawable swatch = new GradientDrawable();
        swatch.setShape(GradientDrawable.OVAL);
        swatch.setColor(colorValue);
        // The grey outline keeps the edge of a white or fully transparent swatch visible.
        swatch.setStroke(2, 0xFF757575);
        preview.setBackground(swatch);
    }

    /** Stores the colour, shows it and tells the listener. */
    public void setColorValue(int color) {
        colorValue = color;
        SharedPreferences preferences = preferences();
        if (preferences != null) {
            // apply writes to disk asynchronously, while colorValue is already updated in memory.
            preferences.edit().putInt(preferenceKey, color).apply();
        }
        showColor();
        // The listener runs after the colour is stored and shown, so it can read it back from the
        // preferences.
        if (listener != null) {
            listener.onColorPicked(color);
        }
    }

    @Override
    public void onClick(View view) {
        CharSequence[] items = new CharSequence[PALETTE.length];
        for (int i = 0; i < PALETTE.length; i++) {
            // Example: 0xFFF44336 gives the text "●  #FFF44336".
            String text = "\u25CF  " + String.format(Locale.ROOT, "#%08X", PALETTE[i]);
            SpannableString item = new SpannableString(text);
            // The span covers only the dot, and OR-ing in full alpha makes it opaque; for example,
            // 0x80FFFFFF is drawn as 0xFFFFFFFF and 0x00000000 as black.
            item.setSpan(new ForegroundColorSpan(PALETTE[i] | 0xFF000000), 0, 1, 0);
            items[i] = item;
        }
        // The items follow PALETTE order, so the index the dialog passes to the click listener
        // picks the matching PALETTE entry.
        new AlertDialog.Builder(getContext())
                .setItems(items, (dialog, which) -> setColorValue(PALETTE[which]))
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
