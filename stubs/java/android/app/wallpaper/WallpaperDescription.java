package android.app.wallpaper;

/**
 * Stands in for the SDK 36 class of this name, which the SDK 35 runtime here lacks: Robolectric
 * 4.18's wallpaper shadow names it in its method signatures, so WallpaperManager cannot load
 * without it (robolectric issue 11520). Nothing calls it.
 */
public final class WallpaperDescription {
}
