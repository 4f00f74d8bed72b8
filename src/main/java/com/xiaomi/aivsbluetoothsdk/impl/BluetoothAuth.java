/*
 * Runs a mutual challenge-response authentication with a Bluetooth device through a native
 * library, then hands the device to normal BLE or SPP data handling. Each side sends a random
 * challenge and checks the other's encrypted answer. authStage moves through 0, 1, 2 and 3 as
 * handleAuthData or handleAuthCheck sees each expected frame, and reaching stage 3 triggers
 * startAuthProcess. randomData and expectedAuthData are shared across calls: sendRandomAuth or
 * startAuth creates them, and the stop methods clear them.
 */
package com.xiaomi.aivsbluetoothsdk.impl;

import protocol.BaseError;

import protocol.CommandBase;
import protocol.CommandWithParamAndResponse;

import common.Checks;

import app.callbacks.ActionTask;

import java.util.Arrays;

import bluetooth.BluetoothDeviceExt;
import bluetooth.BluetoothDeviceInfo;

import app.ble.callback.BleConnectionManager;
import app.ble.callback.BluetoothEngineImpl;

import command.AuthCheckRequest;

import payload.AuthPayload;

import ble.HexUtil;

import bluetooth.BleUuids;

import bluetooth.rcsp.RcspCommandHandler;

import ble.BleConnectedCallback;

public final class BluetoothAuth {
    public byte[] expectedAuthData;
    /**
     * A host of 0 selects the BLE path in startAuthProcess and failure reason 769; any other value
     * selects the SPP path and reason 770.
     */
    public int host;
    public final BluetoothEngineImpl hostImpl;
    public ActionTask bleStopTask;
    public ActionTask sppStopTask;
    public byte[] randomData;
    /**
     * Five-byte acknowledgement: it is sent after a correct answer and expected from the peer
     * before stage 3, and its leading 2 fits the 5-byte frame shape that handleAuthData accepts.
     */
    public final byte[] authOkPayload = {2, 112, 97, 115, 115};
    /**
     * -1 means the native library is unavailable and 0 means it loaded; the guarded methods turn
     * into no-ops on -1.
     */
    public static int libraryLoadState = -1;

    static {
        try {
            System.loadLibrary("xm_bluetooth");
            libraryLoadState = 0;
        } catch (UnsatisfiedLinkError error) {
            Checks.log("M8BluetoothAuth", "error " + libraryLoadState + error);
            libraryLoadState = -1;
        }
    }

    public BluetoothAuth(BluetoothEngineImpl manager) {
        if (libraryLoadState != -1) {
            Checks.log("M8BluetoothAuth", "mma bluetooth load succeed");
            nativeInit();
        } else {
            Checks.log("M8BluetoothAuth", "mma bluetooth load failed");
        }
        this.hostImpl = manager;
    }

    private native byte[] getEncryptedAuthCheckData(byte[] randomAuthCheckData);

    private native byte[] getEncryptedAuthData(byte[] randomAuthData);

    private native byte[] getRandomAuthCheckData();

    private native byte[] getRandomAuthData();

    private native boolean nativeInit();

    private native int setLinkKey(byte[] linkKey);

    public final void stopBleAuth(BluetoothDeviceInfo device) {
        if (libraryLoadState != -1) {
            // When authCmd is set, only the challenge is cleared. Otherwise a pending stop task is
            // removed from the main handler together with the challenge, and nothing happens if no
            // task is pending.
            if (device.authCmd) {
                this.randomData = null;
            } else if (this.bleStopTask != null) {
                Checks.println(3, "M8BluetoothAuth", "-stopAuthBleDevice- \u300b\u300b\u300b\u300b");
                Checks.mainHandler.removeCallbacks(this.bleStopTask);
                this.randomData = null;
                this.bleStopTask = null;
            }
        }
    }

    public final void stopSppAuth(BluetoothDeviceInfo device) {
        if (libraryLoadState != -1) {
            if (device.authCmd) {
                this.randomData = null;
            } else if (this.sppStopTask != null) {
                Checks.println(3, "M8BluetoothAuth", "-stopAuthSppDevice- \u300b\u300b\u300b\u300b");
                Checks.mainHandler.removeCallbacks(this.sppStopTask);
                this.randomData = null;
                this.sppStopTask = null;
            }
        }
    }

    public static boolean isAuthenticated(BluetoothDeviceInfo device) {
        if (libraryLoadState == -1) {
            return false;
        }
        // Authenticated means the byte exchange reached stage 3, or authCmd is set.
        return device.authStage == 3 || device.authCmd;
    }

    public final int writeAuthData(BluetoothDeviceInfo device, byte[] data) {
        if (libraryLoadState == -1) {
            return 0;
        }
        try {
            // An SPP status of 2 or 4 routes the frame over SPP; otherwise it is written to the
            // BLE service, using the auth characteristic when authCmd is set.
            if (device.sppStatus == 4 || device.sppStatus == 2) {
                return this.hostImpl.statusNotifier.writeData(device, data);
            }
            return this.hostImpl.connectionManager.writeData(device, BleUuids.SERVICE_UUID, device.authCmd ? BleUuids.AUTH_WRITE_UUID : BleUuids.WRITE_UUID, data);
        } catch (Exception e) {
            Checks.log("M8BluetoothAuth", "Write data exception " + e.toString());
            // Callers such as handleAuthData treat only a 0 result as a successful write.
            return -1;
        }
    }

    public final void sendAuthFailure(BluetoothDeviceExt mmaDevice) {
        if (this.host == 0) {
            mmaDevice.setFailedReason(769);
        } else {
            mmaDevice.setFailedReason(770);
        }
        this.hostImpl.connectionBase.notifyDeviceAction(mmaDevice, new BaseError(5, "auth device failed.", 20481));
    }

    public final int sendRandomAuth(BluetoothDeviceInfo device) {
        if (libraryLoadState == -1) {
            return 0;
        }
        // The challenge and its expected encrypted answer are made once and reused on later calls
        // until a stop method clears randomData, so a resend carries the same challenge.
        if (this.randomData == null) {
            this.randomData = getRandomAuthData();
            this.expectedAuthData = getEncryptedAuthData(this.randomData);
        }
        if (this.randomData != null) {
            return writeAuthData(device, this.randomData);
        }
        Checks.log("M8BluetoothAuth", "getRandomAuthData Failed.");
        return -1;
    }

    public final void startAuthProcess(BluetoothDeviceInfo device) {
        if (libraryLoadState == -1) {
            return;
        }
        // Runs once stage 3 is reached. The BLE branch sets bleStatus to 4, clears connecting and
        // sends base protocol command 2 with timeout 2000, and BleConnectedCallback continues from
        // the reply.
        if (this.host == 0) {
            stopBleAuth(device);
            BleConnectionManager bleManager = this.hostImpl.connectionManager;
            if (device == null) {
                Checks.log("M8BluetoothBle", "-handleBleConnectedEvent- device is null.");
                return;
            } else {
                device.bleStatus = 4;
                if (device.connecting) {
                    device.connecting = false;
                }
                Checks.println(3, "M8BluetoothBle", "-handleBleConnectedEvent- device : " + device);
                RcspCommandHandler commandManager = bleManager.manager.rcspCmdHandler;
                commandManager.sendCmdAsync(device, commandManager.createBaseProtocolCmd(device, 2, null), 2000, new BleConnectedCallback(bleManager, device));
                return;
            }
        }
        stopSppAuth(device);
        Checks.println(3, "M8BluetoothAuth", "---startProcess spp data process ");
        this.hostImpl.statusNotifier.startDataProcess(device);
    }

    public final void startAuth(BluetoothDeviceInfo mmaDevice) {
        if (libraryLoadState == -1) {
            return;
        }
        // Command-based form of sendRandomAuth: the challenge goes out in an AuthCheckRequest with
        // payload type 1, and AuthCheckCallback gets the expected answer to compare with the
        // reply.
        if (this.randomData == null) {
            this.randomData = getRandomAuthCheckData();
            this.expectedAuthData = getEncryptedAuthCheckData(this.randomData);
        }
        byte[] randomResource = this.randomData;
        byte[] authResource = this.expectedAuthData;
        if (libraryLoadState != -1) {
            Checks.log("M8BluetoothAuth", "startAuth: random: " + Arrays.toString(randomResource) + ", auth: " + Arrays.toString(authResource));
            BluetoothDeviceExt device = mmaDevice.deviceInfo;
            AuthCheckRequest uniqueCommand = new AuthCheckRequest(new AuthPayload(1, randomResource));
            AuthCheckCallback autoAncStore = new AuthCheckCallback(this, mmaDevice, authResource);
            this.hostImpl.sendCommand(device, uniqueCommand, 2000, autoAncStore);
        }
    }

    public final void handleAuthCheck(BluetoothDeviceInfo device, CommandBase command) {
        // Answers a peer's AuthCheckRequest only at stage 1: the request data is encrypted, the
        // stage moves to 2, and the same command object is filled in as the response and sent
        // back.
        if (device.authStage != 1) {
            Checks.log("M8BluetoothAuth", "handleReceiveAuthCheck: unknown auth stage:" + device.authStage);
            return;
        }
        CommandWithParamAndResponse request = (AuthCheckRequest) command;
        AuthPayload paramHolder = (AuthPayload) request.param;
        byte[] checkData = getEncryptedAuthCheckData(paramHolder.requestData);
        Checks.println(3, "M8BluetoothAuth", "---AUTH_STAGE_SELF-- >>>  authResource " + HexUtil.toHexString(checkData.length, checkData));
        device.authStage = 2;
        paramHolder.response = true;
        paramHolder.status = 1;
        paramHolder.responseData = checkData;
        request.param = paramHolder;
        this.hostImpl.sendCommandResponse(device.deviceInfo, command);
    }

    public final void handleAuthData(BluetoothDeviceInfo device, byte[] data) {
        if (libraryLoadState == -1) {
            return;
        }
        // Fast pair command frames and frames of an unexpected shape are dropped
        if (data.length >= 3 && data[0] == -2 && data[1] == -36 && data[2] == -70 && data[data.length - 1] == -17
                || (data.length != 17 || (data[0] != 0 && data[0] != 1)) && (data.length != 5 || data[0] != 2)) {
            Checks.log("M8BluetoothAuth", "---AUTH_STAGE-- >>>receive invalid auth data.drop it");
            return;
        }
        // Only frames of 17 bytes starting with 0 or 1, or of 5 bytes starting with 2, pass the
        // filter; a 16-byte frame, or a 5-byte frame starting with 0, is dropped. Without a
        // challenge from sendRandomAuth or startAuth there is nothing to compare against, so the
        // frame is ignored.
        if (this.expectedAuthData == null) {
            return;
        }
        Checks.println(3, "M8BluetoothAuth", "authData : " + HexUtil.toHexString(this.expectedAuthData.length, this.expectedAuthData) + "\ndata : " + HexUtil.toHexString(data.length, data));
        int writeResult = -1;
        // Stage 0: the peer's answer matches the expected result of our challenge, so the stage
        // moves to 1 and the acknowledgement is sent.
        if (device.authStage == 0 && Arrays.equals(this.expectedAuthData, data)) {
            device.authStage = 1;
            Checks.println(3, "M8BluetoothAuth", "---AUTH_STAGE_TARGET-- >>>  authSuccess " + HexUtil.toHexString(this.authOkPayload.length, this.authOkPayload));
            writeResult = writeAuthData(device, this.authOkPayload);
        } else if (device.authStage == 1 && data.length == 17 && data[0] == 0) {
            byte[] encryptedData = getEncryptedAuthData(data);
            Checks.println(3, "M8BluetoothAuth", "---AUTH_STAGE_SELF-- >>>  authResource " + HexUtil.toHexString(encryptedData.length, encryptedData));
            device.authStage = 2;
            writeResult = writeAuthData(device, encryptedData);
        } else if (device.authStage == 2 && Arrays.equals(this.authOkPayload, data)) {
            device.authStage = 3;
            Checks.println(3, "M8BluetoothAuth", "---AUTH_STAGE_OK-- >>> auth ok, startChangeMtu ");
            startAuthProcess(device);
            return;
        }
        // An unexpected stage or a non-zero write result ends the exchange as failed
        if (writeResult == 0) {
            return;
        }
        Checks.println(5, "M8BluetoothAuth", "---startAuthDataExchange-- >>> auth failed, device : " + device.getName());
    }
}
