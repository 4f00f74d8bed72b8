/*
 * Keeps the offset and length of one data block so it can be posted and run later; running it
 * resends that same block through FirmwareUpdateController.sendDataBlock for the callback's
 * controller.
 */
package app.ota;

import bluetooth.BluetoothDeviceExt;

/**
 * Sends a firmware data block again after the device reported itself busy.
 */
public final class RetrySendRunnable implements Runnable {
    public final CommandCallback callback;
    public final BluetoothDeviceExt device;
    public final int offset;
    public final int length;

    public RetrySendRunnable(CommandCallback callback, BluetoothDeviceExt device, int offset, int length) {
        this.callback = callback;
        this.device = device;
        this.offset = offset;
        this.length = length;
    }

    @Override
    public void run() {
        FirmwareUpdateController.sendDataBlock(this.callback.controller, this.device, this.offset, this.length);
    }
}
