/*
 * Swaps one ImageView's drawable when run: modes 0 to 2 show ear_selection, and 3 or any other
 * value shows ear_presents. Because it is a Runnable, it can be posted to the thread that owns the
 * view.
 */
package app.headset.ui;

import bz.zaa.mibudsm8.R;

import android.widget.ImageView;

/** Sets the ear_selection or ear_presents image resource depending on the mode. */
public final class ImageResourceSetter implements Runnable {
    public final ImageView mImageView;
    public final int mMode;

    public ImageResourceSetter(ImageView imageView, int mode) {
        mImageView = imageView;
        // Any int is accepted, and an unknown mode falls into the ear_presents default.
        mMode = mode;
    }

    @Override
    public void run() {
        switch (mMode) {
            case 0:
                mImageView.setImageResource(R.drawable.ear_selection);
                break;
            case 1:
                mImageView.setImageResource(R.drawable.ear_selection);
                break;
            case 2:
                mImageView.setImageResource(R.drawable.ear_selection);
                break;
            case 3:
                mImageView.setImageResource(R.drawable.ear_presents);
                break;
            default:
                mImageView.setImageResource(R.drawable.ear_presents);
                break;
        }
    }
}
