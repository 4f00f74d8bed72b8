/*
 * Runs one BLE GATT connection at a time for the engine held in manager. connectBleDevice stops
 * scans and turns away busy or already-connected devices. It may start bonding, and otherwise
 * calls connectGatt, which opens a GATT link whose callbacks go to gattCallback.
 * onConnectionStatus is where status ends up: it stores bleStatus, releases the connectingDevice
 * busy marker for any status but 1, starts service discovery on 2, and forwards statuses to
 * connectionBase unless the device's SPP side is active. enableNotification writes the
 * notification descriptor with retries, and writeData sends payloads in blockSize chunks under the
 * same lock that connectGatt uses when it replaces a gatt.
 */
package app.ble.callback;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.os.Build;
import android.os.SystemClock;

import app.bluetooth.BluetoothCallbackAdapter;
import app.callbacks.ActionTask;
import ble.HexUtil;
import common.Checks;
import bluetooth.BleUuids;
import app.util.BondHelper;
import app.util.FragmentViewUtils;
import bluetooth.BluetoothDeviceExt;
import bluetooth.BluetoothDeviceInfo;
import com.xiaomi.aivsbluetoothsdk.impl.BluetoothAuth;
import protocol.BaseError;

import java.util.Calendar;
import java.util.UUID;

public final class BleConnectionManager {
    /**
     * Busy marker: while non-null, connectBleDevice turns away every request. It is set before
     * bonding or connecting and cleared by onConnectionStatus for any status other than 1.
     */
    public BluetoothDeviceInfo connectingDevice;
    /**
     * Chunk size in bytes for writeData, which divides by it, so it must stay positive.
     */
    public int blockSize = 20;
    public final BleCommandCallback stateTask = new BleCommandCallback(this, 2);
    public final BleCommandCallback bondTask = new BleCommandCallback(this, 3);
    /**
     * connectRetry and connectStartTime are reset to 0 and to the current wall-clock time when
     * connectBleDevice starts a bond instead of a GATT connect.
     */
    public int connectRetry;
    public long connectStartTime;
    /**
     * Cleared by onConnectionStatus for every status except 1, including statuses that are
     * otherwise skipped by the SPP notifier check.
     */
    public boolean isUpgrading = false;
    public final BleGattCallback gattCallback = new BleGattCallback(this);
    public final BleCommandCallback disconnectTask = new BleCommandCallback(this, 4);
    public int connectAttempt;
    /** Tries made to enable the notification again after a failed write (TaskRunnable kind 14). */
    public int retryCount;
    public final BluetoothEngineImpl manager;
    public final BleCommandCallback timeoutTask = new BleCommandCallback(this, 6);
    public final BluetoothCallbackAdapter stateListener = new BluetoothCallbackAdapter(1, this);
    public BleConnectionManager(BluetoothEngineImpl ble) {
        this.manager = ble;
        // Registered here and removed again in finalize.
        this.manager.addListener(stateListener);
    }

    /**
     * Tries each of two steps up to three times, 50 ms apart, by recursion. First it sets the
     * descriptor value to enable notifications, unless isSkipSetValue is true. Then it writes the
     * descriptor through gatt. The retryCount argument counts failed tries so far, and callers
     * pass 0. The sleeps block the calling thread.
     */
    public static boolean writeDescriptorWithRetry(BluetoothGatt gatt, BluetoothGattDescriptor desc, int retryCount, boolean isSkipSetValue) {
        boolean ret = true;
        boolean shouldWrite = isSkipSetValue;
        if (!shouldWrite) {
            ret = desc.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            FragmentViewUtils.logWithBoolean("..descriptor : .setValue  ret : ", ret, 3, "M8BluetoothBle");
            if (!ret) {
                int nextAttempt = retryCount + 1;
                if (nextAttempt < 3) {
                    Checks.log(4, "M8BluetoothBle", "-tryToWriteDescriptor- : retryCount : " + nextAttempt + ", isSkipSetValue :  false");
                    SystemClock.sleep(50L);
                    return writeDescriptorWithRetry(gatt, desc, nextAttempt, false);
                }
                return false;
            }
            // Resets the count after setValue succeeds, so the write step gets its own three
            // tries. Example: setValue fails once and then succeeds; writeDescriptor then fails at
            // counts 0, 1 and 2, and nextAttempt 3 returns false.
            retryCount = 0;
        }
        if (ret) {
            ret = gatt.writeDescriptor(desc);
            FragmentViewUtils.logWithBoolean("..bluetoothGatt : writeDescriptor  ret : ", ret, 3, "M8BluetoothBle");
            if (!ret) {
                int nextAttempt = retryCount + 1;
                if (nextAttempt < 3) {
                    Checks.log(4, "M8BluetoothBle", "-tryToWriteDescriptor- : retryCount : " + nextAttempt + ", isSkipSetValue :  true");
                    SystemClock.sleep(50L);
                    // Passes true so the value that was already set is not set again on the retry.
                    return writeDescriptorWithRetry(gatt, desc, nextAttempt, true);
                }
                return false;
            }
        }
        return ret;
    }

    public final void connectBleDevice(BluetoothDeviceInfo device) {
        if (device == null) {
            Checks.log(5, "M8BluetoothBle", "-connectBleDevice- connect to ble device is null");
            return;
        }
        Checks.log(5, "M8BluetoothBle", "-connectBleDevice- connect to ble device : " + device.getName());
        BluetoothEngineImpl manager = this.manager;
        BleScanner discoveryManager = manager.commandProcessor;
        // Any running scan is stopped before a connection is tried, even if the request is then
        // turned away as busy.
        if (discoveryManager.isScanning()) {
            discoveryManager.stopAllScans();
        }

        // While another device is connecting, status 1 is reported for that other device, not for
        // the one requested.
        if (this.connectingDevice != null) {
            Checks.log(5, "M8BluetoothBle", "-other device:" + this.connectingDevice + " is already connecting now.busy");
            onConnectionStatus(this.connectingDevice, 1);
            return;
        }
        // Statuses 1, 2 and 4 are reported again as they are, without connecting again.
        if (device.bleStatus == 1) {
            Checks.log(5, "M8BluetoothBle", "-current device already on connecting status");
            onConnectionStatus(device, 1);
            return;
        }
        if (device.bleStatus == 2) {
            Checks.log(5, "M8BluetoothBle", "-current device already connected");
            onConnectionStatus(device, 2);
            return;
        }
        if (device.bleStatus == 4) {
            Checks.log(5, "M8BluetoothBle", "-current device already connected OK");
            onConnectionStatus(device, 4);
            return;
        }
        // The marker is taken before the bonding branch, so a started bond also holds it until a
        // later status is reported.
        this.connectingDevice = device;
        BluetoothDeviceExt ext = device.deviceInfo;
        BondHelper pairManager = manager.pairManager;
        // Only for devices with autoConnect set, which case 4 of onConnectionStatus turns on. If
        // the device is neither bonded nor bonding and startBond succeeds, the method returns
        // without a GATT connect. If it is already bonded or bonding, or startBond returns false,
        // it falls through to connectGatt.
        if (ext.autoConnect) {
            BluetoothDevice bleDevice = ext.bleDevice;
            boolean isBonding = bleDevice != null && BluetoothDevice.BOND_BONDING == bleDevice.getBondState();
            BluetoothDevice bleDevice1 = ext.bleDevice;
            boolean isPaired = BondHelper.isBonded(bleDevice1);
            FragmentViewUtils.logWithBoolean("-connectBleDevice-  isPaired...", isPaired, 4, "M8BluetoothBle");
            if (!isPaired && !isBonding) {
                boolean isStartBond = pairManager.startBond(ext.bleDevice);
                FragmentViewUtils.logWithBoolean("-connectBleDevice-  isStartBond...", isStartBond, 4, "M8BluetoothBle");
                if (isStartBond) {
                    this.connectRetry = 0;
                    this.connectStartTime = Calendar.getInstance().getTimeInMillis();
                    device.authStage = 0;
                    return;
                }
            }
        }
        connectGatt(device);
    }

    public final void notifyResult(BluetoothDeviceExt device, BaseError e) {
        // subCode 8201 maps to failed reason 0x409 and any other subCode to 0x303. For example,
        // the 0x2001 passed from case 2 of onConnectionStatus gives 0x303.
        device.setFailedReason(e.subCode != 8201 ? 0x303 : 0x409);
        BluetoothEngineImpl manager = this.manager;
        // The device status goes to the engine before listeners get the error.
        manager.updateDeviceStatus(device);
        manager.connectionBase.notifyDeviceAction(device, e);
    }

    /**
     * Closes any previous gatt on the device, then opens a new connection with autoConnect false.
     * On success it only stores the gatt, and connection states arrive later through gattCallback.
     * On failure it sets a failed reason and reports status 5.
     */
    public final void connectGatt(BluetoothDeviceInfo device) {
        Checks.log(3, "M8BluetoothBle", "-connectBluetoothGatt- start gatt connect.");
        BluetoothDeviceExt ext = device.deviceInfo;
        BluetoothGatt bluetoothGatt = null;

        BluetoothDevice bluetoothDevice = ext.bleDevice;
        // When the device has no BluetoothDevice, reason 0x306 and status 5 go to connectingDevice
        // rather than to the device passed in.
        if (bluetoothDevice == null) {
            Checks.logError("M8BluetoothBle", "-connectBluetoothGatt- device is null");
            // Without a device to connect, the failure is reported on the device being connected, if any.
            if (this.connectingDevice == null) {
                return;
            }
            this.connectingDevice.setFailedReason(0x306);
            device = this.connectingDevice;
        } else {
            // Uses the same monitor as the synchronized writeData, so an old gatt is not closed
            // during a write. The 500 ms sleep below runs while the lock is held, so writers wait
            // that long.
            synchronized(this) {
                try {
                    if (device.gatt != null) {
                        device.gatt.disconnect();
                        device.gatt.close();
                        device.gatt = null;
                        SystemClock.sleep(500L);
                        Checks.log(5, "M8BluetoothBle", "connectBluetoothGatt  close old gatt");
                    }
                } catch (Exception exception) {
                    exception.printStackTrace();
                    Checks.logError("M8BluetoothBle", "connectBluetoothGatt  close gatt exception:" + exception.toString());
                }
            }

            int retCode;
            try {
                // On API 23 and above the connection is opened over the LE transport. Older releases
                // call connectGatt with autoConnect false.
                if (Build.VERSION.SDK_INT >= 23) {
                    bluetoothGatt = bluetoothDevice.connectGatt(Checks.appContext, false, this.gattCallback, BluetoothDevice.TRANSPORT_LE);
                } else {
                    bluetoothGatt = bluetoothDevice.connectGatt(Checks.appContext, false, this.gattCallback);
                }
                // Used only if connectGatt returned null. A NullPointerException from the call
                // gives 0x10c instead.
                retCode = 0x10b;
            } catch (NullPointerException e) {
                Checks.logError("M8BluetoothBle", "Current Platform Error");
                retCode = 0x10c;
            }
            // Success returns without reporting a status. Status 1 is not set here.
            if (bluetoothGatt != null) {
                synchronized(this) {
                    device.gatt = bluetoothGatt;
                }
                Checks.log(4, "M8BluetoothBle", "connectBluetoothGatt  success update gatt");
                return;
            }
            Checks.logError("M8BluetoothBle", "-connectBluetoothGatt- bluetoothGatt is null.connect failed");
            device.setFailedReason(retCode);
        }
        onConnectionStatus(device, 5);
    }

    public final void disconnectDevice(BluetoothDeviceInfo device) {
        StringBuilder sb = new StringBuilder("disconnectBleDevice threadName");
        sb.append(Thread.currentThread().getName()).append("Scan Mode:");
        BleScanner discoveryManager = this.manager.commandProcessor;
        // Logged scan mode: 0 while a BLE scan runs, 1 while classic discovery runs, 2 for
        // neither.
        int scanMode =  discoveryManager.scanning ? 0 : discoveryManager.discovering ? 1 : 2;
        FragmentViewUtils.appendAndLog(sb, scanMode, 5, "M8BluetoothBle");
        try {
            BluetoothGatt gatt = device.gatt;
            // With no gatt, nothing is reported, so bleStatus and connectingDevice stay unchanged.
            if (gatt == null) {
                return;
            }
            Checks.log(5, "M8BluetoothBle", "ble ConnectionStateChange: close gatt 3:" + Thread.currentThread().getName());
            gatt.disconnect();
            gatt.close();
            device.gatt = null;
            // Reporting 0 runs the disconnect handling in onConnectionStatus. If disconnect or
            // close throws, the exception is logged and no status is reported.
            this.onConnectionStatus(device, 0);
            return;
        } catch (Exception e) {
            e.printStackTrace();
            Checks.logException("M8BluetoothBle", "ble ConnectionStateChange ", e);
        }
    }

    /**
     * Looks up the characteristic under BleUuids.SERVICE_UUID, turns on local notifications for
     * it, and then writes its config descriptor through writeDescriptorWithRetry.
     */
    public final void enableNotification(BluetoothDeviceInfo device, UUID notifyUuid) {
        UUID serviceUUID = BleUuids.SERVICE_UUID;
        BluetoothGatt gatt = device.gatt;
        if (gatt == null) {
            Checks.log(5, "M8BluetoothBle", "bluetooth gatt is null....");
        } else {
            BluetoothGattService gattService = gatt.getService(serviceUUID);
            if (gattService == null) {
                Checks.log(5, "M8BluetoothBle", "bluetooth gatt service is null....");
            } else {
                BluetoothGattCharacteristic bluetoothGattCharacteristic = gattService.getCharacteristic(notifyUuid);
                if (bluetoothGattCharacteristic != null) {
                    boolean bReturn = gatt.setCharacteristicNotification(bluetoothGattCharacteristic, true);
                    if (bReturn) {
                        BluetoothGattDescriptor descriptor = bluetoothGattCharacteristic.getDescriptor(BleUuids.CONFIG_DESCRIPTOR_UUID);
                        if (descriptor != null) {
                            bReturn = writeDescriptorWithRetry(gatt, descriptor, 0, false);
                            if (!bReturn) {
                                Checks.log(5, "M8BluetoothBle", "tryToWriteDescriptor failed....");
                            }
                        } else {
                            Checks.log(5, "M8BluetoothBle", "characteristic.getDescriptor UUID_CONFIG failed....");
                        }
                    } else {
                        Checks.log(5, "M8BluetoothBle", "setCharacteristicNotification is failed....");
                    }
                    FragmentViewUtils.logWithBoolean("enableBleDeviceNotification ret : ", bReturn, 5, "M8BluetoothBle");
                    // Only full success returns here. A missing gatt, service, characteristic or
                    // descriptor, or a failed step, falls through to the failure path.
                    if (bReturn) {
                        return;
                    }
                } else {
                    Checks.log(5, "M8BluetoothBle", "bluetooth characteristic is null....");
                }
            }
        }
        Checks.logError("M8BluetoothBle", "enable ble notification failed.");
        // Sets reason 0x10b, then tears down the link. disconnectDevice reports status 0 only when
        // a gatt exists.
        device.setFailedReason(0x10b);
        disconnectDevice(device);
    }

    public final boolean isConnecting() {
        Checks.log(3, "M8BluetoothBle", "-isBleConnecting- mConnectingBleDevice : " + this.connectingDevice);
        return this.connectingDevice != null;
    }

    @Override
    public final void finalize() throws Throwable {
        super.finalize();
        BluetoothCallbackAdapter stateListener = this.stateListener;
        this.manager.removeListener(stateListener);
    }

    /**
     * Status values as this class uses them: 1 connecting, 2 connected, 4 connection OK, 0
     * disconnected, 5 failed. Any other value is stored and clears the busy marker, but no case of
     * the switch runs.
     */
    public final void onConnectionStatus(BluetoothDeviceInfo device, int status) {
        if (device == null) {
            Checks.logError("M8BluetoothBle", "-onBleConnection- device is null.");
            return;
        }
        // Stored before the SPP checks, so even skipped statuses update bleStatus.
        device.bleStatus = status;
        if (status != 1) {
            this.connectingDevice = null;
        }
        Checks.log(4, "M8BluetoothBle", "notifyBleConnectStatus status : " + status + " , mConnectingDevice : " + this.connectingDevice + " , device : " + device);
        int sppStatus = device.sppStatus;
        BluetoothEngineImpl manager = this.manager;
        // With sppStatus 2 or 4 the BLE status is stored, but none of the BLE handling below runs.
        // For any status but 1, auth.stopBleAuth is still called.
        if(sppStatus == 2 || sppStatus == 4) {
            Checks.log(4,"M8BluetoothBle", "-onBleConnection- connect spp, skip ble handler");
            device.setFailedReason(0);
            if(status != 1) {
                manager.auth.stopBleAuth(device);
            }
            return;
        }
        SppConnectionManager _statusNotifier = manager.statusNotifier;
        // A status 0 for the SPP notifier's connecting device, while it connects, is dropped. The
        // failed reason is reset and listeners are not told.
        if(_statusNotifier.isRunning() && _statusNotifier.connectingDevice.equals(device) && status==0){
            Checks.log(5,"M8BluetoothBle","====Not Process JieLi report Gatt DIS when Upgrade");
            device.setFailedReason(0);
            return;
        }
        if(status != 1) {
            this.isUpgrading = false;
        }
        BluetoothDeviceExt ext = device.deviceInfo;
        BluetoothConnectionManager base = manager.connectionBase;
        switch (status) {
        // Connecting is only forwarded to listeners.
        case 1:
        {
            base.notifyConnectionStatus(ext, 1);
            return;
        }
        // On success, service discovery results arrive through gattCallback. On failure, status 5
        // is reported recursively, which clears the marker and notifies listeners. notifyResult
        // then replaces the 0x10b reason with 0x303 and reports the error.
        case 2:
        {
            Checks.log(4, "M8BluetoothBle", "-onBleConnection- CONNECTION_CONNECTED");
            boolean bd = false;
            if (device.gatt == null) {
                Checks.logError("M8BluetoothBle", "-discoverBleDeviceServices- no bluetoothGatt" + ext.bleDevice);
                device.setFailedReason(0x10b);
                onConnectionStatus(device, 5);
            }
            else {
                bd = device.gatt.discoverServices();
                if (!bd) {
                    Checks.logError("M8BluetoothBle", "-discoverBleDeviceServices- discoverServices failed." + ext.bleDevice);
                    device.setFailedReason(0x10b);
                    onConnectionStatus(device, 5);
                }
                Checks.log(4, "M8BluetoothBle", "-discoverBleDeviceServices device:" + device + " ret : " + bd);
            }
            if(bd){
                return;
            }
            Checks.log(5,"M8BluetoothBle","-onBleConnection- -discoverBleDeviceServices- ret is failed.");
            notifyResult(ext, new BaseError(2, "Connect ble failed.", 0x2001));
            return;
        }
        case 4:
        {
            Checks.log(5,"M8BluetoothBle","-onBleConnection- CONNECTION_OK ");
            // Marks the device for autoConnect, so later calls to connectBleDevice on it may start
            // a bond before connecting.
            ext.autoConnect = true;
            return;
        }
        case 0:
        case 5:
        {
            // isConnected is cleared for both 0 and 5.
            Checks.log(4,"M8BluetoothBle", "Priority : "+ (ext.hasChannelType() ? "ble" : "spp") +" , getSppConnectingDevice : " + _statusNotifier.connectingDevice);
            device.isConnected = false;
            // Listeners are told only when ext.hasChannelType() is true or the SPP status is 0.
            if(ext.hasChannelType() || device.sppStatus == 0) {
                base.notifyConnectionStatus(ext, status);
            }
        }
        }
    }

    /**
     * Does nothing while BluetoothAuth.libraryLoadState is -1. Otherwise it resets authStage and auth.host. Without
     * authCmd, auth.bleStopTask is posted to run after 500 ms; with authCmd, auth.startAuth runs at once.
     */
    public final void startAuth(BluetoothDeviceInfo dev) {
        BluetoothAuth auth = this.manager.auth;
        if (BluetoothAuth.libraryLoadState != -1) {
            Checks.log(3, "M8BluetoothAuth", "-startAuthBleDevice- device : " + dev);
            // Any BLE auth already running for the device is stopped before its state is reset.
            auth.stopBleAuth(dev);
            dev.authStage = 0;
            auth.host = 0;
            if (!dev.authCmd) {
                auth.bleStopTask = new ActionTask(auth, dev, 0);
                Checks.mainHandler.postDelayed(auth.bleStopTask, 500L);
            } else {
                auth.startAuth(dev);
            }
        }
    }

    /**
     * Return codes: 0 for success, 0x1001 for null or empty data, 0x2001 when there is no gatt,
     * 0x1010 for a missing service or characteristic, and 3 when a characteristic write returned
     * false. It is synchronized with the gatt replacement in connectGatt.
     */
    public final synchronized int writeData(BluetoothDeviceInfo device, UUID serviceUuid, UUID charUuid, byte[] data) {
        int retCode;
        if(data != null && data.length != 0) {
            BluetoothGatt gatt = device.gatt;
            if(gatt == null) {
                Checks.log(5,"M8BluetoothBle","bluetoothGatt is null");
                retCode = 0x2001;
            }
            else {
                BluetoothGattService gattService = gatt.getService(serviceUuid);
                if(gattService == null) {
                    Checks.log(5,"M8BluetoothBle","gattService is null");
                    retCode = 0x1010;
                }
                else {
                    BluetoothGattCharacteristic characteristic = gattService.getCharacteristic(charUuid);
                    if(characteristic == null) {
                        Checks.log(5,"M8BluetoothBle","characteristic is null");
                        retCode = 0x1010;
                    }
                    else {
                        retCode = 0;
                        StringBuilder builder = new StringBuilder("BLE_SEND::data(50Bytes) [");
                        // Logs at most the first 50 bytes as hex.
                        Checks.log(3, "M8BluetoothBle", builder.append(HexUtil.toHexString(data.length <= 50 ? data.length : 50, data)).append("]").toString());
                        int lengthOfData = data.length;
                        // Number of full chunks. Example: 45 bytes with blockSize 20 gives 2
                        // chunks, bytes 0 to 19 and 20 to 39, each followed by a 7 ms sleep.
                        int lengthOfBlocks = lengthOfData / this.blockSize;
                        boolean blockOk = true;
                        for(int i = 0; i < lengthOfBlocks; ++i) {
                            int bSize = this.blockSize;
                            byte[] buffer = new byte[bSize];
                            System.arraycopy(data, bSize * i, buffer, 0, bSize);
                            characteristic.setValue(buffer);
                            Checks.log(2, "M8BluetoothBle", "-writeDataToBleDevice-  blockSize:" + bSize);
                            blockOk = gatt.writeCharacteristic(characteristic);
                            // Stops at the first failed write, and the tail is then skipped.
                            if(!blockOk) {
                                Checks.log(5, "M8BluetoothBle", "writeCharacteristic block ok count:" + lengthOfBlocks + " failed");
                                break;
                            }
                            SystemClock.sleep(7L);
                        }
                        // The remainder is sent as one shorter chunk. In the 45-byte example that
                        // is 5 bytes from offset 45 - 5 = 40, with no sleep after it.
                        if(blockOk && lengthOfData % this.blockSize != 0) {
                            int noBlockSize = lengthOfData % this.blockSize;
                            byte[] buffer = new byte[noBlockSize];
                            System.arraycopy(data, lengthOfData - lengthOfData % this.blockSize, buffer, 0, noBlockSize);
                            characteristic.setValue(buffer);
                            Checks.log(2, "M8BluetoothBle", "-writeDataToBleDevice-  noBlockData:" + noBlockSize);
                            blockOk = gatt.writeCharacteristic(characteristic);
                        }
                        if (!blockOk) {
                            Checks.logError("M8BluetoothBle", "writeCharacteristic data failed.");
                            retCode = 3;
                        }
                    }
                }
            }
        } else {
            Checks.log(5,"M8BluetoothBle", "---> write ble Data is null");
            retCode = 0x1001;
        }
        return retCode;
    }
}
