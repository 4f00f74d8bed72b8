package image;

/**
 * Drawable resource to show in an image view; -1 while none has been chosen yet.
 */
public final class ImageSource {
    public int resId = -1;

    public int getResId() {
        return this.resId;
    }
}
