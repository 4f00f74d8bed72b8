package app.ble.callback;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;

import app.headset3.BluetoothServiceListener;
import bluetooth.BluetoothDeviceExt;
import bluetooth.BluetoothDeviceInfo;
import common.Checks;

import java.lang.reflect.Method;

/**
 * The engine's classic (EDR) side: holds the A2DP and hands-free proxies, connects and disconnects
 * those profiles, and starts the SPP channel once a device is connected by profile.
 */
@SuppressLint("MissingPermission")
public final class BluetoothDeviceHolder {
    public BluetoothEngineImpl engine;
    public BluetoothServiceListener serviceListener;
    public BluetoothA2dp a2dp;
    public BluetoothHeadset headset;
    /** Set while the UUIDs of pendingDevice are being fetched before a profile connection. */
    public boolean requestingUuid;
    /** The device a classic connection is in progress for. */
    public BluetoothDeviceInfo pendingDevice;
    /** Pending retry of connectByProfiles. */
    public EngineTask retryTask;

    public BluetoothDeviceHolder() {
    }

    /** Asks the adapter for the A2DP and hands-free proxies; serviceListener receives them. */
    public final void init() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null || Checks.appContext == null) {
            Checks.logError("M8BluetoothEdr", "-init- no adapter or context");
            return;
        }
        if (this.a2dp == null) {
            adapter.getProfileProxy(Checks.appContext, this.serviceListener, BluetoothProfile.A2DP);
        }
        if (this.headset == null) {
            adapter.getProfileProxy(Checks.appContext, this.serviceListener, BluetoothProfile.HEADSET);
        }
    }

    /**
     * Connects the classic side of a device: a device already connected by profile goes straight
     * to its data channel, any other one gets its UUIDs fetched first (the UUID broadcast then
     * continues with checkProfileConnection / connectByProfiles).
     */
    public final void connect(BluetoothDeviceInfo info) {
        if (info == null) {
            return;
        }
        BluetoothDevice device = info.deviceInfo.edrDevice;
        if (device == null) {
            Checks.logError("M8BluetoothEdr", "-connect- edr device is null.");
            return;
        }
        info.channelStatus = 1;
        if (checkProfileConnection(device) == 2) {
            if (!info.deviceInfo.hasChannelType() && info.sppStatus != 1 && info.sppStatus != 2 && info.sppStatus != 4) {
                this.engine.statusNotifier.connectSpp(info);
            }
            return;
        }
        this.pendingDevice = info;
        this.requestingUuid = true;
        boolean started = device.fetchUuidsWithSdp();
        Checks.log(4, "M8BluetoothEdr", "-connect- fetchUuidsWithSdp : " + started);
        if (!started) {
            this.requestingUuid = false;
            if (connectByProfiles(device) != 0) {
                info.deviceInfo.setFailedReason(513);
                this.pendingDevice = null;
                this.engine.connectionBase.notifyConnectionStatus(info.deviceInfo, 5);
            }
        }
    }

    /** A2DP connection state of the device (BluetoothProfile.STATE_*), 0 without a proxy. */
    public final int getA2dpStatus(BluetoothDevice device) {
        if (this.a2dp == null || device == null) {
            return 0;
        }
        return this.a2dp.getConnectionState(device);
    }

    /** Hands-free connection state of the device (BluetoothProfile.STATE_*), 0 without a proxy. */
    public final int getHfpStatus(BluetoothDevice device) {
        if (this.headset == null || device == null) {
            return 0;
        }
        return this.headset.getConnectionState(device);
    }

    /** 2 when A2DP or hands-free is connected, 1 when either is connecting, else 0. */
    public final int getConnectionState(BluetoothDevice device) {
        int a2dpState = getA2dpStatus(device);
        int hfpState = getHfpStatus(device);
        if (a2dpState == 2 || hfpState == 2) {
            return 2;
        }
        if (a2dpState == 1 || hfpState == 1) {
            return 1;
        }
        return 0;
    }

    /** Same as getConnectionState: 0 means the profiles still have to be connected. */
    public final int checkProfileConnection(BluetoothDevice device) {
        return getConnectionState(device);
    }

    /** Whether a classic profile connection is in progress. */
    public final boolean isProfileConnecting() {
        return this.pendingDevice != null || this.requestingUuid;
    }

    /** Whether ext is the device a classic connection is in progress for. */
    public final boolean isConnectingDevice(BluetoothDeviceExt ext) {
        return ext != null && this.pendingDevice != null
                && BluetoothConnectionManager.sameAddress(this.pendingDevice.deviceInfo.edrDevice, ext.edrDevice);
    }

    /**
     * Connects A2DP and hands-free through their hidden connect methods. Returns 0 when at least
     * one connection was started, 1 otherwise.
     */
    public final int connectByProfiles(BluetoothDevice device) {
        if (device == null) {
            return 1;
        }
        boolean a2dpStarted = invokeProfile(this.a2dp, "connect", device);
        boolean hfpStarted = invokeProfile(this.headset, "connect", device);
        Checks.log(4, "M8BluetoothEdr", "-connectByProfiles- a2dp : " + a2dpStarted + ", hfp : " + hfpStarted);
        BluetoothDeviceInfo info = this.engine.connectedDevices.findByDevice(device);
        if (info != null) {
            info.opCount++;
        }
        return (a2dpStarted || hfpStarted) ? 0 : 1;
    }

    /** Disconnects A2DP and hands-free of the device; true when either was disconnected. */
    public final boolean disconnectEdr(BluetoothDevice device) {
        if (device == null) {
            return false;
        }
        boolean a2dpDone = invokeProfile(this.a2dp, "disconnect", device);
        boolean hfpDone = invokeProfile(this.headset, "disconnect", device);
        Checks.log(4, "M8BluetoothEdr", "-disconnectEdr- a2dp : " + a2dpDone + ", hfp : " + hfpDone);
        return a2dpDone || hfpDone;
    }

    /** Same as disconnectEdr. */
    public final void disconnect(BluetoothDevice device) {
        disconnectEdr(device);
    }

    /** A2DP state change of a tracked device. */
    public final void handleA2dpStatus(BluetoothDeviceInfo info, int status) {
        handleProfileStatus(info, status, "a2dp");
    }

    /** Hands-free state change of a tracked device. */
    public final void handleHfpStatus(BluetoothDeviceInfo info, int status) {
        handleProfileStatus(info, status, "hfp");
    }

    /**
     * A connected profile of the device being connected opens its SPP channel; when both profiles
     * are down again during the connection, the connection fails.
     */
    private void handleProfileStatus(BluetoothDeviceInfo info, int status, String profile) {
        Checks.log(4, "M8BluetoothEdr", "-" + profile + " status- device : " + info + ", status : " + status);
        BluetoothDevice device = info.deviceInfo.edrDevice;
        if (status == 2) {
            info.retries = 0;
            if (isConnectingDevice(info.deviceInfo)) {
                clearPending();
                if (!info.deviceInfo.hasChannelType() && info.sppStatus != 1 && info.sppStatus != 2 && info.sppStatus != 4) {
                    this.engine.statusNotifier.connectSpp(info);
                }
            }
        } else if (status == 0 && isConnectingDevice(info.deviceInfo) && !this.requestingUuid
                && getConnectionState(device) == 0 && this.retryTask == null) {
            clearPending();
            info.deviceInfo.setFailedReason(info.deviceInfo.getStatusCode() | 512);
            this.engine.connectionBase.notifyConnectionStatus(info.deviceInfo, 5);
        }
    }

    /** The connect timeout of ext fired: its classic connection attempt ends. */
    public final void onConnectTimeout(BluetoothDeviceExt ext) {
        if (isConnectingDevice(ext)) {
            clearPending();
        }
    }

    /** The classic link of ext went down (ACL disconnected). */
    public final void removeDevice(BluetoothDeviceExt ext) {
        if (isConnectingDevice(ext)) {
            clearPending();
        }
        BluetoothDeviceInfo info = this.engine.connectedDevices.find(ext);
        if (info != null) {
            info.opCount = 0;
            info.retries = 0;
        }
    }

    /** Forgets the classic connection state of a device (it left low-power mode). */
    public final void removeLinkedDevice(BluetoothDeviceInfo info) {
        if (info == null) {
            return;
        }
        if (isConnectingDevice(info.deviceInfo)) {
            clearPending();
        }
        info.opCount = 0;
        info.retries = 0;
    }

    /** The device reported its classic link down: its SPP channel is closed. */
    public final void onEdrDisconnected(BluetoothDeviceInfo info) {
        if (info == null) {
            return;
        }
        removeLinkedDevice(info);
        if (info.sppStatus != 0) {
            this.engine.statusNotifier.disconnectSppDevice(info);
        }
    }

    private void clearPending() {
        this.pendingDevice = null;
        this.requestingUuid = false;
        if (this.retryTask != null) {
            Checks.mainHandler.removeCallbacks(this.retryTask);
            this.retryTask = null;
        }
    }

    /** Calls the hidden connect/disconnect(BluetoothDevice) of a profile proxy. */
    private static boolean invokeProfile(BluetoothProfile proxy, String name, BluetoothDevice device) {
        if (proxy == null) {
            return false;
        }
        try {
            Method method = proxy.getClass().getMethod(name, BluetoothDevice.class);
            method.setAccessible(true);
            Object result = method.invoke(proxy, device);
            return result instanceof Boolean && (Boolean) result;
        } catch (Exception e) {
            Checks.logError("M8BluetoothEdr", "-" + name + "- " + e);
            return false;
        }
    }
}
