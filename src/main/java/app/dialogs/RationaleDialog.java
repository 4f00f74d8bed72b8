/*
 * The dialog cannot be cancelled, so the user must pick a button, and this object handles both
 * buttons. Its answers reach the request code through two paths: the system permission flow, or
 * CompatUtils directly.
 */
package app.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import androidx.core.app.ActivityCompat;

import app.requests.PermissionRequest;
import app.work.CompatUtils;

/**
 * Explains why permissions are needed before asking for them. The positive button asks the
 * system; the negative one reports every permission of the request as denied.
 */
public final class RationaleDialog implements DialogInterface.OnClickListener {
    public final Context context;
    public final PermissionRequest request;

    public RationaleDialog(Context context, PermissionRequest request) {
        this.context = context;
        this.request = request;
    }

    public void show() {
        new AlertDialog.Builder(context, request.theme).setCancelable(false)
                .setMessage(request.rationale)
                .setPositiveButton(request.positiveButtonText, this)
                .setNegativeButton(request.negativeButtonText, this)
                .show();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The dialog sets only a positive and a negative button, so every other value of which
        // here is the negative button.
        if (which == DialogInterface.BUTTON_POSITIVE) {
            // With a context that is not an Activity, the positive button asks for nothing and no
            // result is reported.
            if (context instanceof Activity) {
                ActivityCompat.requestPermissions((Activity) context, request.perms, request.requestCode);
            }
        } else {
            int[] results = new int[request.perms.length];
            // -1 is PackageManager.PERMISSION_DENIED, so two permissions give {-1, -1}.
            java.util.Arrays.fill(results, -1);
            CompatUtils.onRequestPermissionsResult(request.requestCode, request.perms, results, context);
        }
    }
}
