/*
 * Receives Android GATT callbacks and forwards them to the owning BleConnectionManager and its
 * BluetoothEngineImpl, looking each device up in the engine's connectedDevices list and dropping
 * events for devices not found there. Once services are discovered, onServicesDiscovered checks
 * the required characteristics and posts BleDelayedTask case 1 to enable notifications.
 * onDescriptorWrite then starts bonding or authentication, and onCharacteristicChanged routes
 * incoming notify data either to the auth handler or to the device's MmaManager and
 * ConnectionCallback. onMtuChanged sets the manager's shared blockSize, and
 * onConnectionStateChange sets it back to 20 on disconnect or failure.
 */
package app.ble.callback;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;

import bluetooth.BluetoothDeviceExt;
import bluetooth.BluetoothDeviceInfo;
import ble.HexUtil;
import com.xiaomi.aivsbluetoothsdk.impl.BluetoothAuth;
import app.dispatch.TaskRunnable;
import common.Checks;
import app.headset.mma.MessageInfo;
import app.headset.mma.MmaManager;
import app.dispatch3.DataInfo;
import bluetooth.BleUuids;
import protocol.BaseError;
import app.util.BondHelper;
import app.util.ConnectionCallback;
import app.util.FragmentViewUtils;

import java.util.Calendar;
import java.util.Iterator;
import java.util.UUID;

public final class BleGattCallback extends BluetoothGattCallback {
    /**
     * The owning manager; its manager field is the engine whose connectedDevices list maps each
     * BluetoothDevice to its BluetoothDeviceInfo.
     */
    public final BleConnectionManager module;

    public BleGattCallback(BleConnectionManager connectionManager) {
        this.module = connectionManager;
    }

    @Override // android.bluetooth.BluetoothGattCallback
    public final void onCharacteristicChanged(BluetoothGatt bluetoothGatt, BluetoothGattCharacteristic bluetoothGattCharacteristic) {
        super.onCharacteristicChanged(bluetoothGatt, bluetoothGattCharacteristic);
        byte[] value = bluetoothGattCharacteristic.getValue();
        bluetoothGattCharacteristic.getService().getUuid();
        UUID characteristicUuid = bluetoothGattCharacteristic.getUuid();
        BluetoothDevice device = bluetoothGatt.getDevice();
        BleConnectionManager connectionManager = this.module;
        connectionManager.getClass();
        // A null device or null value is logged and dropped before any lookup.
        if (device == null) {
            Checks.logError("M8BluetoothBle", "-onBleDataNotification- callback device is null. not allow....");
        } else {
            if (value == null) {
                Checks.logError("M8BluetoothBle", "-onBleDataNotification- data is null. not allow....");
                return;
            }
            BluetoothEngineImpl engine = connectionManager.manager;
            BluetoothDeviceInfo deviceInfo = engine.connectedDevices.getByDevice(device);
            if (deviceInfo == null) {
                Checks.logError("M8BluetoothBle", "onBleDataNotification get device From list Failed.");
                return;
            }
            // Only the notify and auth-notify characteristics carry data; notifications from other
            // characteristics are dropped without a log.
            if (BleUuids.NOTIFY_UUID.equals(characteristicUuid) || BleUuids.AUTH_NOTIFY_UUID.equals(characteristicUuid)) {
                Checks.log(3, "M8BluetoothBle", "BLE_RCV::data:[" + HexUtil.toHexString(value.length, value) + "]");
                int sppStatus = deviceInfo.sppStatus;
                // BLE data is ignored while SPP is connected or connecting
                if (sppStatus != 2 && sppStatus != 4 && sppStatus != 1) {
                    // While BluetoothAuth.isAuthenticated returns false the bytes go to engine.auth.handleAuthData, and the
                    // message path below is skipped.
                    if (!BluetoothAuth.isAuthenticated(deviceInfo)) {
                        engine.auth.handleAuthData(deviceInfo, value);
                        return;
                    }
                    // Authenticated data goes two ways: a DataInfo of type 1 to the MmaManager and
                    // a MessageInfo of type 1 to the ConnectionCallback, each created and cached
                    // on the device record on first use.
                    DataInfo dataInfo = new DataInfo();
                    dataInfo.type = 1;
                    dataInfo.recvData = value;
                    MmaManager mmaManager = deviceInfo.mmaManager;
                    if (mmaManager == null) {
                        mmaManager = new MmaManager(engine, deviceInfo);
                        deviceInfo.mmaManager = mmaManager;
                    }
                    mmaManager.postData(dataInfo);
                    MessageInfo messageInfo = new MessageInfo(value);
                    messageInfo.type = 1;
                    ConnectionCallback connectionCallback = deviceInfo.callback;
                    if (connectionCallback == null) {
                        connectionCallback = new ConnectionCallback(engine, deviceInfo);
                        deviceInfo.callback = connectionCallback;
                    }
                    connectionCallback.onMessage(messageInfo);
                    return;
                }
                Checks.log(5, "M8BluetoothBle", "device spp is connected or Connecting. skip ble data.");
                return;
            }
        }
    }

    @Override // android.bluetooth.BluetoothGattCallback
    public final void onCharacteristicRead(BluetoothGatt bluetoothGatt, BluetoothGattCharacteristic bluetoothGattCharacteristic, int status) {
        super.onCharacteristicRead(bluetoothGatt, bluetoothGattCharacteristic, status);
    }

    @Override // android.bluetooth.BluetoothGattCallback
    public final void onCharacteristicWrite(BluetoothGatt bluetoothGatt, BluetoothGattCharacteristic bluetoothGattCharacteristic, int status) {
        super.onCharacteristicWrite(bluetoothGatt, bluetoothGattCharacteristic, status);
    }

    @Override // android.bluetooth.BluetoothGattCallback
    public final void onConnectionStateChange(BluetoothGatt bluetoothGatt, int status, int newState) {
        // A null gatt is ignored entirely.
        if (bluetoothGatt != null) {
            BleConnectionManager connectionManager = this.module;
            BluetoothDeviceInfo deviceInfo = connectionManager.manager.connectedDevices.getByDevice(bluetoothGatt.getDevice());
            if (deviceInfo == null) {
                // The gatt of a device not in the list is closed at once, releasing the client
                // handle.
                bluetoothGatt.close();
                Checks.log(4, "M8BluetoothBle", "onConnectionStateChange get device From list not exist.");
                return;
            }
            FragmentViewUtils.appendAndLog(new StringBuilder("ble ConnectionStateChange device :").append(deviceInfo.getName()).append(" , status:")
                    .append(status).append(" newState:"), newState, 4, "M8BluetoothBle");
            // GATT_SUCCESS (0) with a state other than disconnected is a normal step:
            // STATE_CONNECTED (2) clears retryCount and reports 2, STATE_CONNECTING (1) reports 1,
            // and other states are ignored.
            if (status == 0 && newState != 0) {
                if (newState == 2) {
                    deviceInfo.retryCount = 0;
                    connectionManager.onConnectionStatus(deviceInfo, 2);
                    return;
                } else {
                    if (newState == 1) {
                        connectionManager.onConnectionStatus(deviceInfo, 1);
                        return;
                    }
                    return;
                }
            }
            // Any non-zero status or a disconnect (state 0) ends up here, and the gatt is closed
            // before the retry decision.
            bluetoothGatt.close();
            // GATT error 133: retry the connection once
            if (status == 133) {
                int retries = deviceInfo.retryCount;
                // retryCount goes from 0 to 1 on the first 133 and a reconnect is posted; a second
                // 133 finds 1 and takes the failure path below, which resets the count to 0.
                if (retries < 1) {
                    deviceInfo.retryCount = retries + 1;
                    Checks.mainHandler.post(new BleDelayedTask(this, deviceInfo, 0));
                    return;
                }
            }
            // The failure reason is 267 when channelStatus is not 2; otherwise statuses 22, 19 and
            // 8 map to 1028, 1029 and 1030, and other statuses leave the reason unchanged.
            if (deviceInfo.channelStatus != 2) {
                deviceInfo.setFailedReason(267);
            } else if (deviceInfo.channelStatus == 2) {
                if (status == 22) {
                    deviceInfo.setFailedReason(1028);
                } else if (status == 19) {
                    deviceInfo.setFailedReason(1029);
                } else if (status == 8) {
                    deviceInfo.setFailedReason(1030);
                }
            }
            if (status == 133 && deviceInfo.retryCount == 1) {
                deviceInfo.deviceInfo.getClass();
            }
            // The reset gives the next connection its own retry; status 0 is reported, the gatt
            // reference is dropped, and blockSize returns to 20 because the MTU is negotiated for
            // each connection.
            deviceInfo.retryCount = 0;
            connectionManager.onConnectionStatus(deviceInfo, 0);
            bluetoothGatt.disconnect();
            bluetoothGatt.close();
            deviceInfo.gatt = null;
            Checks.logError("M8BluetoothBle", "ble ConnectionStateChange: close gatt 2 " + Thread.currentThread().getName());
            connectionManager.blockSize = 20;
        }
    }

    @Override // android.bluetooth.BluetoothGattCallback
    public final void onDescriptorRead(BluetoothGatt bluetoothGatt, BluetoothGattDescriptor bluetoothGattDescriptor, int status) {
        super.onDescriptorRead(bluetoothGatt, bluetoothGattDescriptor, status);
    }

    @Override // android.bluetooth.BluetoothGattCallback
    public final void onDescriptorWrite(BluetoothGatt bluetoothGatt, BluetoothGattDescriptor bluetoothGattDescriptor, int status) {
        UUID serviceUuid;
        UUID characteristicUuid;
        super.onDescriptorWrite(bluetoothGatt, bluetoothGattDescriptor, status);
        // Without a characteristic both UUIDs stay null, and the log prints an empty UUID.
        BluetoothGattCharacteristic characteristic = bluetoothGattDescriptor.getCharacteristic();
        if (characteristic != null) {
            characteristicUuid = characteristic.getUuid();
            serviceUuid = characteristic.getService().getUuid();
        } else {
            serviceUuid = null;
            characteristicUuid = null;
        }
        Checks.log(3, "M8BluetoothBle", "M8onDescriptorWrite UUID " + (characteristicUuid != null ? characteristicUuid.toString() : ""));
        BluetoothDevice device = bluetoothGatt.getDevice();
        boolean enabled = status == 0;
        BleConnectionManager connectionManager = this.module;
        connectionManager.getClass();
        Checks.log(3, "M8BluetoothBle", "-onBleNotificationStatus- serviceUuid :" + serviceUuid + ", characteristicUuid : " + characteristicUuid + " ,bEnabled : " + enabled);
        BluetoothEngineImpl engine = connectionManager.manager;
        BluetoothDeviceInfo deviceInfo = engine.connectedDevices.getByDevice(device);
        if (deviceInfo == null) {
            Checks.logError("M8BluetoothBle", "onBleNotificationStatus get device From list Failed.");
            return;
        }
        // A failed write (status other than 0) posts TaskRunnable case 14 with the characteristic
        // UUID to the main handler and ends setup here.
        if (!enabled) {
            Checks.mainHandler.post(new TaskRunnable(connectionManager, deviceInfo, characteristicUuid, 14));
            return;
        }
        // Only a write on the notify or auth-notify descriptor marks the device connected and
        // continues setup.
        if (!BleUuids.NOTIFY_UUID.equals(characteristicUuid) && !BleUuids.AUTH_NOTIFY_UUID.equals(characteristicUuid)) {
            return;
        }
        deviceInfo.isConnected = true;
        BluetoothDeviceExt deviceExt = deviceInfo.deviceInfo;
        boolean secure = deviceExt.isSecure;
        boolean mandatoryUpgrade = deviceExt.mandatoryUpgrade;
        BluetoothDeviceInfo reconnectDevice = engine.commandSender.connectedDevice;
        boolean isReconnectDevice = reconnectDevice != null && deviceInfo == reconnectDevice;
        Checks.log(4, "M8BluetoothBle", "---isNeedOTA-- : " + secure + " ,isCheckIsReConnectDevice : " + isReconnectDevice);
        // A secure device that is not mandatoryUpgrade and is not the commandSender's
        // connectedDevice gets notifyDeviceAction with code 255.
        if (!mandatoryUpgrade && secure && !isReconnectDevice) {
            engine.connectionBase.notifyDeviceAction(deviceExt, new BaseError(0, "cancel waiting for update progress.", 255));
        }
        BluetoothDevice bleDevice = deviceExt.bleDevice;
        BondHelper bondHelper = engine.pairManager;
        bondHelper.getClass();
        // 11 is BluetoothDevice.BOND_BONDING
        int bonding = (bleDevice == null || 11 != bleDevice.getBondState()) ? 0 : 1;
        BluetoothDeviceExt pairDevice = deviceInfo.deviceInfo;
        boolean paired = BondHelper.isPaired(pairDevice.bleDevice);
        FragmentViewUtils.logWithBoolean("-connectBleDevice-  isPaired...", paired, 4, "M8BluetoothBle");
        // Bonding starts only when the device is neither paired nor bonding; if startBond returns
        // true, the retry counter and start time are reset, authStage is set to 0 and startAuth is
        // not called. Already paired, already bonding or a false startBond all fall through to
        // startAuth.
        if (!paired && bonding == 0) {
            boolean bondStarted = bondHelper.startBond(pairDevice.bleDevice);
            FragmentViewUtils.logWithBoolean("-connectBleDevice-  isStartBond...", bondStarted, 4, "M8BluetoothBle");
            if (bondStarted) {
                connectionManager.connectRetry = 0;
                connectionManager.connectStartTime = Calendar.getInstance().getTimeInMillis();
                deviceInfo.authStage = 0;
                return;
            }
        }
        connectionManager.startAuth(deviceInfo);
    }

    @Override // android.bluetooth.BluetoothGattCallback
    public final void onMtuChanged(BluetoothGatt bluetoothGatt, int mtu, int status) {
        super.onMtuChanged(bluetoothGatt, mtu, status);
        BleConnectionManager connectionManager = this.module;
        // 3 bytes of the MTU are taken by the ATT header
        if (status == 0) {
            // Example: a negotiated MTU of 185 gives 182-byte blocks; a failed change keeps the
            // previous blockSize.
            connectionManager.blockSize = mtu - 3;
        }
        FragmentViewUtils.appendAndLog(new StringBuilder("--onMtuChanged-- WRITE_DATA_BLOCK_SIZE : "), connectionManager.blockSize, 4, "M8BluetoothBle");
        BluetoothDeviceInfo deviceInfo = connectionManager.manager.connectedDevices.getByDevice(bluetoothGatt.getDevice());
        if (deviceInfo != null) {
            int blockSize = connectionManager.blockSize;
            connectionManager.getClass();
            Checks.log(3, "M8BluetoothBle", "-onBleDataBlockChanged- device : " + deviceInfo.getName() + ", block : " + blockSize + ", status : " + status + " ,isChangeMtu :false");
            // isUpgrading is set to true the first time a listed device reports an MTU change, and
            // nothing here clears it.
            if (connectionManager.isUpgrading) {
                return;
            }
            connectionManager.isUpgrading = true;
            return;
        }
        // A device missing from the list is only logged, though blockSize has already been
        // updated.
        Checks.log(5, "M8BluetoothBle", "--onMtuChanged--found device info by " + bluetoothGatt.getDevice() + "failed");
    }

    @Override // android.bluetooth.BluetoothGattCallback
    public final void onPhyRead(BluetoothGatt bluetoothGatt, int txPhy, int rxPhy, int status) {
        super.onPhyRead(bluetoothGatt, txPhy, rxPhy, status);
    }

    @Override // android.bluetooth.BluetoothGattCallback
    public final void onPhyUpdate(BluetoothGatt bluetoothGatt, int txPhy, int rxPhy, int status) {
        super.onPhyUpdate(bluetoothGatt, txPhy, rxPhy, status);
    }

    @Override // android.bluetooth.BluetoothGattCallback
    public final void onReadRemoteRssi(BluetoothGatt bluetoothGatt, int rssi, int status) {
        super.onReadRemoteRssi(bluetoothGatt, rssi, status);
    }

    @Override // android.bluetooth.BluetoothGattCallback
    public final void onReliableWriteCompleted(BluetoothGatt bluetoothGatt, int status) {
        super.onReliableWriteCompleted(bluetoothGatt, status);
        if (bluetoothGatt != null) {
            Checks.log(4, "M8BluetoothBle", "M8onReliableWriteCompleted device " + (bluetoothGatt.getDevice() != null ? bluetoothGatt.getDevice().getName() : "null"));
        }
    }

    @Override // android.bluetooth.BluetoothGattCallback
    public final void onServicesDiscovered(BluetoothGatt bluetoothGatt, int status) {
        boolean serviceFound = false;
        // Unknown devices return before super is called and before any service check.
        BluetoothDeviceInfo deviceInfo = this.module.manager.connectedDevices.getByDevice(bluetoothGatt.getDevice());
        if (deviceInfo == null) {
            Checks.log(5, "M8BluetoothBle", "onServicesDiscovered not found connecting device :" + bluetoothGatt.getDevice());
            return;
        }
        Checks.log(3, "M8BluetoothBle", "onServicesDiscovered........" + status);
        super.onServicesDiscovered(bluetoothGatt, status);
        Iterator<BluetoothGattService> it = bluetoothGatt.getServices().iterator();
        while (it.hasNext()) {
            BluetoothGattService service = it.next();
            // Inside the SERVICE_UUID service either the write/notify pair or the auth
            // write/notify pair makes the device usable; authCmd records whether the auth pair
            // exists, so a later matching service overwrites it.
            if (service.getUuid().equals(BleUuids.SERVICE_UUID)) {
                if (service.getCharacteristic(BleUuids.WRITE_UUID) != null && service.getCharacteristic(BleUuids.NOTIFY_UUID) != null) {
                    serviceFound = true;
                }
                if (service.getCharacteristic(BleUuids.AUTH_WRITE_UUID) != null && service.getCharacteristic(BleUuids.AUTH_NOTIFY_UUID) != null) {
                    deviceInfo.authCmd = true;
                    serviceFound = true;
                } else {
                    deviceInfo.authCmd = false;
                }
            }
        }
        FragmentViewUtils.logWithBoolean(" AF06 bServiceFound---", serviceFound, 4, "M8BluetoothBle");
        // Without a usable service the failure reason is set to 267 and the device is
        // disconnected.
        if (!serviceFound) {
            Checks.log(5, "M8BluetoothBle", "onServicesDiscovered service not Found---- disconnectBleDevice -----------");
            deviceInfo.setFailedReason(267);
            this.module.disconnectDevice(deviceInfo);
            return;
        }
        // Otherwise notifications are enabled on the main handler through BleDelayedTask case 1.
        Checks.mainHandler.post(new BleDelayedTask(this, deviceInfo, 1));
    }
}
