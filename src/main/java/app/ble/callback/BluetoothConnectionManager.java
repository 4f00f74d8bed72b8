/*
 * Keeps the Bluetooth adapter, the listener list and the pending connect-timeout task, and turns
 * device events into Runnables posted on a handler bound to the main looper. As a result, listener
 * callbacks run on the main thread whatever thread reports the event. The constructor stores the
 * context and that handler in static fields of Checks, which the notify methods and the task
 * classes read. The manager therefore has to be built before any notify call. ConnectionStateTask,
 * ConnectCallbackTask and ListenerNotifierTask read listeners, host and connectTimeoutTask back
 * from this object. It also derives and caches a four-byte phone virtual address.
 */
package app.ble.callback;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;

import app.dispatch.TaskRunnable;
import app.dispatch2.HeadsetEventReceiver;
import app.util.FragmentViewUtils;
import bluetooth.BluetoothDeviceExt;
import common.Checks;
import ble.HexUtil;
import protocol.BaseError;

import java.util.Objects;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.concurrent.CopyOnWriteArrayList;

public final class BluetoothConnectionManager {
    /**
     * Engine used by the tasks for its options, connectedDevices and profileManager, and here for
     * the fallback virtual address.
     */
    public final BluetoothEngineImpl host;
    public BluetoothAdapter adapter;
    /**
     * Pending timeout posted on the main handler; ConnectionStateTask removes it and sets this to
     * null when a matching device reports any status other than 1.
     */
    public ConnectCallbackTask connectTimeoutTask;
    /**
     * May be null, and every task checks for null before iterating. CopyOnWriteArrayList iterators
     * walk a snapshot, so listeners added or removed during a callback do not change the current
     * round.
     */
    public CopyOnWriteArrayList listeners;
    public boolean hasLeFeature;
    public HeadsetEventReceiver receiver;
    /**
     * Cache filled by getPhoneVirtualAddress; once it holds four bytes, later calls return it
     * without looking up the MAC again.
     */
    public byte[] virtualAddress;


    static {
        // A failed native load is only logged, so the class still initializes.
        try {
            System.loadLibrary("xm_bluetooth");
        } catch (UnsatisfiedLinkError e) {
            Checks.logMessage("M8BluetoothConnectionManager", "error " + e);
        }

    }


    public BluetoothConnectionManager(Context context, BluetoothEngineImpl host) {
        this.hasLeFeature = false;
        this.virtualAddress = null;
        // Runs before the static fields are assigned, so a null context throws
        // NullPointerException without changing shared state.
        Objects.requireNonNull(context);
        Checks.appContext = context;
        // Every notify method posts to this handler, so callbacks run on the main thread.
        Checks.mainHandler = new Handler(Checks.appContext.getMainLooper());
        this.adapter = BluetoothAdapter.getDefaultAdapter();
        // A missing adapter is only logged; getRemoteDevice and isBluetoothEnabled ask for the
        // default adapter again.
        if (this.adapter == null) {
            Checks.logMessage("M8BluetoothConnectionManager", "this device is not supported bluetooth.");
        }

        this.host = host;
        this.hasLeFeature = context.getPackageManager().hasSystemFeature("android.hardware.bluetooth_le");


    }

    /**
     * Compares the MAC strings; if either side is null the result is false, so two null devices
     * never match.
     */
    public static boolean sameAddress(BluetoothDevice first, BluetoothDevice second) {
        return first != null && second != null && first.getAddress().equals(second.getAddress());
    }

    // The virtual address is four bytes of the phone's Bluetooth MAC address, or a fallback from the engine.
    public final byte[] getPhoneVirtualAddress() {
        // This check comes before the cache, so without an application context the result is null
        // even when an address is cached.
        if (Checks.appContext == null) {
            Checks.log(5, "M8BluetoothConnectionManager", "main context is null. error");
            return null;
        } else {
            String text;
            byte[] fallback;
            if (this.virtualAddress != null && this.virtualAddress.length == 4) {
                text = HexUtil.toHexString(this.virtualAddress.length, this.virtualAddress);
                Checks.log(4, "M8BluetoothConnectionManager", "-getPhoneVirtualAddress- mVirtualAddr : " + text);
                return this.virtualAddress;
            } else {
                String address = "";
                BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                if (bluetoothAdapter != null) {
                    if (Build.VERSION.SDK_INT >= 23) {
                        try {
                            // On API 23 and later, the adapter's private mService field is read by
                            // reflection and its getAddress method is invoked; any exception is
                            // logged and leaves the address empty, which leads to the fallback
                            // below.
                            Field mService = bluetoothAdapter.getClass().getDeclaredField("mService");
                            mService.setAccessible(true);
                            Object iBluetoothManager = mService.get(bluetoothAdapter);
                            if (iBluetoothManager != null) {
                                Method getAddress = iBluetoothManager.getClass().getMethod("getAddress");
                                address = (String) getAddress.invoke(iBluetoothManager);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Checks.logException("M8BluetoothConnectionManager", "getAddress", e);
                        }
                    } else {
                        address = bluetoothAdapter.getAddress();
                    }
                }

                Checks.log(4, "M8BluetoothConnectionManager", "-getBluetoothMacAddress- bluetoothMacAddress : " + address);
                // An empty address, or the fixed 02:00:00:00:00:00, is not used.
                if (!TextUtils.isEmpty(address) && !address.equals("02:00:00:00:00:00")) {
                    byte[] edrMacAddr = HexUtil.parseMacAddress(address);
                    if (edrMacAddr != null && edrMacAddr.length >= 6) {
                        this.virtualAddress = new byte[4];
                        // Keeps bytes 2 to 5 of the six-byte MAC; for example AA:BB:CC:DD:EE:FF
                        // gives CC DD EE FF.
                        System.arraycopy(edrMacAddr, 2, this.virtualAddress, 0, 4);
                        text = FragmentViewUtils.newBuilderWithStrings("-getPhoneVirtualAddress- get edr mac addr : ", address, "virtual Addr: ").toString();
                        String virtualHex = HexUtil.toHexString(this.virtualAddress.length, this.virtualAddress);
                        Checks.log(4, "M8BluetoothConnectionManager", text + virtualHex);
                    }
                }

                // Fallback: the first four bytes of the engine's default address, which must hold
                // at least four bytes or arraycopy throws. It is cached like a real address, so
                // the MAC lookup is not retried.
                if (this.virtualAddress == null || this.virtualAddress.length != 4) {
                    this.virtualAddress = new byte[4];
                    fallback = this.host.options.getDefaultAddress();
                    System.arraycopy(fallback, 0, this.virtualAddress, 0, 4);
                }

                text = HexUtil.toHexString(this.virtualAddress.length, this.virtualAddress);
                Checks.log(4, "M8BluetoothConnectionManager", "-getCachePhoneVirtualAddress- mVirtualAddr : " + text);
                return this.virtualAddress;
            }
        }
    }

    /**
     * Returns null for an empty address, for no adapter, or when the adapter rejects the address
     * (for example because its format is invalid).
     */
    public final BluetoothDevice getRemoteDevice(String address) {
        if (TextUtils.isEmpty(address)) {
            return null;
        } else {
            if (this.adapter == null) {
                this.adapter = BluetoothAdapter.getDefaultAdapter();
            }

            if (this.adapter == null) {
                return null;
            } else {
                try {
                    BluetoothDevice device = this.adapter.getRemoteDevice(address);
                    return device;
                } catch (Exception e) {
                    e.printStackTrace();
                    Checks.logException("M8BluetoothConnectionManager", "getRemoteDevice Exception " + e.getMessage() + "\n targetAddress:" + address, e);
                    return null;
                }
            }
        }
    }

    public final boolean isBluetoothEnabled() {
        if (this.adapter == null) {
            this.adapter = BluetoothAdapter.getDefaultAdapter();
        }

        if (this.adapter == null) {
            Checks.logMessage("M8BluetoothConnectionManager", "this device is not supported bluetooth.");
        }

        // False when there is no application context, no adapter, or the adapter is off.
        return Checks.appContext == null ? false : this.adapter != null && this.adapter.isEnabled();
    }

    public void notifyConnectionStatus(BluetoothDeviceExt device, int status) {
        Checks.logMessage("M8BluetoothConnectionManager", "onConnection Find device :" + device + "status:" + status);
        // Kind 6 runs the full connection path: it updates channel state, cancels a matching
        // timeout and calls onConnection.
        Checks.mainHandler.post(new ConnectionStateTask(status, device, this));
    }

    public void notifyEnabledChanged(boolean enabled, boolean paired) {
        // Kind 0 delivers both flags through onDiscoveryStatus.
        Checks.mainHandler.post(new ListenerNotifierTask(this, enabled, paired, 0));
    }

    @Override
    public final void finalize() throws Throwable {
        // The receiver is unregistered only when the object is garbage collected, and the static
        // application context is used for that.
        if (this.receiver != null) {
            Checks.appContext.unregisterReceiver(this.receiver);
            this.receiver = null;
        }
        super.finalize();
    }

    public void notifyDeviceAction(BluetoothDeviceExt device, BaseError error) {
        // Posted like the other notify methods, so it runs on the main thread after the current
        // message.
        Checks.mainHandler.post(new TaskRunnable(this, device, error, 10));
    }

    public void setDeviceState(BluetoothDeviceExt bluetoothDeviceExt, int newState) {
        // powerMode is set on the caller's thread before posting, so listeners see the new value
        // in onPowerMode.
        bluetoothDeviceExt.powerMode = newState;
        Checks.mainHandler.post(new ConnectionStateTask(this, bluetoothDeviceExt, newState, 1));
    }

    /**
     * A device that reported no classic (EDR) address: a single BLE module, whose data channel
     * stays BLE.
     */
    public void registerBleOnlyDevice(BluetoothDeviceExt device, int moduleType) {
        Checks.log(4, "M8BluetoothBase", "register ble only device : " + device + ", module type : " + moduleType);
        // With edrDevice null, sameAddress on the classic device is always false, so a connect
        // timeout for this device can only be matched through bleDevice.
        device.edrDevice = null;
        device.channelType = 0;
    }

    public void notifyDeviceUpdate(BluetoothDeviceExt device, int value) {
        // Kind 2 makes listeners receive onSppStatus with this device and value.
        Checks.mainHandler.post(new ConnectionStateTask(this, device, value, 2));
    }
}
