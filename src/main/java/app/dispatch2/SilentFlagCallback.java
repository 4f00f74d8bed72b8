package app.dispatch2;

import android.util.Log;

import app.ota.FirmwareUpdateController;

import bluetooth.BluetoothDeviceExt;

import callback.CommandCallback;

import protocol.BaseError;
import protocol.CommandBase;

/**
 * Result of the command that sets (enter) or clears the silent-upgrade flag on the device during
 * a firmware update. The update goes on either way; the outcome is logged.
 */
public final class SilentFlagCallback implements CommandCallback {
    public final FirmwareUpdateController controller;
    public final boolean enter;

    public SilentFlagCallback(FirmwareUpdateController controller, boolean enter) {
        this.controller = controller;
        this.enter = enter;
    }

    @Override
    public final void onResponse(BluetoothDeviceExt device, CommandBase command) {
        Log.d("M8FWUpdateController", "-sendSilentFlag- enter: " + this.enter + ", silent: " + this.controller.silent + ", status: " + command.statusCode);
    }

    @Override
    public final void onError(BluetoothDeviceExt device, BaseError error) {
        Log.e("M8FWUpdateController", "-sendSilentFlag- enter: " + this.enter + " failed: " + error);
    }
}
