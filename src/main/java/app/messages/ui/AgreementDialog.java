package app.messages.ui;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

import app.headset.ui2.ActivityHolder;
import app.util2.AppUtils;
import bz.zaa.mibudsm8.R;
import bz.zaa.mibudsm8.ui.activities.MiuiHeadsetActivity;

/**
 * The first-run user agreement. Agreeing stores "is_user_agree", then asks for the Bluetooth
 * permissions (request 1121) or, when they are already granted, starts the headset service and
 * shows the headset page. Disagreeing closes the app's screen.
 */
public final class AgreementDialog {
    public final Context context;
    public final ActivityHolder listener;
    public AlertDialog dialog;

    public AgreementDialog(Context context, ActivityHolder listener) {
        this.context = context;
        this.listener = listener;
    }

    public void show() {
        dialog = new AlertDialog.Builder(context)
                .setTitle(R.string.agreement_title)
                .setMessage(R.string.agreement_text)
                .setCancelable(false)
                .setPositiveButton(R.string.agreement_agree, (d, which) -> onAgree())
                .setNegativeButton(R.string.agreement_disagree, (d, which) -> listener.activity.finish())
                .show();
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    private void onAgree() {
        AppUtils.putBooleanPref("is_user_agree", true);
        MiuiHeadsetActivity activity = listener.activity;
        if (!AppUtils.hasBluetoothPermissions()) {
            AppUtils.requestBluetoothPermissions(activity, 1121);
            return;
        }
        activity.registerStateReceiver();
        activity.startAndBindService();
        activity.showHeadsetFragment(0L);
    }
}
