package com.xiaomi.aivsbluetoothsdk.impl;

import app.dispatch.Response;

import bluetooth.BluetoothDeviceExt;
import bluetooth.BluetoothDeviceInfo;

import callback.CommandCallback;

import common.Checks;

import protocol.BaseError;
import protocol.CommandBase;
import protocol.CommandWithResponse;

import java.util.Arrays;

/**
 * Answer to the app's authentication challenge: the device must return the challenge encrypted
 * as expected (the answer's data, with or without its leading status byte). A match moves the
 * device to auth stage 1, where it challenges the app in turn; anything else fails the
 * authentication.
 */
public final class AuthCheckCallback implements CommandCallback {
    public final BluetoothAuth auth;
    public final BluetoothDeviceInfo device;
    public final byte[] expected;

    public AuthCheckCallback(BluetoothAuth auth, BluetoothDeviceInfo device, byte[] expected) {
        this.auth = auth;
        this.device = device;
        this.expected = expected;
    }

    @Override
    public void onResponse(BluetoothDeviceExt ext, CommandBase command) {
        Response response = command instanceof CommandWithResponse ? ((CommandWithResponse) command).getResponse() : null;
        byte[] data = response == null ? null : response.data;
        if (command.statusCode == 0 && matches(data)) {
            Checks.log(3, "M8BluetoothAuth", "startAuth: device answer ok, stage 1");
            device.authStage = 1;
            return;
        }
        Checks.logError("M8BluetoothAuth", "startAuth: wrong answer, status " + command.statusCode + ", data " + Arrays.toString(data));
        auth.sendAuthFailure(ext);
    }

    private boolean matches(byte[] data) {
        if (data == null || expected == null) {
            return false;
        }
        if (data.length == expected.length) {
            return Arrays.equals(data, expected);
        }
        return data.length == expected.length + 1 && Arrays.equals(Arrays.copyOfRange(data, 1, data.length), expected);
    }

    @Override
    public void onError(BluetoothDeviceExt ext, BaseError error) {
        Checks.logError("M8BluetoothAuth", "startAuth: onErrCode:" + error);
        auth.sendAuthFailure(ext);
    }
}
