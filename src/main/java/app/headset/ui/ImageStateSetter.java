/*
 * Sets an ImageView to one of two drawables supplied by a BatteryModel: its present image for
 * MODE_PRESENT and its selection image for any other mode.
 */
package app.headset.ui;

import android.widget.ImageView;

import app.model.BatteryModel;

/** Sets the image resource provided by the battery model for the given mode. */
public final class ImageStateSetter implements Runnable {
    static final int MODE_PRESENT = 0;

    public final ImageView mImageView;
    public final BatteryModel mBatteryModel;
    public final int mMode;

    public ImageStateSetter(ImageView imageView, BatteryModel batteryModel, int mode) {
        mImageView = imageView;
        mBatteryModel = batteryModel;
        mMode = mode;
    }

    @Override
    public void run() {
        switch (mMode) {
            case MODE_PRESENT:
                // The model is queried when the task runs, not at construction, so the image
                // reflects the model's state at run time.
                mImageView.setImageResource(mBatteryModel.getPresentImage());
                break;
            default:
                mImageView.setImageResource(mBatteryModel.getSelectionImage());
                break;
        }
    }
}
