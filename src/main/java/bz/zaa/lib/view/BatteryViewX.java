/*
 * Draws a battery icon sized to the whole view. It picks one of ten level drawables, from a
 * charging set or a plain set, based on batteryLevel, tints that drawable, and then draws an
 * untinted contour over it. Callers normally use setBatteryState, which clamps the level to 0..100
 * and invalidates the view; the plain setters only store values until the next redraw. The colours
 * for the mid, high and full bands come from the BatteryTheme chosen by a stored preference, which
 * is read again on every draw.
 */
package bz.zaa.lib.view;

import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import widgets.BatteryTheme;

import kotlin.jvm.internal.Intrinsics;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import app.util2.AppUtils;


public final class BatteryViewX extends View
{

    public final BatteryTheme getBatteryTheme() {
        String theme = AppUtils.getStringPref("key_ui_color_mode", "battery_icons_color");

        // Only the exact value "battery_icons_gray" yields GRAY. "battery_icons_color" and any
        // other stored string fall back to COLOR.
        BatteryTheme result = BatteryTheme.COLOR;
        if (!Intrinsics.areEqual(theme, "battery_icons_color")
                && Intrinsics.areEqual(theme, "battery_icons_gray"))
        {
            result = BatteryTheme.GRAY;
        }
        return result;
    }

    /**
     * Draw bounds in pixels. These defaults are used only until onSizeChanged replaces them with
     * the real view size.
     */
    public int width = 240;
    public int height = 120;
    
    /**
     * Expected to be in 0..100. setBatteryState enforces that range, but setBatteryLevel stores
     * any value unchanged.
     */
    public int batteryLevel;
    public boolean charging;

    public BatteryViewX(Context context, AttributeSet attrs) {
        // Passes mask 4, whose bit 2 is clear (4 & 2 == 0), so the XML attributes reach the
        // superclass.
        this(context, attrs, 4);
    }

    // Bit 2 of the mask drops the given attributes
    public BatteryViewX(Context context, AttributeSet attrs, int mask) {
        super(context, (mask & 2) != 0 ? null : attrs, 0);
    }

    public final int getBatteryLevel() {
        return this.batteryLevel;
    }

    public final void setBatteryLevel(int batteryLevel) {
        this.batteryLevel = batteryLevel;
    }

    public final void setCharging(boolean charging) {
        this.charging = charging;
    }

    
    /**
     * Clamps the level to 0..100, so 130 becomes 100 and -7 becomes 0, which keeps the drawable
     * index in onDraw in range. It then stores the charging flag and requests a redraw.
     */
    public final void setBatteryState(int level, boolean isCharging) {
        int clampedLevel;
        if (level > 100) {
            clampedLevel = 100;
        } else {
            clampedLevel = level;
            if (level < 0) {
                clampedLevel = 0;
            }
        }

        this.batteryLevel = clampedLevel;
        this.charging = isCharging;
        this.invalidate();
    }
    

    @Override
    public final void onDraw(Canvas canvas) {
        Intrinsics.checkNotNullParameter(canvas, "canvas");

        // One drawable per 10 % step, from the lowest to the full level
        int[] batteryDrawables = new int[]{
                2131230866, 
                2131230870, 
                2131230872, 
                2131230874, 
                2131230876, 
                2131230878, 
                2131230880, 
                2131230882, 
                2131230884, 
                2131230867};

        // The same steps, shown while charging
        int[] chargingDrawables = new int[]{
                2131230869, 
                2131230871, 
                2131230873, 
                2131230875, 
                2131230877, 
                2131230879, 
                2131230881, 
                2131230883, 
                2131230885, 
                2131230868};

        // Integer division truncates toward zero, so levels 1..10 map to 0, 11..20 to 1, and
        // 91..100 to 9. A level of 0 gives (-1)/10 = 0 as well.
        int drawableIndex = (this.batteryLevel - 1) / 10;

        // Caps levels above 100 that were set through setBatteryLevel. For example, 101 gives
        // 100/10 = 10, which is one past the last element.
        if (drawableIndex > 9) 
            drawableIndex = 9;
        
        int drawableRes;
        if (this.charging) {
            drawableRes = chargingDrawables[drawableIndex];
        } else {
            drawableRes = batteryDrawables[drawableIndex];
        } 

        Drawable drawable = ContextCompat.getDrawable(this.getContext(), drawableRes);

        if (drawable != null) {
            drawable.setBounds(0, 0, this.width, this.height);

            PorterDuffColorFilter filter;
            // While charging, every level gets the same fixed colour.
            if (this.charging) {
                Resources resources = this.getContext().getResources();
                getBatteryTheme().getClass();
                // SRC_IN keeps the drawable's alpha shape and replaces its colours with the tint.
                filter = new PorterDuffColorFilter(
                        ResourcesCompat.getColor(resources, 2131099686, null),
                        PorterDuff.Mode.SRC_IN);
                drawable.setColorFilter(filter);
            } else {
                int level = this.batteryLevel;
                // Colour bands are: 0..10 a fixed colour, 11..20 midColor, 21..99 highColor, and
                // exactly 100 fullColor. A level outside 0..100 gets no filter and keeps the
                // drawable's own colours.
                if (level >= 0 && level < 11) {
                    Resources resources = this.getContext().getResources();
                    getBatteryTheme().getClass();
                    filter = new PorterDuffColorFilter(
                            ResourcesCompat.getColor(resources, 2131099684, null),
                            PorterDuff.Mode.SRC_IN);
                    drawable.setColorFilter(filter);
                } else if (11 <= level && level < 21) {
                    filter = new PorterDuffColorFilter(
                            ResourcesCompat.getColor(this.getContext().getResources(), getBatteryTheme().midColor, null),
                            PorterDuff.Mode.SRC_IN);
                    drawable.setColorFilter(filter);
                } else if (21 <= level && level < 100) {
                    filter = new PorterDuffColorFilter(
                            ResourcesCompat.getColor(this.getContext().getResources(), getBatteryTheme().highColor, null),
                            PorterDuff.Mode.SRC_IN);
                    drawable.setColorFilter(filter);
                } else if (level == 100) {
                    filter = new PorterDuffColorFilter(
                            ResourcesCompat.getColor(
                                    this.getContext().getResources(), getBatteryTheme().fullColor, null),
                            PorterDuff.Mode.SRC_IN);
                    drawable.setColorFilter(filter);
                }
            }

            drawable.draw(canvas);
        }

        // Contour drawn on top of the level drawable
        if (this.charging) {
            drawableRes = 2131230865;
        } else {
            drawableRes = 2131230864;
        }

        // The contour is not colour-filtered, so it keeps its resource colours in every state.
        Drawable contour = ContextCompat.getDrawable(this.getContext(), drawableRes);

        if (contour != null) {
            contour.setBounds(0, 0, this.width, this.height);
            contour.draw(canvas);
        }
        
    }

    @Override
    public final void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Keeps the drawable bounds matched to the laid-out size on every resize.
        this.width = w;
        this.height = h;
    }
    
    public final void setBatteryTheme(BatteryTheme value) {
        // The argument is only null-checked. The redraw reads the theme from the preference
        // through getBatteryTheme.
        Intrinsics.checkNotNullParameter(value, "value");
        this.invalidate();
    }
}
