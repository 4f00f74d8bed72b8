package app.listeners;

/**
 * Marks a screen whose background follows the wallpaper permission result delivered by
 * CompatUtils.onRequestPermissionsResult.
 */
public interface PermissionResultListener {
}
