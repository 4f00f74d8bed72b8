package app.http;

import android.content.Context;
import android.util.Log;

import app.settings.DeviceSettings;
import app.ui.AppProvider;

import bluetooth.BluetoothDeviceExt;

import callback.CommandCallback;

import protocol.BaseError;
import protocol.CommandBase;
import protocol.CommandWithResponse;
import protocol.payload.TargetInfo;

/**
 * Answer to the target-info query the device registry sends to learn a headset's colour: a
 * reported colour type is cached for the device's address, which later lookups match on.
 * requestCode tells which request this answers and owner is the object that sent it.
 */
public final class ResultCallback implements CommandCallback {
    public final int requestCode;
    public final Object owner;

    public ResultCallback(int requestCode, Object owner) {
        this.requestCode = requestCode;
        this.owner = owner;
    }

    @Override
    public void onResponse(BluetoothDeviceExt device, CommandBase command) {
        if (device == null || command.statusCode != 0 || !(command instanceof CommandWithResponse)) {
            Log.d("M8HeadsetDatabase", "device colorType response failed: " + command);
            return;
        }
        Object response = ((CommandWithResponse) command).getResponse();
        if (!(response instanceof TargetInfo)) {
            return;
        }
        int colorType = ((TargetInfo) response).colorType;
        Log.d("M8HeadsetDatabase", "device colorType: " + colorType + " request " + requestCode);
        if (colorType != -1) {
            Context context = AppProvider.getApplication();
            DeviceSettings.setColorType(context, colorType, device.getAddress());
        }
    }

    @Override
    public void onError(BluetoothDeviceExt device, BaseError error) {
        Log.d("M8HeadsetDatabase", "device colorType request failed: " + error);
    }
}
