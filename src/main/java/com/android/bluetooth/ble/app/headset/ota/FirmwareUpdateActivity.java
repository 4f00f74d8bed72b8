/*
 * Hosts a firmware update for a Bluetooth device: it reads the device and update details from the
 * launching intent, starts a FirmwareUpdateController and creates an UpdateProgressDialog. The
 * activity and the dialog are tied both ways. Dismissing or cancelling the dialog finishes the
 * activity, and destroying the activity detaches those listeners, dismisses the dialog and cancels
 * the update. Accessibility services see the activity as a dialog.
 */
package com.android.bluetooth.ble.app.headset.ota;

import app.ota.FirmwareUpdateController;
import app.ota.UpdateProgressDialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;

import androidx.appcompat.app.AppCompatActivity;

import bluetooth.BluetoothDeviceExt;

public class FirmwareUpdateActivity extends AppCompatActivity implements DialogInterface.OnDismissListener, DialogInterface.OnCancelListener {
    public FirmwareUpdateController updateController;
    public UpdateProgressDialog dialog;

    @Override // android.app.Activity
    public final void onCreate(Bundle savedInstanceState) {
        // initDialog must run first because it also performs super.onCreate, which the framework
        // requires before the window feature request and any further setup.
        initDialog(savedInstanceState);
        try {
            Intent intent = getIntent();
            BluetoothDeviceExt device = (BluetoothDeviceExt) intent.getParcelableExtra("android.bluetooth.device.extra.DEVICE");
            String fwPath = intent.getStringExtra("URL");
            String description = intent.getStringExtra("MESSAGE");
            String targetVersion = intent.getStringExtra("VERSION");
            this.updateController = new FirmwareUpdateController(this, device, fwPath, description, targetVersion);
            this.updateController.start();
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("M8FWUpdateActivity", "error: " + e.toString());
        }
    }

    @Override // android.app.Activity
    public final void onPause() {
        super.onPause();
        if (this.updateController != null) {
            Log.d("M8FWUpdateController", "onPause() !!!");
        }
    }

    @Override // android.app.Activity
    public final void onStart() {
        super.onStart();
        if (this.updateController != null) {
            Log.d("M8FWUpdateController", "onStart() !!!");
        }
    }

    @Override // android.app.Activity
    public final void onStop() {
        super.onStop();
        if (this.updateController != null) {
            Log.d("M8FWUpdateController", "onStop() !!!");
        }
    }

    @Override // android.app.Activity
    public final boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent event) {
        handlePopulateAccessibilityEvent(event);
        return false;
    }

    /** Reports the activity to accessibility services as a dialog. */
    public final boolean handlePopulateAccessibilityEvent(AccessibilityEvent event) {
        event.setClassName(Dialog.class.getName());
        event.setPackageName(getPackageName());
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // -1 is MATCH_PARENT, so the event is marked full screen only when the window fills both
        // width and height.
        event.setFullScreen(params.width == -1 && params.height == -1);
        return false;
    }

    @Override // android.content.DialogInterface.OnCancelListener
    public final void onCancel(DialogInterface dialog) {
        handleCancel(dialog);
    }

    public final void handleCancel(DialogInterface dialog) {
        if (!isFinishing()) {
            finish();
        }
    }

    public final void initDialog(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Feature 1 is Window.FEATURE_NO_TITLE; it has to be requested after super.onCreate and
        // before any content is set.
        requestWindowFeature(1);
        this.dialog = new UpdateProgressDialog(this);
        this.dialog.setOnDismissListener(this);
        this.dialog.setOnCancelListener(this);
    }

    public final void handleDestroy() {
        if (this.dialog != null) {
            // Listeners are cleared before dismiss so that the dismissal does not call back into
            // onDismiss and finish an activity that is already being destroyed.
            this.dialog.setOnDismissListener(null);
            this.dialog.setOnCancelListener(null);
            this.dialog.dismiss();
        }
        super.onDestroy();
    }

    @Override // android.app.Activity
    public final void onDestroy() {
        handleDestroy();
        if (this.updateController != null) {
            // Runs after the dialog is torn down and super.onDestroy has returned, so an update
            // still in progress is cancelled whenever the activity goes away.
            this.updateController.cancelUpdate();
        }
    }

    @Override // android.content.DialogInterface.OnDismissListener
    public final void onDismiss(DialogInterface dialog) {
        handleDismiss(dialog);
    }

    public final void handleDismiss(DialogInterface dialog) {
        // The isFinishing check keeps finish from being called twice, because cancelling a dialog
        // also dismisses it and so fires both listeners.
        if (!isFinishing()) {
            finish();
        }
    }
}
