/*
 * Handles the replies to two firmware-update commands sent over Bluetooth, and mode picks the
 * branch: mode 0 for a firmware data block, any other mode for the query that asks whether the
 * device can take the update. A successful block reply schedules the next block on the
 * controller's handler. A successful query with an accepted flag moves the device into update mode
 * through the controller. A busy reply resends the request with the offset and length stored here,
 * and every other failure logs, shows a toast unless the controller is silent, and posts message 5
 * to the controller's handler.
 */
package app.ota;

import android.os.Handler;
import android.util.Log;

import app.toast.ToastUtil;
import app.util.FragmentViewUtils;

import bluetooth.BluetoothDeviceExt;

import protocol.BaseError;
import protocol.CommandBase;
import protocol.CommandWithParamAndResponse;
import protocol.command.BlockCommand;
import protocol.command.UpdateFlagCommand;
import protocol.response.BlockResponse;
import protocol.response.UpdateInfoResponse;

public final class CommandCallback implements callback.CommandCallback {

    /**
     * Selects the branch in both callbacks: sendDataBlock creates callbacks with 0,
     * sendUpdateFileFlag with 1.
     */
    public final int mode;
    public final FirmwareUpdateController controller;
    /**
     * Kept only so a busy reply can resend the request; the values go back to the sender in the
     * order it passed them, so a retry covers the same bytes.
     */
    public final int offset;
    public final int length;

    /**
     * The second and third arguments go into offset and length in that order; both senders pass
     * their own third and fourth parameters here unchanged.
     */
    public CommandCallback(FirmwareUpdateController controller, int offset, int len, int mode) {
        this.mode = mode;
        this.controller = controller;
        this.offset = offset;
        this.length = len;
    }

    /**
     * Both modes end the same way, with message 5 posted to the handler; only the toast text
     * differs between the block and query modes.
     */
    @Override
    public final void onError(BluetoothDeviceExt device, BaseError error) {
        switch (this.mode) {
            case 0:
                Log.e("M8FWUpdateController", error.toString());
                if (!controller.silent) {
                    ToastUtil.show(this.controller.activity.getResources().getString(2131951740), 1);
                }

                controller.handler.sendEmptyMessage(5);
                return;
            default:
                Log.e("M8FWUpdateController", error.toString());
                if (!controller.silent) {
                    ToastUtil.show(this.controller.activity.getResources().getString(2131951720), 1);
                }

                controller.handler.sendEmptyMessage(5);
        }
    }

    /**
     * Only command status 0 is read as success, and status 3 as busy; every other status falls
     * through to the shared failure path below.
     */
    @Override
    public final void onResponse(BluetoothDeviceExt device, CommandBase command) {
        int status;
        switch (this.mode) {
            case 0:
                status = command.statusCode;
                if (status == 0) {
                    // The cast relies on mode 0 callbacks being attached only to a BlockCommand;
                    // any other command type would throw ClassCastException here.
                    CommandWithParamAndResponse firmwareUpdateBlockCmd = (BlockCommand) command;
                    BlockResponse resp = (BlockResponse) firmwareUpdateBlockCmd.response2;
                    if (resp.status == 0) {
                        // The device's reply sets where the next block starts, how long it is and
                        // how long to wait, so the next offset is never computed on the phone
                        // side.
                        int offset = resp.offset;
                        int len = resp.length;
                        int delay = resp.delay;
                        Log.d("M8FWUpdateController", "ota progress delay:" + delay + " ms");
                        // bytesSent grows by the length the device asks for next, not by the size
                        // of the block just sent; sendDataBlock derives the progress percentage
                        // from it.
                        controller.bytesSent += len;
                        Handler handler = controller.handler;
                        // Message 8 carries the next offset in arg1, the length in arg2 and the
                        // device as obj, and is delivered after the delay the device requested; a
                        // delay of 20 holds it for 20 ms.
                        handler.sendMessageDelayed(handler.obtainMessage(8, offset, len, device), (long) delay);
                        return;
                    }

                    Log.e("M8FWUpdateController", "firmwareUpdateBlockCmd.getResponse()=" + firmwareUpdateBlockCmd.response2.toString());
                    Log.e("M8FWUpdateController", "Failed to send data block 1");
                    if (!controller.silent) {
                        // Passing 229 instead of 226 means a status outside the known codes gets
                        // the generic failure string from getErrorMessage.
                        ToastUtil.show(FirmwareUpdateController.getErrorMessage(controller, resp.status, 229), 1);
                    }
                } else {
                    // status 3: the device is busy, resend the same block later
                    if (status == 3) {
                        controller.handler.postDelayed(new RetrySendRunnable(this, device, this.offset, this.length), 1000);
                        return;
                    }

                    Log.e("M8FWUpdateController", "Failed to send data block 2");
                    if (!controller.silent) {
                        ToastUtil.show(this.controller.activity.getResources().getString(2131951740), 1);
                    }
                }

                // Reached by a non-zero block status or by a command status other than 0 and 3;
                // this is the same message 5 posted by every failure path in this class.
                controller.handler.sendEmptyMessage(5);
                return;
            default:
                Log.d("M8FWUpdateController", "-checkInquireUpdateCmd- > " + command.toString());
                status = command.statusCode;
                if (status == 0) {
                    // The flag in the reply, not the command status, decides whether the update
                    // may start.
                    UpdateInfoResponse updateFlagResponse = (UpdateInfoResponse) ((UpdateFlagCommand) command).response2;
                    int updateFlag = updateFlagResponse.flag;
                    FragmentViewUtils.logDebugWithInt("-canUpdateFlag- > ", updateFlag, "M8FWUpdateController");
                    // Flags 0, 3 and 35 all count as upgradeable. startTime is taken after the
                    // enter-mode request is sent and becomes the base for progress timestamps and
                    // reconnect logging.
                    if (updateFlag == 0 || updateFlag == 3 || updateFlag == 35) {
                        Log.d("M8FWUpdateController", "-checkInquireUpdateCmd- >>>>> enterUpdateMode, backupFlag: 0");
                        FirmwareUpdateController.enterUpdateMode(controller, device);
                        controller.startTime = System.currentTimeMillis();
                        return;
                    }

                    if (updateFlag == 1) {
                        Log.e("M8FWUpdateController", "Device battery is low and cannot be upgraded");
                        if (!controller.silent) {
                            ToastUtil.show(this.controller.activity.getResources().getString(2131951719), 1);
                        }
                    } else if (updateFlag == 2) {
                        Log.e("M8FWUpdateController", "The upgrade firmware information is wrong, the device cannot be upgraded");
                        if (!controller.silent) {
                            ToastUtil.show(this.controller.activity.getResources().getString(2131951721), 1);
                        }
                    } else {
                        // Any other flag goes through getErrorMessage with 226, so codes 16, 17,
                        // 18, 19 and 21 get their own text and every other flag gets the 226
                        // fallback string.
                        String msg = FirmwareUpdateController.getErrorMessage(controller, updateFlagResponse.flag, 226);
                        Log.e("M8FWUpdateController", "Not upgradeable flag=" + updateFlagResponse.flag + "msg: " + msg);
                        if (!controller.silent) {
                            ToastUtil.show(msg, 1);
                        }
                    }
                } else {
                    // A busy reply to the query is resent at once through sendUpdateFileFlag; the
                    // block path waits 1000 ms instead.
                    if (status == 3) {
                        FirmwareUpdateController.sendUpdateFileFlag(controller, device, this.offset, this.length);
                        return;
                    }

                    Log.e("M8FWUpdateController", "Failed to query whether the device can be upgraded");
                    if (!controller.silent) {
                        ToastUtil.show(this.controller.activity.getResources().getString(2131951720), 1);
                    }
                }

                // Reached by a rejecting flag or by a failed query status, with the same message 5
                // as the block path.
                controller.handler.sendEmptyMessage(5);
        }
    }
}
