/*
 * When a dialog is dismissed, recomputes the remind text of a preference row from the current
 * remote messages. The text is shown when at least one message is not pending and hidden
 * otherwise, including when there are no messages.
 */
package app.headset.ui2;

import android.content.DialogInterface;

import bz.zaa.mibudsm8.ui.activities.SettingsActivity;
import bz.zaa.viewm8.preference.PreferenceRightArrow;
import app.util2.AppUtils;
import app.messages.RemoteMessage;

import java.util.ArrayList;
import java.util.Iterator;

public final class RemindStateListener implements DialogInterface.OnDismissListener {
    public final PreferenceRightArrow arrow;

    public RemindStateListener(PreferenceRightArrow preferenceRightArrow) {
        this.arrow = preferenceRightArrow;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        int defaultValue = SettingsActivity.DEFAULT_VALUE;
        ArrayList remoteMessages = AppUtils.getRemoteMessages();
        if (remoteMessages.isEmpty()) {
            this.arrow.setRemindTextEnable(false);
            return;
        }
        Iterator iterator = remoteMessages.iterator();
        // Stops at the first message that is not pending: [pending, not pending] enables the text
        // on the second step, while a list of only pending messages falls through to disabling it.
        while (iterator.hasNext()) {
            if (!((RemoteMessage) iterator.next()).isPending()) {
                this.arrow.setRemindTextEnable(true);
                return;
            }
        }
        this.arrow.setRemindTextEnable(false);
    }
}
