/*
 * Runnable posted to the main looper by the connection-state receiver to change the host
 * activity's placeholder. Kind 0 shows the placeholder, and any other kind hides it.
 */
package app.headset3;

import androidx.fragment.app.FragmentActivity;

import bz.zaa.mibudsm8.ui.activities.MiuiHeadsetActivity;

public final class ActivityUpdateTask
implements Runnable {
    public final int kind;

    public final HeadsetEventReceiver receiver;

    public ActivityUpdateTask(HeadsetEventReceiver headsetEventReceiver, int n) {
        this.kind = n;
        this.receiver = headsetEventReceiver;
    }

    @Override
    public final void run() {
        HeadsetEventReceiver headsetEventReceiver = this.receiver;
        switch (this.kind) {
            case 0: {
                FragmentActivity hostActivity = headsetEventReceiver.fragment.hostActivity;
                // A null host activity skips the update quietly. This lets the task run safely
                // after a 500 ms delay, whatever the activity's state by then.
                if (hostActivity != null) {
                    ((MiuiHeadsetActivity) hostActivity).setPlaceholderVisible(true);
                }
                return;
            }
            default: {
                FragmentActivity hostActivity = headsetEventReceiver.fragment.hostActivity;
                if (hostActivity != null) {
                    ((MiuiHeadsetActivity) hostActivity).setPlaceholderVisible(false);
                }
                return;
            }
        }
    }
}
