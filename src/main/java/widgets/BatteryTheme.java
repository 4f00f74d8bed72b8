package widgets;

import bz.zaa.mibudsm8.R;

/** Colour set of the battery icons: colour resources for the mid, high and full levels. */
public enum BatteryTheme {
    COLOR(R.color.battery_mid_color, R.color.battery_high_color, R.color.battery_full_color),
    GRAY(R.color.battery_mid_gray, R.color.battery_high_gray, R.color.battery_full_gray);

    public final int midColor;
    public final int highColor;
    public final int fullColor;

    BatteryTheme(int midColor, int highColor, int fullColor) {
        this.midColor = midColor;
        this.highColor = highColor;
        this.fullColor = fullColor;
    }
}
