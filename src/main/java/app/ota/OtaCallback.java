/*
 * Routes the device's answer to each firmware-update command back into FirmwareUpdateController,
 * with the step chosen by mode. Failures of the steps that drive the update (modes 2, 4 and any
 * other mode) send what 5 to the controller's handler. The silent-upgrade notice is only logged,
 * and exit mode only clears inUpdateMode. A successful enter starts the block exchange, an offset
 * reply passes length and offset on to sendUpdateFileFlag, and a good result query marks
 * reconnecting and sends what 4.
 */
package app.ota;

import android.util.Log;

import bluetooth.BluetoothDeviceExt;
import callback.CommandCallback;
import protocol.BaseError;
import protocol.CommandBase;
import protocol.CommandWithResponse;
import protocol.response.BlockResponse;
import response.OpE6Response;

/**
 * Result of one firmware-update command; mode names the command. 1: silent-upgrade notice, 2:
 * enter update mode, 3: exit update mode, 4: firmware file offset query, 5: update result query.
 */
public final class OtaCallback implements CommandCallback {
    public final FirmwareUpdateController controller;
    public final int mode;

    public OtaCallback(FirmwareUpdateController controller, int mode) {
        this.controller = controller;
        this.mode = mode;
    }

    @Override
    public void onResponse(BluetoothDeviceExt device, CommandBase command) {
        FirmwareUpdateController controller = this.controller;
        Log.d("M8FWUpdateController", "-ota- mode " + this.mode + " response : " + command);
        // Any mode other than 1 to 4 falls to default and is handled as the update result query,
        // parsing an OpE6Response.
        switch (this.mode) {
            case 1:
                Log.d("M8FWUpdateController", "silentUpgradeNotify status : " + command.statusCode);
                return;
            case 2:
                if (command.statusCode != 0) {
                    Log.e("M8FWUpdateController", "enterUpdateMode failed, status : " + command.statusCode);
                    controller.handler.sendEmptyMessage(5);
                    return;
                }
                controller.inUpdateMode = true;
                // The first block request carries no data: the reply names the first block.
                FirmwareUpdateController.sendDataBlock(controller, device, 0, 0);
                return;
            case 3:
                controller.inUpdateMode = false;
                Log.d("M8FWUpdateController", "exitUpdateMode status : " + command.statusCode);
                return;
            case 4: {
                // The response can be null when the reply carried no parsed response; the next
                // check counts that as a failure.
                BlockResponse response = (BlockResponse) ((CommandWithResponse) command).getResponse();
                if (command.statusCode != 0 || response == null) {
                    Log.e("M8FWUpdateController", "get update file offset failed, status : " + command.statusCode);
                    controller.handler.sendEmptyMessage(5);
                    return;
                }
                FirmwareUpdateController.sendUpdateFileFlag(controller, device, response.length, response.offset);
                return;
            }
            default: {
                OpE6Response response = (OpE6Response) ((CommandWithResponse) command).getResponse();
                // Success needs all three: status 0, a response, and a result of 0 inside it.
                if (command.statusCode != 0 || response == null || response.result != 0) {
                    Log.e("M8FWUpdateController", "update result failed : " + response);
                    controller.handler.sendEmptyMessage(5);
                    return;
                }
                controller.inUpdateMode = false;
                // reconnecting is set before message 4 is queued, so it is already true when that
                // message is handled.
                controller.reconnecting = true;
                controller.handler.sendEmptyMessage(4);
            }
        }
    }

    @Override
    public void onError(BluetoothDeviceExt device, BaseError error) {
        Log.e("M8FWUpdateController", "-ota- mode " + this.mode + " error : " + error);
        // Errors on the notice (1) and exit (3) commands do not stop the update; only the other
        // modes report failure through what 5.
        if (this.mode == 1 || this.mode == 3) {
            return;
        }
        this.controller.handler.sendEmptyMessage(5);
    }
}
