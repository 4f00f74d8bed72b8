/*
 * Handles a tap on one earphone card and turns that side's sound on or off in the fragment; the
 * side is fixed at construction. If the needed earphone is not connected, the tap only logs. A tap
 * on a side that is already playing just stops it. Otherwise the fragment's ear state string is
 * checked, and a matching value for that side calls notifyInEar instead of starting playback.
 * Starting playback first clears the other playing flags, so only one stays active.
 */
package app.headset3;

import android.util.Log;
import android.view.View;

public final class EarphoneClickListener implements View.OnClickListener {
    public final HeadsetFindFragment fragment;
    /**
     * 0 is left, 1 is right, and any other value means both earphones, which needs leftConnected
     * and rightConnected together.
     */
    public final int side;

    public EarphoneClickListener(HeadsetFindFragment frag, int val) {
        this.side = val;
        this.fragment = frag;
    }

    @Override
    public final void onClick(View v) {
        if (this.side != 0) {
            if (this.side != 1) {
                if (this.fragment.leftConnected && this.fragment.rightConnected) {
                    if (this.fragment.bothPlaying) {
                        this.fragment.setBothPlaying(false);
                    } else if (!"0".equals(HeadsetFindFragment.getEarState(this.fragment))) {
                        Log.d("M8MiHeadsetFindFrag", " earphone is in ear");
                        HeadsetFindFragment.notifyInEar(this.fragment, 2);
                    } else {
                        if (this.fragment.rightPlaying) {
                            this.fragment.setRightPlaying(false);
                        }
                        if (this.fragment.leftPlaying) {
                            this.fragment.setLeftPlaying(false);
                        }
                        this.fragment.setBothPlaying(!this.fragment.bothPlaying);
                    }
                } else {
                    Log.e("M8MiHeadsetFindFrag", "earphone both is not connected");
                }
            } else if (!this.fragment.rightConnected) {
                Log.e("M8MiHeadsetFindFrag", "earphone right is not connected");
            } else if (this.fragment.rightPlaying) {
                this.fragment.setRightPlaying(false);
            } else if (!"3".equals(HeadsetFindFragment.getEarState(this.fragment)) && !"1".equals(HeadsetFindFragment.getEarState(this.fragment))) {
                if (this.fragment.bothPlaying) {
                    this.fragment.setBothPlaying(false);
                }
                if (this.fragment.leftPlaying) {
                    this.fragment.setLeftPlaying(false);
                }
                this.fragment.setRightPlaying(!this.fragment.rightPlaying);
            } else {
                Log.d("M8MiHeadsetFindFrag", "earphone is in ear");
                HeadsetFindFragment.notifyInEar(this.fragment, 1);
            }
        } else if (!this.fragment.leftConnected) {
            Log.e("M8MiHeadsetFindFrag", "earphone left is not connected");
        } else if (this.fragment.leftPlaying) {
            this.fragment.setLeftPlaying(false);
        } else if ("2".equals(HeadsetFindFragment.getEarState(this.fragment)) || "1".equals(HeadsetFindFragment.getEarState(this.fragment))) {
            Log.d("M8MiHeadsetFindFrag", "earphone is in ear");
            HeadsetFindFragment.notifyInEar(this.fragment, 0);
        } else {
            if (this.fragment.rightPlaying) {
                this.fragment.setRightPlaying(false);
            }
            if (this.fragment.bothPlaying) {
                this.fragment.setBothPlaying(false);
            }
            this.fragment.setLeftPlaying(!this.fragment.leftPlaying);
        }
    }
}
