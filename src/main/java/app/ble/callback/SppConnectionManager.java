package app.ble.callback;

import android.bluetooth.BluetoothDevice;

import app.bluetooth.BluetoothCallbackAdapter;
import app.dispatch3.DataInfo;
import app.headset.mma.MessageInfo;
import app.headset.mma.MmaManager;
import app.util.BondHelper;
import app.util.ConnectionCallback;
import bluetooth.BluetoothDeviceExt;
import bluetooth.BluetoothDeviceInfo;
import bluetooth.rcsp.RcspCommandHandler;
import com.xiaomi.aivsbluetoothsdk.impl.BluetoothAuth;
import common.Checks;

import java.io.OutputStream;

/**
 * The engine's SPP (RFCOMM) channel: connects it on a ConnectThread, reads it on a ReceiveThread,
 * writes to it and closes it. SPP status changes go to the listeners as onSppStatus; the
 * BluetoothCallbackAdapter of type 5 reacts to them for this manager.
 */
public final class SppConnectionManager {
    public final BluetoothEngineImpl engine;
    /** The device an SPP connection (or the bond before it) is in progress for. */
    public BluetoothDeviceInfo connectingDevice;
    /** The running connect thread, null when none. */
    public ConnectThread connectThread;
    public final BluetoothCallbackAdapter listener = new BluetoothCallbackAdapter(5, this);

    public SppConnectionManager(BluetoothEngineImpl engine) {
        this.engine = engine;
        engine.addListener(this.listener);
    }

    /** Whether an SPP connection is being set up. */
    public final boolean isRunning() {
        return this.connectThread != null;
    }

    /**
     * Starts the SPP connection of a device: an unbonded device is bonded first (the bond event
     * then continues with connectAfterBond).
     */
    public final void connectSpp(BluetoothDeviceInfo info) {
        if (info == null) {
            return;
        }
        BluetoothDeviceExt ext = info.deviceInfo;
        BluetoothDevice device = ext.edrDevice;
        if (device == null) {
            Checks.logError("M8BluetoothSpp", "-connectSpp- edr device is null.");
            ext.setFailedReason(774);
            this.engine.connectionBase.notifyConnectionStatus(ext, 5);
            return;
        }
        if (isRunning()) {
            Checks.log(5, "M8BluetoothSpp", "-connectSpp- busy, connecting : " + this.connectingDevice);
            return;
        }
        // A socket is kept once the connect thread succeeded, before its status-2 notice arrives.
        if (info.sppStatus == 2 || info.sppStatus == 4 || info.socket != null) {
            Checks.log(4, "M8BluetoothSpp", "-connectSpp- already connected : " + info);
            return;
        }
        this.connectingDevice = info;
        if (!BondHelper.isPaired(device)) {
            Checks.log(4, "M8BluetoothSpp", "-connectSpp- bond first : " + info);
            this.engine.pairManager.createBond(device);
            return;
        }
        connectAfterBond(info);
    }

    /** Opens the SPP socket of a bonded device on a new ConnectThread. */
    public final void connectAfterBond(BluetoothDeviceInfo info) {
        ConnectThread thread = new ConnectThread(this, info);
        this.connectThread = thread;
        this.engine.connectionBase.notifyDeviceUpdate(info.deviceInfo, 1);
        thread.start();
    }

    /**
     * Closes the SPP link of a device. A link that was up or connecting is reported as status 0,
     * or 5 when the connection failed.
     */
    public final void disconnectSppDevice(BluetoothDeviceInfo info) {
        if (info == null) {
            return;
        }
        int status = info.sppStatus;
        info.inputStream = null;
        OutputStream out = info.outputStream;
        info.outputStream = null;
        try {
            if (out != null) {
                out.close();
            }
            if (info.socket != null) {
                info.socket.close();
            }
        } catch (Exception e) {
            Checks.logWarn("M8BluetoothSpp", "-disconnectSppDevice- close : " + e);
        }
        info.socket = null;
        if (this.connectingDevice == info) {
            this.connectingDevice = null;
        }
        if (status != 0) {
            info.setSppStatus(0);
            this.engine.connectionBase.notifyDeviceUpdate(info.deviceInfo, status == 1 ? 5 : 0);
        }
    }

    /** Same as disconnectSppDevice: the device dropped its SPP link. */
    public final void onDeviceDisconnected(BluetoothDeviceInfo info) {
        disconnectSppDevice(info);
    }

    /** The device reports its classic link up: its SPP channel is opened if it is not yet. */
    public final void handleEdrConnected(BluetoothDeviceInfo info) {
        if (info != null && info.sppStatus == 0) {
            connectSpp(info);
        }
    }

    /** The SPP link of a device is authenticated (or needs none): data can flow. */
    public final void onAuthenticated(BluetoothDeviceInfo info) {
        startDataProcess(info);
    }

    /**
     * Marks the SPP link ready and reports the device connected; a device in mandatory upgrade is
     * first told that the link is SPP, and reported connected when it confirms.
     */
    public final void startDataProcess(BluetoothDeviceInfo info) {
        if (info == null) {
            return;
        }
        info.setSppStatus(4);
        BluetoothDeviceExt ext = info.deviceInfo;
        if (ext.mandatoryUpgrade) {
            RcspCommandHandler handler = this.engine.rcspCmdHandler;
            handler.sendCmdAsync(info, handler.createBaseProtocolCmd(info, 10, null), 2000, new RcspCommandHandler(6, this));
            return;
        }
        this.engine.connectionBase.notifyConnectionStatus(ext, 4);
    }

    /**
     * Bytes read from the SPP link: authentication data while the device is not authenticated,
     * else handed to the device's data handler and MMA callback.
     */
    public final void onSppData(BluetoothDeviceInfo info, byte[] data) {
        if (!BluetoothAuth.isAuthenticated(info)) {
            this.engine.auth.handleAuthData(info, data);
            return;
        }
        DataInfo dataInfo = new DataInfo();
        dataInfo.type = 1;
        dataInfo.recvData = data;
        MmaManager mmaManager = info.mmaManager;
        if (mmaManager == null) {
            mmaManager = new MmaManager(this.engine, info);
            info.mmaManager = mmaManager;
        }
        mmaManager.postData(dataInfo);
        MessageInfo messageInfo = new MessageInfo(data);
        messageInfo.type = 1;
        ConnectionCallback callback = info.callback;
        if (callback == null) {
            callback = new ConnectionCallback(this.engine, info);
            info.callback = callback;
        }
        callback.onMessage(messageInfo);
    }

    /** Writes bytes to the SPP link: 0 on success, 0x2001 without a link, 3 when writing fails. */
    public final synchronized int writeData(BluetoothDeviceInfo info, byte[] data) {
        OutputStream out = info.outputStream;
        if (out == null) {
            Checks.log(5, "M8BluetoothSpp", "-writeData- no spp link : " + info);
            return 0x2001;
        }
        try {
            out.write(data);
            out.flush();
            return 0;
        } catch (Exception e) {
            Checks.logError("M8BluetoothSpp", "-writeData- " + e);
            return 3;
        }
    }
}
