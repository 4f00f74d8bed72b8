package app.headset3;

import androidx.fragment.app.FragmentActivity;

import bz.zaa.mibudsm8.ui.activities.MiuiHeadsetActivity;

/**
 * Posted by HeadsetEventReceiver2 500 ms after a connection change of the page's device: kind 0
 * (disconnected) shows the activity placeholder, any other kind hides it.
 */
public final class ConnectionStateTask implements Runnable {
    public final HeadsetEventReceiver2 receiver;
    public final int kind;

    public ConnectionStateTask(HeadsetEventReceiver2 receiver, int kind) {
        this.receiver = receiver;
        this.kind = kind;
    }

    @Override
    public void run() {
        FragmentActivity hostActivity = receiver.fragment.hostContext;
        // The host is read when the task runs; a detached page skips the update.
        if (hostActivity != null) {
            ((MiuiHeadsetActivity) hostActivity).setPlaceholderVisible(kind == 0);
        }
    }
}
