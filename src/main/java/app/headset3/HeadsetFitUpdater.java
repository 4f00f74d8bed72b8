/*
 * Posts one visual step of the fit screen onto a FitFragment, with the step value choosing what to
 * change. Step 0 creates a single-stream SoundPool and loads one sound resource through the
 * fragment's context. Step 1 swaps the progress view for the check view, tagged "check", and sets
 * its text and the title. Step 2 hides both step views and the check view, shows progress, and
 * sets the title and both side icons.
 */
package app.headset3;

import android.media.SoundPool;

public final class HeadsetFitUpdater implements Runnable {
    public final int step;
    public final FitFragment fragment;

    public HeadsetFitUpdater(final FitFragment fragment, final int step) {
        this.step = step;
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        switch (this.step) {
            case 0: {
                (this.fragment.soundPool = new SoundPool(1, 3, 5)).load(this.fragment.context, 2131886080, 1);
                break;
            }
            case 1: {
                // Visibility 4 is View.INVISIBLE and 0 is View.VISIBLE, so hidden views keep their
                // layout space.
                this.fragment.progressView.setVisibility(4);
                this.fragment.checkView.setVisibility(0);
                this.fragment.checkView.setTag("check");
                this.fragment.checkView.setText(2131951756);
                this.fragment.titleView.setText(2131951758);
                return;
            }
            case 2: {
                this.fragment.stepTwoView.setVisibility(4);
                this.fragment.stepOneView.setVisibility(4);
                this.fragment.checkView.setVisibility(4);
                this.fragment.progressView.setVisibility(0);
                this.fragment.titleView.setText(2131951759);
                this.fragment.leftIcon.setImageResource(2131231624);
                this.fragment.rightIcon.setImageResource(2131231636);
                return;
            }
            // Any step other than 0, 1 or 2 matches step 2 except that stepOneView is left as it
            // is.
            default: {
                this.fragment.stepTwoView.setVisibility(4);
                this.fragment.leftIcon.setImageResource(2131231624);
                this.fragment.rightIcon.setImageResource(2131231636);
                this.fragment.checkView.setVisibility(4);
                this.fragment.progressView.setVisibility(0);
                this.fragment.titleView.setText(2131951759);
                break;
            }
        }
    }
}
