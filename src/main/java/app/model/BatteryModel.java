package app.model;

/**
 * The earbud images of one battery display: the image shown for a present earbud and the image
 * shown for a selected one.
 */
public final class BatteryModel {
    private final int presentImage;
    private final int selectionImage;

    public BatteryModel(int presentImage, int selectionImage) {
        this.presentImage = presentImage;
        this.selectionImage = selectionImage;
    }

    /** Drawable resource id of the present-earbud image. */
    public int getPresentImage() {
        return presentImage;
    }

    /** Drawable resource id of the selected-earbud image. */
    public int getSelectionImage() {
        return selectionImage;
    }
}
