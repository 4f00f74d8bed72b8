/*
 * Keeps a list of RegisterConfig entries, one per device address and service role, on top of the
 * shared engine that MmaManager.getInstance builds. Register stores a config and either connects
 * the device or, if it is already connected, reports status 2 at once. Unregister marks the config
 * inactive, refreshes the device, reports status 0 and then removes the config. Data arriving from
 * the engine is routed by address and role to the per-device MmaManager's handleData, status
 * changes go to every config of the device, and sendData queues outgoing bytes on the device's
 * worker thread.
 */
package app.headset.mma;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import app.ui.AppProvider;
import bluetooth.BluetoothDeviceExt;
import bluetooth.BluetoothDeviceInfo;
import bz.zaa.mibudsm8.MiBudsApp;
import app.util.ConnectionCallback;
import compat.CheckedChangeListener;
import app.connect.ConnectCallback;
import app.ble.callback.BluetoothEngineImpl;
import app.dispatch3.MessageHandlerThread;
import app.bluetooth.BluetoothCallbackAdapter;
import app.bluetooth.ConnectManager;
import send.SendCallback;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class MmaRegisterManager {
    public static volatile MmaRegisterManager sInstance;
    /**
     * A copy-on-write list lets the callbacks below iterate while register and unregister modify
     * it, without a ConcurrentModificationException.
     */
    public final List registeredConfigs;
    public final Object context;
    public final Object mmaService;
    public Object cachedState;
    /** The engine listener this manager registered; removed when the MMA service stops. */
    public final BluetoothCallbackAdapter connectionListener;

    public MmaRegisterManager(Context context) {
        registeredConfigs = new CopyOnWriteArrayList<>();
        BluetoothCallbackAdapter callback = this.connectionListener = new BluetoothCallbackAdapter(7, this);
        this.context = context;
        // Forces the type 0 MmaManager to exist, because its constructor is what assigns
        // MmaManager.mmaService, which is read on the next line.
        MmaManager.getInstance(context).getClass();
        this.mmaService = MmaManager.mmaService;
        ((BluetoothEngineImpl) this.mmaService).addListener(callback);
    }

    /**
     * Returns the first config whose address string and role both match exactly; the active flag
     * is not checked.
     */
    public final RegisterConfig findConfig(int serviceRoleType, BluetoothDevice device) {
        for (RegisterConfig config : (CopyOnWriteArrayList<RegisterConfig>) registeredConfigs) {
            if (config.device.getAddress().equals(device.getAddress()) && config.serviceRoleType == serviceRoleType) {
                return config;
            }
        }
        return null;
    }

    /**
     * With no instance yet, the application context from AppProvider is used to create one.
     */
    public static MmaRegisterManager getDefault() {
        if (sInstance == null) {
            MiBudsApp.delegates.getClass();
            return getInstance(AppProvider.getApp());
        }
        return sInstance;
    }

    public static MmaRegisterManager getInstance(Context context) {
        if (sInstance == null) {
            synchronized (MmaRegisterManager.class) {
                if (sInstance == null) {
                    sInstance = new MmaRegisterManager(context);
                }
            }
        }
        return sInstance;
    }

    /**
     * Returns false only when data is null; true does not mean anything was queued, because an
     * unknown device or a missing worker thread sends nothing. Data must have at least five bytes,
     * since byte 4 is read.
     */
    public final boolean sendData(BluetoothDevice device, byte[] data) {
        BluetoothEngineImpl mmaService = (BluetoothEngineImpl) this.mmaService;
        BluetoothDeviceInfo deviceInfo = mmaService.connectedDevices.find(device);
        if (data == null) return false;

        MessageInfo messageInfo = new MessageInfo(data);
        messageInfo.count = 0;
        int expectedSize = 2000;
        // Masking with 255 turns the signed byte into 0 to 255, so 0xE5, which is -27 as a byte,
        // matches 229 and gets 4000 instead of 2000.
        if ((data[4] & 255) == 229) {
            expectedSize = 4000;
        }
        messageInfo.timeout = expectedSize;
        messageInfo.callback = new SendCallback(this, device);
        if (deviceInfo != null) {
            ConnectionCallback dataChannel = deviceInfo.callback;
            // The connection callback is created once and kept on the device info, so later sends
            // reuse its worker thread.
            if (dataChannel == null) {
                dataChannel = new ConnectionCallback(mmaService, deviceInfo);
                deviceInfo.callback = dataChannel;
            }
            MessageHandlerThread workerThread = (MessageHandlerThread) dataChannel.workThread;
            if (workerThread != null) {
                if (workerThread.handler == null) {
                    workerThread.handler = new Handler(workerThread.getLooper(), workerThread);
                }
                Message message = workerThread.handler.obtainMessage();
                message.what = 1;
                message.obj = messageInfo;
                workerThread.handler.sendMessage(message);
            }
        }
        return true;
    }

    /**
     * Resolves the device from the extension, preferring the EDR device, then the BLE device, then
     * the plain device; if bluetoothDeviceExt is null, the data is dropped even when device is
     * given. Any exception is caught and logged.
     */
    public final void onServiceData(BluetoothDeviceExt bluetoothDeviceExt, BluetoothDevice device, byte[] data, int serviceRoleType) {
        try {
            Log.i("M8MMARegisterManager", "onMMAServiceData roleTargetType=" + serviceRoleType);
            BluetoothDevice btDevice;
            if (bluetoothDeviceExt != null) {
                btDevice = bluetoothDeviceExt.edrDevice;
                if (btDevice == null) {
                    btDevice = bluetoothDeviceExt.bleDevice;
                }
                if (btDevice == null) {
                    btDevice = device;
                }
            } else {
                btDevice = null;
            }
            if (btDevice == null) {
                Log.e("M8MMARegisterManager", "onError device is null");
                return;
            }
            // Role 7 goes to every active config for the address, whatever its role; other roles
            // go to the single config that findConfig returns, whether or not it is active.
            if (serviceRoleType == 7) {
                for (RegisterConfig config : (CopyOnWriteArrayList<RegisterConfig>) registeredConfigs) {
                    if (config.device.getAddress().equals(btDevice.getAddress()) && config.active) {
                        Log.d("M8MMARegisterManager", "onMMAServiceData RegisterConfig: " + config.toString());
                        ConnectCallback callback = config.callback;
                        if (callback != null) {
                            BluetoothDeviceInfo deviceInfo = ((ConnectManager) callback.engineHolder).engine.connectedDevices.find(btDevice);
                            MmaManager mmaManager = deviceInfo.mmaManager;
                            if (mmaManager != null) {
                                ((CheckedChangeListener) mmaManager.payload).handleData(deviceInfo, data);
                            }
                        }
                    }
                }
            } else {
                RegisterConfig config = findConfig(serviceRoleType, btDevice);
                if (config != null) {
                    Log.d("M8MMARegisterManager", "onMMAServiceData RegisterConfig: " + config.toString());
                    ConnectCallback callback = config.callback;
                    if (callback != null) {
                        BluetoothDeviceInfo info = ((ConnectManager) callback.engineHolder).engine.connectedDevices.find(btDevice);
                        MmaManager mmaManager = info.mmaManager;
                        if (mmaManager != null) {
                            ((CheckedChangeListener) mmaManager.payload).handleData(info, data);
                        }
                    }
                } else {
                    Log.w("M8MMARegisterManager", "onMMAServiceData RegisterConfig: null");
                    BluetoothEngineImpl engine = (BluetoothEngineImpl) this.mmaService;
                    BluetoothDeviceInfo info2 = engine.connectedDevices.find(btDevice);
                    if (info2 != null && info2.authCmd && info2.authStage != 3) {
                        ((CheckedChangeListener) info2.mmaManager.payload).handleData(info2, data);
                    }
                }
            }
        } catch (Exception e) {
            Log.e("M8MMARegisterManager", "onMMAServiceData RemoteException: " + e.toString());
        }
    }

    /**
     * Every config for the address receives the status, whatever its role or active flag.
     */
    public final void onServiceStatus(int status, BluetoothDevice device) {
        if (device == null) return;
        try {
            Log.d("M8MMARegisterManager", "onMMAServiceStatus: device=" + device.toString() + " state=" + status);
            for (RegisterConfig config : (CopyOnWriteArrayList<RegisterConfig>) registeredConfigs) {
                Log.d("M8MMARegisterManager", "onMMAServiceStatus: config=" + config);
                if (config.device.getAddress().equals(device.getAddress())) {
                    ConnectCallback callback = config.callback;
                    if (callback != null) callback.onStatusChanged(status, device);
                }
            }
        } catch (Exception e) {
            Log.e("M8MMARegisterManager", "onMMAServiceStatus RemoteException: " + e.toString());
        }
    }

    /**
     * Only role 1 registrations are handled. The config is marked inactive before anything else,
     * so role 7 data stops reaching it, and it stays in the list until after the status 0
     * notification so its own callback still receives that notification.
     */
    public final void unregister(BluetoothDevice device) {
        RegisterConfig config = findConfig(1, device);
        if (config == null) {
            Log.e("M8MMARegisterManager", "Unregistered device, pls register first!");
            return;
        }
        config.active = false;
        BluetoothDeviceExt ext = new BluetoothDeviceExt(device);
        BluetoothEngineImpl engine = (BluetoothEngineImpl) this.mmaService;
        engine.refreshDeviceStatus(ext);
        onServiceStatus(0, device);
        RegisterConfig stored = findConfig(1, device);
        if (stored != null) {
            registeredConfigs.remove(stored);
        }
    }

    /**
     * Replaces any earlier role 1 config for the device. The no-argument constructor leaves active
     * false, so role 7 data in onServiceData skips this config.
     */
    public final void register(BluetoothDevice device, int vendorId, int pid, ConnectCallback connectCallback) {
        RegisterConfig config = new RegisterConfig();
        config.device = device;
        config.vendorId = vendorId;
        config.productId = pid;
        config.serviceRoleType = 1;
        config.callback = connectCallback;
        RegisterConfig existing = findConfig(config.serviceRoleType, device);
        if (existing != null) {
            registeredConfigs.remove(existing);
        }
        registeredConfigs.add(config);
        BluetoothEngineImpl engine = (BluetoothEngineImpl) this.mmaService;
        List<BluetoothDeviceExt> connectedDevices = (ArrayList<BluetoothDeviceExt>) engine.getConnectedDevices();
        boolean connected = false;
        Iterator<BluetoothDeviceExt> iterator = connectedDevices.iterator();
        while (iterator.hasNext()) {
            if (iterator.next().getAddress().equals(device.getAddress())) {
                connected = true;
                break;
            }
        }
        // When the device is not among the engine's connected devices, it is connected with the
        // stored channel priority, and SPP is connected directly when currentOpType is 3 and the
        // channel is not 0.
        if (!connected) {
            BluetoothDeviceExt ext = new BluetoothDeviceExt(device);
            ext.channelType = MmaManager.getInstance((Context) this.context).getBluetoothPriority();
            if (ext.currentOpType == 3 && ext.channelType != 0) {
                ext.directlyConnectSpp = true;
            }
            engine.connect(ext);
            return;
        }
        // Already connected: status 2 is reported straight to the new config's callback instead of
        // connecting again.
        Log.w("M8MMARegisterManager", "registerMMAService spp is already connected!");
        try {
            Log.d("M8MMARegisterManager", "onMMAServiceStatus: device=" + device + " state=2 target=1");
            RegisterConfig config2 = findConfig(1, device);
            if (config2 != null) {
                Log.d("M8MMARegisterManager", "onMMAServiceStatus RegisterConfig: " + config2.toString());
                ConnectCallback callback = config2.callback;
                if (callback != null) callback.onStatusChanged(2, device);
            } else {
                Log.w("M8MMARegisterManager", "onMMAServiceData RegisterConfig: null");
            }
        } catch (Exception e) {
            Log.e("M8MMARegisterManager", "onMMAServiceStatus RemoteException: " + e.toString());
        }
    }
}
