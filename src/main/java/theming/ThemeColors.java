package theming;

/**
 * Colours read from the dynamic (wallpaper-based) theme; color is the one used as the preview
 * background, 0 meaning none.
 */
public final class ThemeColors {
    public int color;
    public int secondaryColor;
    public int tertiaryColor;

    public ThemeColors(int color, int secondaryColor, int tertiaryColor) {
        this.color = color;
        this.secondaryColor = secondaryColor;
        this.tertiaryColor = tertiaryColor;
    }
}
