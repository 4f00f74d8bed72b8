/*
 * Click handler for the popup's two buttons, chosen by action: 0 opens the headset activity and
 * dismisses, any other value only dismisses.
 */
package app.battery;

import android.content.Intent;
import android.view.View;

import bz.zaa.mibudsm8.ui.activities.MiuiHeadsetActivity;

public final class PopupClickListener implements android.view.View.OnClickListener {

    public final int action;

    public final ConnectPopup popup;

    public PopupClickListener(ConnectPopup popup, int action) {
        this.action = action;
        this.popup = popup;
    }

    @Override
    public final void onClick(View v) {
        int i = this.action;
        ConnectPopup connectPopup = this.popup;
        switch (i) {
            case 0:
                Intent intent = new Intent(connectPopup.context, MiuiHeadsetActivity.class);
                // 268435456 is Intent.FLAG_ACTIVITY_NEW_TASK, which lets the start succeed when
                // context is not an Activity.
                intent.addFlags(268435456);
                connectPopup.context.startActivity(intent);
                connectPopup.dismiss();
                return;
            default:
                connectPopup.dismiss();
                return;
        }
    }
}
