/*
 * Toggles one of the fragment's three playing flags when a dialog button is clicked, and the
 * option fixed at construction picks which flag. Before toggling, any other flag that is on is
 * switched off through its own setter, so at most one of left, right or both is true after a
 * click.
 */
package app.headset3;

import android.content.DialogInterface;
import android.util.Log;

public final class AskDeviceDialogListener implements DialogInterface.OnClickListener {
    public final HeadsetFindFragment fragment;
    public final int option;

    public AskDeviceDialogListener(HeadsetFindFragment frag, int opt) {
        this.fragment = frag;
        this.option = opt;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        Log.e("M8MiHeadsetFindFrag", "askDeviceDialog onclick envent");
        HeadsetFindFragment frag = this.fragment;
        int option = this.option;
        // Option 0 targets left, 1 right and 2 both; any other value only logs the click.
        if (option == 0) {
            if (frag.bothPlaying) {
                frag.setBothPlaying(false);
            }
            if (frag.rightPlaying) {
                frag.setRightPlaying(false);
            }
            frag.setLeftPlaying(!frag.leftPlaying);
        } else if (option == 1) {
            if (frag.bothPlaying) {
                frag.setBothPlaying(false);
            }
            if (frag.leftPlaying) {
                frag.setLeftPlaying(false);
            }
            frag.setRightPlaying(!frag.rightPlaying);
        } else if (option == 2) {
            if (frag.rightPlaying) {
                frag.setRightPlaying(false);
            }
            if (frag.leftPlaying) {
                frag.setLeftPlaying(false);
            }
            frag.setBothPlaying(!frag.bothPlaying);
        }
    }
}
