/*
 * Shows or hides the host activity's placeholder, posted with a delay by CommandSender on headset
 * disconnect (action 0) or connect (action 1); nothing happens once the fragment has no host
 * activity.
 */
package app.headset3;

import bz.zaa.mibudsm8.ui.activities.MiuiHeadsetActivity;

public final class HeadsetActivityRunnable implements Runnable {
    public final CommandSender receiver;
    public final int actionType;

    public HeadsetActivityRunnable(CommandSender receiver, int actionType) {
        this.actionType = actionType;
        this.receiver = receiver;
    }

    @Override
    public void run() {
        // Only 0 shows the placeholder; every other value hides it.
        switch (actionType) {
            case 0:
                if (receiver.fragment.hostActivity != null) {
                    ((MiuiHeadsetActivity) receiver.fragment.hostActivity).setPlaceholderVisible(true);
                }
                break;
            default:
                if (receiver.fragment.hostActivity != null) {
                    ((MiuiHeadsetActivity) receiver.fragment.hostActivity).setPlaceholderVisible(false);
                }
        }
    }

}
