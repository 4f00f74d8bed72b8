/*
 * Runs as an Android service that publishes itself in a static instance from onCreate until
 * onDestroy, and keeps an A2DP profile proxy plus A2DP connection and codec state. onCreate either
 * starts the headset service or replays its known A2DP devices to it, then registers two receivers
 * that onDestroy unregisters. onStartCommand requests the proxy asynchronously; the listener
 * stores or closes it under the shared lock and checks the static instance so a proxy that arrives
 * after teardown is closed. The codec receiver's broadcast path reports an hd-audio value of 1, 0
 * or -1 as JSON under a custom action. registerDevice and unregisterDevice manage RegisterConfig
 * entries in MmaRegisterManager and either report an existing connection to callbacks or start one
 * through the engine.
 */
package com.xiaomi.bluetooth.mma;

import android.app.Service;
import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothCodecConfig;
import android.bluetooth.BluetoothCodecStatus;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import bz.zaa.mibudsm8.MiBudsApp;

import app.ble.callback.BluetoothEngineImpl;
import app.connect.ConnectCallback;
import app.dispatch2.ErrorLogger;
import app.headset.mma.MmaManager;
import app.headset.mma.MmaRegisterManager;
import app.headset.mma.RegisterConfig;
import bluetooth.BluetoothDeviceExt;
import flags.AppFlags;

import com.android.bluetooth.ble.app.headset.BluetoothHeadsetService;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.json.JSONObject;


/**
 * Bound and started service that tracks A2DP state, holds the A2DP profile proxy, and adds or
 * removes device registrations in MmaRegisterManager. The static instance is valid only from
 * onCreate until onDestroy.
 */
public class MiuiMMAService extends Service {
    private static final String TAG = "MiuiMMAService";
    /**
     * Written only under the class monitor in onCreate and onDestroy, and read under it by the
     * proxy listener and getMMAService.
     */
    public static MiuiMMAService instance;
    /**
     * Read once in onCreate: when null the headset service is started if AppFlags is enabled,
     * otherwise its A2DP devices are replayed to its handler.
     */
    public static BluetoothHeadsetService headsetService;
    public MmaRegisterManager registerManager;
    public LocalBinder binder;
    public int hdState = 0;
    public int a2dpState = BluetoothProfile.STATE_DISCONNECTED;
    public BluetoothA2dp a2dpProxy = null;
    /**
     * Held by both profile listener callbacks while they read and replace a2dpProxy.
     */
    public final Object lock = new Object();

    public final BroadcastReceiver a2dpConnectionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "mA2DPConnectionReceiver.onReceive intent=" + intent);

            if ("android.bluetooth.a2dp.profile.action.CONNECTION_STATE_CHANGED".equals(intent.getAction())) {
                BluetoothDevice bluetoothDevice = intent.getParcelableExtra("android.bluetooth.device.extra.DEVICE");
                // Stored even when the device extra is missing; a missing state extra counts as
                // disconnected. The codec receiver reads this value to skip the CONNECTING state.
                a2dpState = intent.getIntExtra("android.bluetooth.profile.extra.STATE", BluetoothProfile.STATE_DISCONNECTED);
                Log.d(TAG, "current state: " + a2dpState + " " + bluetoothDevice);

                if (bluetoothDevice!= null) {
                    if (a2dpState == BluetoothProfile.STATE_CONNECTED && bluetoothDevice.equals(null)) {
                        hdState = 1;
                    } else if (a2dpState == BluetoothProfile.STATE_DISCONNECTED && bluetoothDevice.equals(null)) {
                        hdState = 0;

                    }
                }
            }
        }
    };

    public final BroadcastReceiver codecConfigReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "mBluetoothA2dpReceiver.onReceive intent=" + intent);

            if ("android.bluetooth.a2dp.profile.action.CODEC_CONFIG_CHANGED".equals(intent.getAction())) {
                BluetoothCodecStatus bluetoothCodecStatus = intent.getParcelableExtra("android.bluetooth.extra.CODEC_STATUS");
                BluetoothDevice bluetoothDevice = intent.getParcelableExtra("android.bluetooth.device.extra.DEVICE");

                // Both the codec status and the device extra must be present, or the intent is
                // ignored.
                if (bluetoothCodecStatus != null && bluetoothDevice != null) {
                    MiuiMMAService service = MiuiMMAService.this;
                    Objects.requireNonNull(service);

                    if (bluetoothDevice.equals(null)) {
                        Log.d(TAG, "state: " + service.a2dpState + " " + service.hdState);

                        // No report is built while A2DP is still connecting, so codec changes
                        // during connection setup produce no broadcast.
                        if (service.a2dpState != BluetoothProfile.STATE_CONNECTING) {
                            try {
                                JSONObject jSONObject = new JSONObject();
                                Objects.requireNonNull(service);
                                jSONObject.put("key", null);
                                BluetoothCodecConfig codecConfig = bluetoothCodecStatus.getCodecConfig();
                                Log.d(TAG, "current " + codecConfig.toString());
                                // The value comes from two checks. If the current config has type
                                // 5 and bit 8 of its sample rate set, it is 1. Otherwise it is 0
                                // if any selectable capability passes the same test, and -1 if
                                // none does. Example: current type 2, selectable list holding type
                                // 5 with rate 0x18 gives 0.
                                if (codecConfig.getCodecType() == 5 && (codecConfig.getSampleRate() & 8) != 0) {
                                    jSONObject.put("hdAudioValue", 1);
                                } else if (selectHdCodec(service, bluetoothCodecStatus) != null) {
                                    jSONObject.put("hdAudioValue", 0);
                                } else {
                                    jSONObject.put("hdAudioValue", -1);
                                }

                                Objects.requireNonNull(service);
                                String jSONObjectt = jSONObject.toString();
                                Objects.requireNonNull(service);
                                Log.d("MiuiMMAService", " " + jSONObjectt + " " + null);
                                // The outgoing intent carries the same device, the key "hd_audio"
                                // and the JSON text, for example {"hdAudioValue":1}.
                                Intent intent1 = new Intent("com.xiaomi.bluetooth.mma.CODEC_CONFIG_CHANGED");
                                intent1.putExtra("android.bluetooth.device.extra.DEVICE", bluetoothDevice);
                                intent1.putExtra("key", "hd_audio");
                                intent1.putExtra("json", jSONObject.toString());
                                service.sendBroadcast(intent1);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        }
    };

    public BluetoothProfile.ServiceListener profileListener = new BluetoothProfile.ServiceListener() {
        @Override
        public void onServiceConnected(int i, BluetoothProfile bluetoothProfile) {
            Log.d(TAG, "onA2dpServiceConnected()");
            synchronized (MiuiMMAService.this.lock) {
                BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
                boolean destroyed;
                // The instance check runs under the same class monitor that onCreate and onDestroy
                // use, so it sees the latest published instance.
                synchronized (MiuiMMAService.class) {
                    destroyed = MiuiMMAService.instance != MiuiMMAService.this;
                }
                // A different proxy held from an earlier request is closed first, so at most one
                // A2DP proxy stays open through this listener.
                if (adapter != null && a2dpProxy != null && a2dpProxy != bluetoothProfile) {
                    adapter.closeProfileProxy(BluetoothProfile.A2DP, a2dpProxy);
                }
                // A callback that arrives after onDestroy, or for a replaced instance, closes the
                // new proxy at once instead of keeping it.
                if (destroyed) {
                    if (adapter != null) {
                        adapter.closeProfileProxy(BluetoothProfile.A2DP, bluetoothProfile);
                    }
                    a2dpProxy = null;
                } else {
                    a2dpProxy = (BluetoothA2dp) bluetoothProfile;
                }
            }
        }

        @Override
        public void onServiceDisconnected(int i) {
            Log.d(TAG, "onA2dpServiceDisconnected()");
            synchronized (MiuiMMAService.this.lock) {
                MiuiMMAService service = MiuiMMAService.this;
                Objects.requireNonNull(service);
                BluetoothAdapter myadapter = BluetoothAdapter.getDefaultAdapter();
                // Closing and clearing both need an adapter; with none, the stale proxy reference
                // is kept.
                if (myadapter != null) {
                    BluetoothA2dp myproxy = service.a2dpProxy;
                    if (myproxy != null) {
                        myadapter.closeProfileProxy(BluetoothProfile.A2DP, myproxy);
                        service.a2dpProxy = null;
                    }
                }
            }
        }
    };

    /**
     * Scans the selectable capabilities in order and returns the first with codec type 5 and
     * sample-rate bit 8 set, or null when the list is null or nothing matches. Example: [type 0,
     * type 5 rate 0x4, type 5 rate 0x8] returns the third entry.
     */
    public static BluetoothCodecConfig selectHdCodec(MiuiMMAService service, BluetoothCodecStatus bluetoothCodecStatus) {
        Objects.requireNonNull(service);
        List<BluetoothCodecConfig> codecsSelectableCapabilities = bluetoothCodecStatus.getCodecsSelectableCapabilities();
        if (codecsSelectableCapabilities != null) {
            for (BluetoothCodecConfig bluetoothCodecConfig : codecsSelectableCapabilities) {
                Log.d(TAG, "Selectable" + bluetoothCodecConfig.toString());
                if (bluetoothCodecConfig.getCodecType() == 5 && (bluetoothCodecConfig.getSampleRate() & 8) != 0) {
                    return bluetoothCodecConfig;
                }
            }
            return null;
        }
        return null;
    }

    /**
     * Carries no methods; onBind hands it out so local clients can bind.
     */
    public class LocalBinder extends Binder {
    }

    /**
     * Stores the new config, then checks whether the engine already lists the device as connected.
     * If it does, state 2 is reported at once to the matching callbacks; if not, a connection is
     * started through the engine, with no callback from this method.
     */
    public void registerDevice(BluetoothDevice bluetoothDevice, int connectType, int deviceType, int registerType, ConnectCallback callback) {
        MmaRegisterManager manager = this.registerManager;
        RegisterConfig config = new RegisterConfig(bluetoothDevice, connectType, deviceType, registerType, callback);
        // Any config already stored for this type and device is removed before the new one is
        // added, so the new callback takes its place.
        RegisterConfig oldConfig = manager.findConfig(registerType, bluetoothDevice);
        if (oldConfig != null) {
            manager.registeredConfigs.remove(oldConfig);
        }
        manager.registeredConfigs.add(config);
        boolean connected = false;
        // Connection is decided by comparing address strings against the engine's connected-device
        // list.
        for (BluetoothDeviceExt connection : (ArrayList<BluetoothDeviceExt>) ((BluetoothEngineImpl) manager.mmaService).getConnectedDevices()) {
            if (connection.getAddress().equals(bluetoothDevice.getAddress())) {
                connected = true;
                break;
            }
        }
        if (connected) {
            Log.w("MiuiMMARegisterManager", "registerMMAService spp is already connected!");
            if (bluetoothDevice != null) {
                try {
                    Log.d("MiuiMMARegisterManager",
                            "onMMAServiceStatus: device=" + bluetoothDevice.toString() + " state=2 target=" + registerType);
                    // Type 7 fans out to every active config with this address, whatever its
                    // register type; other types notify only the config stored for that exact
                    // type.
                    if (registerType == 7) {
                        for (RegisterConfig registeredConfig : (List<RegisterConfig>) manager.registeredConfigs) {
                            Log.d("MiuiMMARegisterManager", "onMMAServiceStatus: config=" + registeredConfig);
                            if (registeredConfig.device.getAddress().equals(bluetoothDevice.getAddress()) && registeredConfig.active) {
                                ConnectCallback registeredCallback = registeredConfig.callback;
                                if (registeredCallback != null) {
                                    registeredCallback.onStatusChanged(2, bluetoothDevice);
                                }
                            }
                        }
                    } else {
                        RegisterConfig targetConfig = manager.findConfig(registerType, bluetoothDevice);
                        if (targetConfig != null) {
                            Log.d("MiuiMMARegisterManager", "onMMAServiceStatus RegisterConfig: " + targetConfig.toString());
                            ConnectCallback targetCallback = targetConfig.callback;
                            if (targetCallback != null) {
                                targetCallback.onStatusChanged(2, bluetoothDevice);
                            }
                        } else {
                            Log.w("MiuiMMARegisterManager", "onMMAServiceData RegisterConfig: null");
                        }
                    }
                } catch (Exception e) {
                    Log.e("MiuiMMARegisterManager", "onMMAServiceStatus RemoteException: " + e.toString());
                }
            }
        } else {
            BluetoothDeviceExt connection = new BluetoothDeviceExt(bluetoothDevice);
            // The preferred channel is recorded on every new connection. directlyConnectSpp is set
            // only when the op type is 3 and the channel is non-zero.
            int mode = connection.channelType = MmaManager.getInstance((Context) manager.context).getBluetoothPriority();
            if (connection.currentOpType == 3 && mode != 0) {
                connection.directlyConnectSpp = true;
            }
            ((BluetoothEngineImpl) manager.mmaService).connect(connection);
        }
    }

    /**
     * Returns false if the device was never registered for this type. Without disconnect, the
     * config stays stored with active=false, so a later registerDevice replaces it.
     */
    public boolean unregisterDevice(BluetoothDevice bluetoothDevice, int registerType, boolean disconnect) {
        MmaRegisterManager manager = this.registerManager;
        RegisterConfig config = manager.findConfig(registerType, bluetoothDevice);
        boolean unregistered = false;
        if (config == null) {
            Log.e("MiuiMMARegisterManager", "Unregistered device, pls register first!");
        } else {
            // Marked inactive before anything else, so registerDevice's type-7 fan-out no longer
            // reports to this config.
            config.active = false;
            // With disconnect, the engine refreshes the device status, the manager gets status 0
            // and the config is removed from the stored list.
            if (disconnect) {
                ((BluetoothEngineImpl) manager.mmaService).refreshDeviceStatus(new BluetoothDeviceExt(bluetoothDevice));
                manager.onServiceStatus(0, bluetoothDevice);
                RegisterConfig storedConfig = manager.findConfig(registerType, bluetoothDevice);
                if (storedConfig != null) {
                    manager.registeredConfigs.remove(storedConfig);
                }
            }
            // True whenever a config was found, with or without disconnect.
            unregistered = true;
        }
        return unregistered;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG, "onCreate");
        // Called for its effect; the returned manager is not kept.
        MmaManager.getInstance(this);
        this.binder = new LocalBinder();
        this.registerManager = MmaRegisterManager.getInstance(this.getApplicationContext());
        // Publishing the instance here lets getMMAService return it and lets the proxy listener
        // accept proxies.
        synchronized (MiuiMMAService.class) {
            Log.d(TAG, "setNearbyService() - trying to set service to " + this);
            MiuiMMAService.instance = this;
        }
        BluetoothHeadsetService headsetService = MiuiMMAService.headsetService;
        if (headsetService == null) {
            if (AppFlags.isEnabled()) {
                instance.startService(new Intent(instance, BluetoothHeadsetService.class));
            }
        } else {
            try {
                // Each A2DP device key is posted as message 103 with both args 65535, then message
                // 127 is posted once. A failure goes to ErrorLogger so that onCreate still
                // registers the receivers.
                for (BluetoothDevice device : (java.util.Set<BluetoothDevice>) headsetService.a2dpDevices.keySet()) {
                    Handler handler = headsetService.btHandler;
                    handler.sendMessage(handler.obtainMessage(103, 65535, 65535, device));
                }
                Handler handler = headsetService.btHandler;
                handler.sendMessage(handler.obtainMessage(127));
            } catch (Exception e) {
                ErrorLogger.logError("error ", e, "BluetoothHeadsetService");
            }
        }

        // The receivers are registered last; onDestroy unregisters both.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.bluetooth.a2dp.profile.action.CODEC_CONFIG_CHANGED");
        this.registerReceiver(this.codecConfigReceiver, intentFilter);
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.bluetooth.a2dp.profile.action.CONNECTION_STATE_CHANGED");
        this.registerReceiver(this.a2dpConnectionReceiver, filter);
    }

    @Override
    public void onDestroy() {
        Log.e(TAG, "onDestroy");
        // The proxy is closed here without holding the lock; a late listener callback then sees
        // the cleared instance and closes its own proxy.
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter != null) {
            if (a2dpProxy != null) {
                adapter.closeProfileProxy(BluetoothProfile.A2DP, a2dpProxy);
                a2dpProxy = null;
            }
        }
        BroadcastReceiver codeReceiver = this.codecConfigReceiver;
        if (codeReceiver != null) {
            this.unregisterReceiver(this.codecConfigReceiver);
        }
        BroadcastReceiver connReceiver = this.a2dpConnectionReceiver;
        if (connReceiver != null) {
            this.unregisterReceiver(this.a2dpConnectionReceiver);
        }

        // Once this is null, getMMAService returns null and proxy callbacks treat the service as
        // destroyed.
        synchronized (MiuiMMAService.class) {
            MiuiMMAService.instance = null;
        }
        MmaRegisterManager re = this.registerManager;
        Objects.requireNonNull(re);
        // The manager's connection listener is removed from the engine before the manager's static
        // instance and this reference are cleared.
        if (re.mmaService != null) {
            ((BluetoothEngineImpl) re.mmaService).removeListener(re.connectionListener);
        }
        if (MmaRegisterManager.sInstance != null) {
            MmaRegisterManager.sInstance = null;
        }
        this.registerManager = null;
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int i, int i2) {
        // A proxy is requested only when none is held and the adapter is on; the result arrives
        // later in profileListener.
        if (a2dpProxy == null) {
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            if (adapter != null && adapter.isEnabled()) {
                adapter.getProfileProxy(this.getApplicationContext(), profileListener, BluetoothProfile.A2DP);
            }
        }
        // The logged proxy is often still null here, because getProfileProxy delivers the proxy
        // asynchronously.
        Log.d(TAG, "onStartCommand(): " + a2dpProxy);
        return super.onStartCommand(intent, i, i2);
    }

    /**
     * Returns null before onCreate and after onDestroy. The method-level lock and the inner block
     * use the same class monitor.
     */
    public static synchronized MiuiMMAService getMMAService() {
        synchronized (MiuiMMAService.class) {
            Log.d(TAG, "getMMAService() - returning " + instance);
            return MiuiMMAService.instance;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returns the binder created in onCreate.
        return this.binder;
    }

}
