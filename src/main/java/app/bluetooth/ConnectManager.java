/*
 * Connects headset devices through an engine taken from the default MmaRegisterManager, and looks
 * up device records by Bluetooth address. The constructor calls initEngine, which stores the
 * engine, attaches engineListener to it and builds serviceCallback. connectDevice then passes a
 * device and two ints to register with that callback, retrying initEngine first when the engine is
 * missing. Lookups scan either the engine's connected devices or the devices vector, matching
 * addresses without regard to case. destroy unregisters the cached devices, detaches the listener
 * and clears engine so that a later initEngine can attach again.
 */
package app.bluetooth;

import app.ble.callback.BluetoothEngineImpl;
import app.connect.ConnectCallback;
import app.headset.FragmentCommandSender;
import app.headset.mma.MmaRegisterManager;
import bluetooth.BluetoothDeviceExt;

import android.bluetooth.BluetoothDevice;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Vector;

public final class ConnectManager {
    /**
     * Shared cache of device records. Each method here locks on this vector before iterating it,
     * because Vector's own per-call locking does not cover a whole iteration.
     */
    public final Vector devices = new Vector();
    public BluetoothEngineImpl engine;
    public final BluetoothCallbackAdapter engineListener;
    public final FragmentCommandSender mmaManager;
    /**
     * Stays null until initEngine obtains an engine, and connectDevice passes it to register as it
     * is.
     */
    public ConnectCallback serviceCallback;

    public ConnectManager(FragmentCommandSender dispatchHelper) {
        this.serviceCallback = null;
        // The listener is built before initEngine runs, so it already exists when addListener is
        // called on the engine.
        this.engineListener = new BluetoothCallbackAdapter(0, this);
        this.mmaManager = dispatchHelper;
        initEngine();
    }

    /**
     * Searches the engine's current connected list, not the cache. Returns null for a null device,
     * a null engine or no address match, and skips null entries.
     */
    public final BluetoothDeviceExt findEngineDevice(BluetoothDevice bluetoothDevice) {
        if (bluetoothDevice != null) {
            BluetoothEngineImpl bluetoothEngineImpl = this.engine;
            if (bluetoothEngineImpl != null) {
                for (BluetoothDeviceExt bluetoothDeviceExt : (ArrayList<BluetoothDeviceExt>) bluetoothEngineImpl.getConnectedDevices()) {
                    if (bluetoothDeviceExt != null && bluetoothDeviceExt.getAddress().equalsIgnoreCase(bluetoothDevice.getAddress())) {
                        return bluetoothDeviceExt;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Returns the first cached record whose address equals the device's, ignoring case. A null
     * device or an empty cache logs the device and the cache and returns null. A miss in a
     * non-empty cache returns null without logging.
     */
    public final BluetoothDeviceExt findCachedDevice(BluetoothDevice bluetoothDevice) {
        Vector vector = this.devices;
        synchronized (vector) {
            if (bluetoothDevice != null) {
                if (vector != null && vector.size() != 0) {
                    Iterator vector2 = this.devices.iterator();
                    while (true) {
                        if (!vector2.hasNext()) {
                            return null;
                        }
                        BluetoothDeviceExt bluetoothDeviceExt = (BluetoothDeviceExt) vector2.next();
                        if (bluetoothDeviceExt != null && bluetoothDevice.getAddress().equalsIgnoreCase(bluetoothDeviceExt.getAddress())) {
                            return bluetoothDeviceExt;
                        }
                    }
                }
            }
            Log.e("M8ConnectManager", bluetoothDevice + " " + this.devices);
            return null;
        }
    }

    /**
     * Same scan as findCachedDevice but keyed by an address string. A null or empty string is
     * logged and treated as a miss.
     */
    public final BluetoothDeviceExt findCachedDeviceByAddress(String str) {
        Vector vector = this.devices;
        synchronized (vector) {
            if (!TextUtils.isEmpty(str) && vector != null && vector.size() != 0) {
                Iterator vector2 = this.devices.iterator();
                while (true) {
                    if (!vector2.hasNext()) {
                        return null;
                    }
                    BluetoothDeviceExt bluetoothDeviceExt = (BluetoothDeviceExt) vector2.next();
                    if (bluetoothDeviceExt != null && str.equalsIgnoreCase(bluetoothDeviceExt.getAddress())) {
                        return bluetoothDeviceExt;
                    }
                }
            }
            Log.e("M8ConnectManager", str + " " + this.devices);
            return null;
        }
    }

    /**
     * Once engine is set this only logs, so repeat calls keep the first listener registration and
     * serviceCallback. If the default manager is null, or its mmaService is null, engine stays
     * null and only a log follows, so a later call can try again.
     */
    public final void initEngine() {
        if (this.engine == null) {
            MmaRegisterManager mmaRegisterManager = MmaRegisterManager.getDefault();
            if (mmaRegisterManager != null) {
                BluetoothEngineImpl bluetoothEngineImpl = (BluetoothEngineImpl) mmaRegisterManager.mmaService;
                this.engine = bluetoothEngineImpl;
                if (bluetoothEngineImpl == null) {
                    Log.e("M8ConnectManager", "get mEngineImpl failed");
                    return;
                } else {
                    bluetoothEngineImpl.addListener(this.engineListener);
                    this.serviceCallback = new ConnectCallback(this, mmaRegisterManager);
                    return;
                }
            }
            Log.e("M8ConnectManager", "error to get mEngineImpl");
            return;
        }
        Log.d("M8ConnectManager", "connect manager has been inited");
    }

    public final void destroy() {
        try {
            if (this.engine != null) {
                Vector vector = this.devices;
                synchronized (vector) {
                    if (vector != null) {
                        if (vector.size() != 0) {
                            Iterator vector2 = this.devices.iterator();
                            while (vector2.hasNext()) {
                                BluetoothDeviceExt bluetoothDeviceExt = (BluetoothDeviceExt) vector2.next();
                                // The EDR device is preferred. The BLE device is used only when no
                                // EDR device is recorded, and records with neither are skipped.
                                BluetoothDevice bluetoothDevice = bluetoothDeviceExt.edrDevice;
                                if (bluetoothDevice == null) {
                                    bluetoothDevice = bluetoothDeviceExt.bleDevice;
                                }
                                if (bluetoothDevice != null) {
                                    try {
                                        MmaRegisterManager.getDefault().unregister(bluetoothDevice);
                                    } catch (Exception e) {
                                        Log.e("M8ConnectManager", "unregister failed " + bluetoothDevice);
                                    }
                                }
                            }
                        }
                    }
                }
                // Runs only if the loop finished without an exception. Anything thrown outside the
                // per-device try goes to the outer catch and leaves the listener attached and
                // engine set.
                this.engine.removeListener(this.engineListener);
                this.engine = null;
            }
        } catch (Exception e) {
            Log.e("M8ConnectManager", "onDestroy(), is failed !");
        }
    }

    /**
     * The two ints are passed unchanged to register after the device; for example,
     * connectDevice(a, b, d) calls register(d, a, b, serviceCallback).
     */
    public final void connectDevice(int i, int i2, BluetoothDevice bluetoothDevice) {
        if (this.engine == null || bluetoothDevice == null) {
            // This retries engine setup first so that serviceCallback may be set before register
            // runs. Register is called only when the engine and the device are then available.
            initEngine();
            Log.d("M8ConnectManager", "error " + this.engine + " " + bluetoothDevice);
            if (this.engine != null && bluetoothDevice != null) {
                MmaRegisterManager.getDefault().register(bluetoothDevice, i, i2, this.serviceCallback);
            }
            return;
        }
        MmaRegisterManager.getDefault().register(bluetoothDevice, i, i2, this.serviceCallback);
        Log.d("M8ConnectManager", " start to register the mma service ");
    }
}
