/*
 * Shows a headset's spatial-audio settings as a preference screen. onAttach and onCreate take the
 * device and a support string from the host, with fragment arguments overriding them, then parse
 * that string and enable, disable or remove three switches based on support codes and system
 * properties. onCreateView nests the preference list in its own layout, starts a worker thread
 * with a MessageHandler, finds a command service and queues messages for it. It also sets up a
 * dropdown that queries the device through a BluetoothEngineImpl. onStart registers broadcast
 * receivers and requests A2DP and headset profile proxies; onStop undoes both, while
 * updateController pushes the fragment's current objects into a shared HeadsetFeatureHandler.
 */
package app.headset3;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.content.Context;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemProperties;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceGroup;

import app.ble.callback.BluetoothEngineImpl;
import app.dispatch2.ErrorLogger;
import app.bluetooth.ProfileManager;
import app.features.FeatureFlags;
import app.headset.SpatialSoundWrapper;
import app.headset.mma.MmaManager;
import app.headset.mma.MmaRegisterManager;
import app.headset.ui.HeadsetFeatureHandler;
import app.ui.AppProvider;
import app.ui2.MessageHandler;
import app.util.FragmentViewUtils;
import app.util.SettingsCallbacks;
import app.util2.HeadsetFeatures;
import app.work.CompatUtils;
import app.service.HeadsetService;
import bluetooth.BluetoothDeviceExt;
import bluetooth.EngineOptions;
import cache.DeviceCache;
import headsetapi.CommandSenderBase;
import packet.IntArrayPacket;
import state.AppState;

import bz.zaa.lib.preference.CheckBoxPreferenceWrap;
import bz.zaa.lib.preference.PreferenceCategoryWrap;
import bz.zaa.mibudsm8.MiBudsApp;
import bz.zaa.mibudsm8.ui.activities.MiuiHeadsetActivity;
import bz.zaa.viewm8.preference.PreferenceDropdown;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.Arrays;

@SuppressLint({"MissingPermission"})
public class SpatialAudioFragment extends PreferenceFragmentCompat implements Preference.OnPreferenceChangeListener {
    public static final int DEFAULT_FLAG = 0;
    public BluetoothA2dp a2dpProfile;
    public AudioManager audioManager;
    public ProfileManager profileManager;
    public HandlerThread handlerThread;
    public CheckBoxPreferenceWrap headTrackingSwitch;
    public BluetoothHeadset headsetProfile;
    public Handler handler;
    public BluetoothDevice device;
    public HeadsetService deviceInfo;
    public View rootView;
    // First comma-separated part of supportInfo, set in onCreate; drives the summary text, the
    // group checks and the controller.
    public String supportCode;
    public String supportInfo;
    public PreferenceCategoryWrap spatialAudioCategory;
    public CheckBoxPreferenceWrap virtualSurroundSwitch;
    public PreferenceDropdown soundDropdown;
    public FragmentActivity hostActivity;
    public HeadsetFeatureHandler controller = null;
    // Set in onCreate when the device's 24-character flag string has '1' at index 21.
    public boolean supportsHeadTrack = false;
    // True only when the head-tracking switch got a change listener; resetHeadTracking checks it
    // before disabling the switch.
    public boolean headTrackEnabled = false;
    public boolean pendingRefresh = false;
    public MessageHandler messageHandler = null;
    public CheckBoxPreferenceWrap mainSpatialAudioSwitch;
    public final Object a2dpLock = new Object();
    // Receivers and profile listeners share classes and are told apart by the int passed. The same
    // instances registered in onStart are unregistered or used in onStop.
    public final HeadsetEventReceiver vendorEventReceiver = new HeadsetEventReceiver(this, 0);
    // Passed with profile 2 (A2DP) in registerProfileProxies, while headsetProfileListener is
    // passed with profile 1 (HEADSET).
    public final HeadsetProfileListener a2dpProfileListener = new HeadsetProfileListener(this, 0);
    public final HeadsetProfileListener headsetProfileListener = new HeadsetProfileListener(this, 1);
    public final HeadsetEventReceiver connectionReceiver = new HeadsetEventReceiver(this, 1);
    public final HeadsetEventReceiver multiA2dpReceiver = new HeadsetEventReceiver(this, 2);
    public final HeadsetEventReceiver audioStateReceiver = new HeadsetEventReceiver(this, 3);
    public final Object headsetLock = new Object();
    public CommandSenderBase service = null;
    public final SpatialSoundWrapper featureChecker = new SpatialSoundWrapper();


    // Converts the first 8 binary digits to a two-character hex string.
    public static String BinaryToHexString(String binaryStr) {
        // Any failure, such as null input, fewer than 8 characters or a non-binary digit, is
        // caught, logged and yields "". Example: "00001010" parses to 10, toHexString gives "a",
        // and padding makes "0a".
        try {
            String hex = Integer.toHexString(Integer.parseInt(binaryStr.substring(0, 8), 2));
            // For input made only of 0s and 1s the value is 0–255, so at most one zero is
            // prepended.
            if (hex.length() != 2) {
                while (hex.length() < 2) {
                    hex = "0" + hex;
                }
            }
            return "" + hex;
        } catch (Exception e) {
            Log.w("M8HeadsetSoundFrg", "BinaryToHexString error " + e);
            return "";
        }
    }

    @Override
    public final boolean onPreferenceChange(Preference preference, Object newValue) {
        try {
            if (service == null) {
                Log.e("M8HeadsetSoundFrg", "preference changed service is null");
                return false;
            } else if ("switch_virtual_surround_sound".equals(preference.getKey())) {
                // Yields 0 or 1, so the controller receives "00" or "01".
                int enabled = (((Boolean) newValue).booleanValue() ? 1 : 0) & 1;
                // Refreshes the controller first so it holds the service and handlers obtained
                // since onCreate.
                updateController();
                controller.onSurroundSoundClick("0" + enabled);
                return true;
            }
        } catch (Exception e) {
            // A non-Boolean value or a failing controller call ends up here and the change is
            // rejected.
            ErrorLogger.logError("error ", e, "M8HeadsetSoundFrg");
        }
        return false;
    }

    @Override
    public final void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
    }

    public final void setBackground(Drawable d) {
        // Colour 0 makes the list background fully transparent.
        getListView().setBackground(new ColorDrawable(0));
    }

    public final void setOverScrollMode(int mode) {
        // 0 is View.OVER_SCROLL_ALWAYS.
        getListView().setOverScrollMode(0);
    }

    // Choice 0 closes the A2DP proxy (profile 2) and falls through to close the headset proxy
    // (profile 1). Choice 1 closes only A2DP, choice 2 only headset, and any other value closes
    // nothing. Without an adapter, nothing is closed and both fields keep their proxies.
    public final void closeProfileProxies(int closeChoice) {
        BluetoothAdapter ba = BluetoothAdapter.getDefaultAdapter();
        FragmentViewUtils.logDebugWithInt(" ", closeChoice, "M8HeadsetSoundFrg");
        if (ba == null) {
            return;
        }
        if (closeChoice == 0) {
            ba.closeProfileProxy(2, a2dpProfile);
            // Nulled so later checks treat the proxy as gone.
            a2dpProfile = null;
        } else if (closeChoice != 1) {
            if (closeChoice != 2) {
                return;
            }
        } else {
            ba.closeProfileProxy(2, a2dpProfile);
            a2dpProfile = null;
            return;
        }
        ba.closeProfileProxy(1, headsetProfile);
        headsetProfile = null;
    }

    @Override
    public final void onAttach(Activity activity) {
        // Throws ClassCastException unless the host is a MiuiHeadsetActivity. onCreate may replace
        // device and supportInfo with argument values.
        super.onAttach(activity);
        hostActivity = getActivity();
        MiuiHeadsetActivity headsetActivity = (MiuiHeadsetActivity) activity;
        device = headsetActivity.headsetDevice;
        supportInfo = headsetActivity.deviceSupport;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments, when present, take priority over what onAttach read from the activity.
        if (getArguments() != null) {
            device = getArguments().getParcelable("BT_Device");
            supportInfo = getArguments().getString("BT_Device_Support");
            Log.d("M8HeadsetSoundFrg", "getArguments(), mDevice: " + device + " mSupport: " + supportInfo);
        }
        addPreferencesFromResource(2132148234);
        // Cleared on every creation of this screen.
        AppState.updatePending = false;
        // Without a device the screen closes and the rest of setup is skipped, so the profile
        // manager, controller and switch fields stay null.
        if (device == null) {
            Log.w("M8HeadsetSoundFrg", "Activity started without a remote Bluetooth device");
            exitPage();
        } else {
            profileManager = ProfileManager.getInstance(hostActivity);
            // Reuses the cached entry for this device or adds one, so deviceInfo is non-null from
            // here on.
            DeviceCache deviceCache = (DeviceCache) profileManager.registry;
            HeadsetService cached = deviceCache.findDevice(device);
            deviceInfo = cached;
            if (cached == null) {
                deviceInfo = deviceCache.addDevice(device);
            }
            try {
                // Expected shape is "code,flags" with exactly 24 flag characters. For example
                // "01011002,000000000000000000000100" gives supportCode "01011002" and enables
                // head tracking, since index 21 is '1'. A null supportInfo throws and is logged,
                // leaving supportCode null.
                String[] parts = supportInfo.split(",");
                if (parts.length != 2) {
                    Log.e("M8HeadsetSoundFrg", "error length");
                } else {
                    supportCode = parts[0];
                    if (!TextUtils.isEmpty(parts[1]) && parts[1].length() == 24 && parts[1].charAt(21) == '1') {
                        supportsHeadTrack = true;
                    }
                }
            } catch (Exception e) {
                ErrorLogger.logError("error ", e, "M8HeadsetSoundFrg");
            }
            // The first call builds the controller; rootView, handler, service and messageHandler
            // are normally still null here, since onCreateView sets them.
            updateController();
            SpatialSoundWrapper checker = featureChecker;
            checker.getClass();
            Log.d("M8HeadsetSoundFrg", "isEnable3DSurround " + SystemProperties.getBoolean("persist.vendor.audio.3dsurround.enable", false));
            Log.d("M8HeadsetSoundFrg", "isSupportHeadTrackAlgoPhone " + checker.f());
            spatialAudioCategory = (PreferenceCategoryWrap) findPreference("spatial_audio_root_key");
            mainSpatialAudioSwitch = (CheckBoxPreferenceWrap) findPreference("switch_main_spatial_audio");
            headTrackingSwitch = (CheckBoxPreferenceWrap) findPreference("switch_head_tracking");
            virtualSurroundSwitch = (CheckBoxPreferenceWrap) findPreference("switch_virtual_surround_sound");
            if (headTrackingSwitch != null) {
                getActivity();
                // Head tracking needs both the earbuds and the phone to support it.
                if (!(supportsHeadTrack && checker.f())) {
                    headTrackingSwitch.setEnabled(false);
                    headTrackEnabled = false;
                } else {
                    // A listener is attached only when both conditions hold; otherwise the switch
                    // stays disabled with no listener.
                    headTrackingSwitch.setOnPreferenceChangeListener(new SwitchChangeListener(this, 0));
                    headTrackEnabled = true;
                }
            }
            if (virtualSurroundSwitch != null) {
                String code = supportCode;
                String[] featureCodes = HeadsetFeatures.featureCodesPrimary;
                // These two codes get one summary resource; every other code gets the other one.
                if ("01011002".equals(code) || "01011003".equals(code)) {
                    virtualSurroundSwitch.setSummary(2131951824);
                } else {
                    virtualSurroundSwitch.setSummary(String.format(getResources().getString(2131951823)));
                }
                // The switch is kept only when the controller reports support and the code is in
                // group eleven; otherwise it is removed from the category entirely.
                if (controller.isFeatureSupported() && HeadsetFeatures.isGroupElevenCode(supportCode)) {
                    virtualSurroundSwitch.setOnPreferenceChangeListener(this);
                    int state = CompatUtils.getBluetoothConnectionStateAlt(headsetProfile, device);
                    // 2 is BluetoothProfile.STATE_CONNECTED; any other state leaves the switch
                    // visible but disabled.
                    if (state != 2) {
                        FragmentViewUtils.logDebugWithInt("hfpGetConnectionState ", state, "M8HeadsetSoundFrg");
                        virtualSurroundSwitch.setEnabled(false);
                    }
                } else {
                    PreferenceGroup preferenceGroup = spatialAudioCategory;
                    if (preferenceGroup != null) {
                        preferenceGroup.removePreference(virtualSurroundSwitch);
                    }
                }
            }
            if (mainSpatialAudioSwitch != null) {
                // Enabled if bit 0 or bit 1 of the property is set. A value of 2 enables it, while
                // 0 or a missing property leaves it unchecked and disabled.
                if ((1 & SystemProperties.getInt("ro.vendor.audio.feature.spatial", 0)) != 0 || (2 & SystemProperties.getInt("ro.vendor.audio.feature.spatial", 0)) != 0) {
                    mainSpatialAudioSwitch.setOnPreferenceChangeListener(new SwitchChangeListener(this, 1));
                } else {
                    mainSpatialAudioSwitch.setChecked(false);
                    mainSpatialAudioSwitch.setEnabled(false);
                }
            }
            PreferenceGroup rootGroup = spatialAudioCategory;
            if (rootGroup != null) {
                Log.e("M8HeadsetSoundFrg", "Preferences: " + rootGroup.getPreferenceCount());
            }
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d("M8HeadsetSoundFrg", "onCreateView");
        // Exits as in onCreate but still returns the base view, because the framework requires a
        // view.
        if (device == null) {
            Log.e("M8HeadsetSoundFrg", "mDevice is null in onCreateView()");
            exitPage();
            return super.onCreateView(inflater, container, savedInstanceState);
        }
        rootView = inflater.inflate(2131558476, container, false);
        ((ViewGroup) rootView.findViewById(2131362477)).addView(super.onCreateView(inflater, container, savedInstanceState));
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(2131951808);
        }
        if (handler == null) {
            // Created once, on the thread running onCreateView, and reused across view
            // recreations.
            handler = new Handler();
        }
        // A new worker thread is started on every view creation. The previous one is quit first,
        // and onDestroy quits the last one.
        if (handlerThread != null) {
            handlerThread.quit();
        }
        HandlerThread newThread = new HandlerThread("M8HeadSetFragment");
        handlerThread = newThread;
        newThread.start();
        MessageHandler newHandler = new MessageHandler(this, handlerThread.getLooper(), 3);
        messageHandler = newHandler;
        // The first message is delayed 500 ms; the others below are sent at once.
        newHandler.sendMessageDelayed(newHandler.obtainMessage(101), 500);
        try {
            // The host activity's service is tried first, then the application-wide one.
            service = ((MiuiHeadsetActivity) hostActivity).getService();
            if (service == null) {
                Log.d("M8HeadsetSoundFrg", "service is null in activity context");
                service = MiBudsApp.service;
            }
            if (service != null) {
                Log.d("M8HeadsetSoundFrg", "connect to device");
                ((CommandSenderBase) service).recordConnect(device);
                // Messages 104 and 108 are queued only when a service was found; 107 is queued
                // either way.
                messageHandler.sendMessage(messageHandler.obtainMessage(104));
                messageHandler.sendMessage(messageHandler.obtainMessage(108));
            } else {
                Log.d("M8HeadsetSoundFrg", "service is nuul in application context");
            }
            messageHandler.sendMessage(messageHandler.obtainMessage(107));
            audioManager = (AudioManager) hostActivity.getSystemService("audio");
        } catch (Exception e) {
            ErrorLogger.logError("miui headset activity service error ", e, "M8HeadsetSoundFrg");
        }
        getListView().setVerticalScrollBarEnabled(false);
        setBackground(null);
        setOverScrollMode(0);
        View view = rootView;
        if (view != null) {
            // The dropdown is a view in this layout, not a preference, so it is found through
            // rootView.
            soundDropdown = (PreferenceDropdown) view.findViewById(2131362552);
            if (soundDropdown != null) {
                // Stays disabled unless the headset proxy reports the device connected (2).
                if (CompatUtils.getBluetoothConnectionStateAlt(headsetProfile, device) != 2) {
                    soundDropdown.setEnabled(false);
                }
                // values fills the dropdown list; both arrays go to the config callback and to the
                // change listener.
                String[] values = hostActivity.getResources().getStringArray(2130903072);
                String[] configs = hostActivity.getResources().getStringArray(2130903074);
                soundDropdown.setListItems(Arrays.asList(values));
                // The engine comes from MmaManager's static field, then MmaRegisterManager's, and
                // as a last resort from a new engine with option 1 set.
                MmaManager.getInstance(AppProvider.getApp()).getClass();
                BluetoothEngineImpl engine = MmaManager.mmaService;
                if (engine == null) {
                    engine = (BluetoothEngineImpl) MmaRegisterManager.getInstance(AppProvider.getApp()).mmaService;
                }
                if (engine == null) {
                    EngineOptions options = new EngineOptions(5);
                    options.put(1, "rcsp.comm.way");
                    MiBudsApp app = AppProvider.getApp();
                    engine = new BluetoothEngineImpl(app, options);
                }
                // The target is the active A2DP device, then the active HFP device, then the
                // engine's record for this device, then a new wrapper around it.
                BluetoothDeviceExt dev = engine.getActiveA2dpDevice();
                if (dev == null) {
                    dev = engine.getActiveHfpDevice();
                    if (dev == null) {
                        dev = engine.findDevice(device);
                        if (dev == null) {
                            dev = new BluetoothDeviceExt(device);
                        }
                    }
                }
                try {
                    // Command 243 is sent with payload [7] and a 2000 timeout; the MmaManager
                    // built here receives the reply with both arrays. A failure is only logged,
                    // and the change listener is attached regardless.
                    IntArrayPacket deviceConfigCommand = new IntArrayPacket(new int[]{7});
                    engine.connect(dev);
                    engine.sendCommandAsync(dev, engine.executeCommand(dev, 243, deviceConfigCommand), 2000, new MmaManager(this, configs, values), new SettingsCallbacks(5));
                } catch (Exception e) {
                    Log.d("M8HeadsetSoundFrg", "failed to get device config " + e);
                }
                soundDropdown.setOnValueChangeListener(new ConfigSelectListener(this, values, configs, dev, engine));
                View spatialAudioLabel = rootView.findViewById(2131362551);
                if (spatialAudioLabel != null) {
                    // Visibility 0 is VISIBLE and 8 is GONE; only codes in groups ten, eleven,
                    // twelve or eight show the label.
                    if (HeadsetFeatures.isGroupTenCode(supportCode) || HeadsetFeatures.isGroupElevenCode(supportCode) || HeadsetFeatures.isGroupTwelveCode(supportCode) || HeadsetFeatures.isGroupEightCode(supportCode)) {
                        spatialAudioLabel.setVisibility(0);
                    } else {
                        spatialAudioLabel.setVisibility(8);
                    }
                }
            }
        }
        return rootView;
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        Log.d("M8HeadsetSoundFrg", "Destroy");
        Handler mainHandler = handler;
        // Drops pending work on the main handler; quitting the worker thread's looper discards any
        // messages still queued to messageHandler.
        if (mainHandler != null) {
            mainHandler.removeCallbacksAndMessages(null);
        }
        HandlerThread thread = handlerThread;
        if (thread != null) {
            thread.quit();
        }
    }

    @Override
    public final void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        ActionBar actionBar = activity != null ? activity.getSupportActionBar() : null;
        // Runs only when the screen becomes visible again: it restores the title and fills in
        // device and service if they are missing.
        if (!hidden) {
            if (actionBar != null) {
                actionBar.setTitle(2131951808);
            }
            if (device == null) {
                device = ((MiuiHeadsetActivity) hostActivity).headsetDevice;
            }
            try {
                if (service == null) {
                    service = ((MiuiHeadsetActivity) hostActivity).getService();
                }
                if (service == null) {
                        service = MiBudsApp.service;
                }
                if (service != null) {
                    Log.d("M8HeadsetSoundFrg", " onHiddenChanged service is  not null " + device);
                    // Message 104 is queued only once the headset proxy exists. The service is
                    // then told the device was removed and sent command 107 with an empty string.
                    if (headsetProfile != null) {
                        messageHandler.sendMessage(messageHandler.obtainMessage(104));
                    }
                    ((CommandSenderBase) service).sendDeviceRemoved(device);
                    ((CommandSenderBase) service).handleCommand(107, device, "");
                }
            } catch (Exception e) {
                ErrorLogger.logError("onHiddenChanged set service error ", e, "M8HeadsetSoundFrg");
            }
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
        Log.d("M8HeadsetSoundFrg", "pause ");
        if (profileManager != null) {
            // Paired with onResume, which hands the host activity back to the profile manager.
            profileManager.setContext(null);
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        Log.d("M8HeadsetSoundFrg", "onResume ");
        // Head tracking is disabled when there is no headset proxy or the device is not connected
        // (2); otherwise message 104 is queued.
        if (headsetProfile == null || headsetProfile.getConnectionState(device) != 2) {
            resetHeadTracking();
        } else if (!(messageHandler == null || headsetProfile == null || headsetProfile.getConnectionState(device) != 2)) {
            messageHandler.sendMessage(messageHandler.obtainMessage(104));
        }
        if (profileManager != null) {
            profileManager.setContext(hostActivity);
        }
        if (deviceInfo != null) {
            // deviceInfo is non-null only if onCreate found a device.
            deviceInfo.refresh();
        }
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Requires deviceInfo, which is set only when onCreate had a device; otherwise this
        // throws.
        outState.putParcelable("device", deviceInfo.device);
    }

    @Override
    public final void onStart() {
        super.onStart();
        Log.d("M8HeadsetSoundFrg", "onStart()");
        IntentFilter intentFilterA2dp = new IntentFilter("android.bluetooth.a2dp.profile.action.CODEC_CONFIG_CHANGED");
        intentFilterA2dp.addAction("android.bluetooth.a2dp.profile.action.PLAYING_STATE_CHANGED");
        intentFilterA2dp.addAction("android.bluetooth.a2dp.profile.action.ACTIVE_DEVICE_CHANGED");
        intentFilterA2dp.addAction("android.bluetooth.headset.profile.action.CONNECTION_STATE_CHANGED");
        if (FeatureFlags.isMultiA2dpSupported()) {
            intentFilterA2dp.addAction("MultiA2dp.ACTION.VOLUME_CHANGED");
        }
        // Exported, so broadcasts from outside this app reach the receiver.
        ContextCompat.registerReceiver(getActivity(), connectionReceiver, intentFilterA2dp, ContextCompat.RECEIVER_EXPORTED);
        // The two multi-A2DP receivers depend on this flag. onStop checks the same flag, so it
        // must answer the same way in both, or unregistering throws.
        if (FeatureFlags.isMultiA2dpSupported()) {
            IntentFilter intentFilterMultiA2dp = new IntentFilter();
            intentFilterMultiA2dp.addAction("android.bluetooth.a2dp.profile.action.CONNECTION_STATE_CHANGED");
            intentFilterMultiA2dp.addAction("android.bluetooth.a2dp.profile.action.ACTIVE_DEVICE_CHANGED");
            intentFilterMultiA2dp.addAction("MultiA2dp.ACTION.RESET_STATE_CHANGED");
            ContextCompat.registerReceiver(getActivity(), multiA2dpReceiver, intentFilterMultiA2dp, ContextCompat.RECEIVER_EXPORTED);
            IntentFilter intentFilterAudioState = new IntentFilter();
            intentFilterAudioState.addAction("android.bluetooth.headset.profile.action.AUDIO_STATE_CHANGED");
            ContextCompat.registerReceiver(getActivity(), audioStateReceiver, intentFilterAudioState, ContextCompat.RECEIVER_EXPORTED);
        }
        IntentFilter intentFilterVendor = new IntentFilter();
        intentFilterVendor.addAction("android.bluetooth.headset.action.VENDOR_SPECIFIC_HEADSET_EVENT");

        // Only vendor events carrying this company-id category are delivered.
        intentFilterVendor.addCategory("android.bluetooth.headset.intent.category.companyid.911");
        ContextCompat.registerReceiver(getActivity(), vendorEventReceiver, intentFilterVendor, ContextCompat.RECEIVER_EXPORTED);
        // Proxies arrive later through the profile listeners, so right after onStart they may
        // still be null.
        registerProfileProxies();
    }

    @Override
    public final void onStop() {
        super.onStop();
        Log.d("M8HeadsetSoundFrg", "onStop");
        getActivity().unregisterReceiver(connectionReceiver);
        if (FeatureFlags.isMultiA2dpSupported()) {
            getActivity().unregisterReceiver(multiA2dpReceiver);
            getActivity().unregisterReceiver(audioStateReceiver);
        }
        getActivity().unregisterReceiver(vendorEventReceiver);
        // 0 closes both the A2DP and headset proxies.
        closeProfileProxies(0);
    }

    // The first call builds the controller from all current fields. Later calls copy only non-null
    // or non-empty values, so a value set earlier is never cleared by a later null. supportCode
    // goes to address, the Handler to viewRef and the service to handlerRef.
    public final void updateController() {
        if (controller == null) {
            controller = new HeadsetFeatureHandler(supportCode, getActivity(), rootView, handler, service, messageHandler, deviceInfo, headsetProfile, device, this);
            return;
        }
        String code = supportCode;
        FragmentActivity activity = getActivity();
        View view = rootView;
        Handler viewHandler = handler;
        CommandSenderBase commandSender = service;
        MessageHandler msgHandler = messageHandler;
        BluetoothHeadset headsetProxy = headsetProfile;
        BluetoothDevice mainDevice = device;
        if (!TextUtils.isEmpty(code)) {
            controller.address = code;
        }
        if (activity != null) {
            controller.activityRef = new WeakReference(activity);
        }
        // The view, message handler and headset references are created but not stored.
        if (view != null) {
            new WeakReference(view);
        }
        if (viewHandler != null) {
            controller.viewRef = new WeakReference(viewHandler);
        }
        if (commandSender != null) {
            controller.handlerRef = new WeakReference(commandSender);
        }
        if (msgHandler != null) {
            new WeakReference(msgHandler);
        }
        if (mainDevice != null) {
            controller.device = mainDevice;
        }
        if (headsetProxy != null) {
            new WeakReference(headsetProxy);
        }
        // The fragment reference is refreshed on every call.
        controller.fragmentRef = new WeakReference(this);
    }

    // With a MiuiHeadsetActivity host, the back stack is popped through this fragment's manager
    // when it exists and the fragment is resumed, otherwise through the activity's manager. Other
    // hosts get a back press when resumed, otherwise finish. With no activity nothing happens.
    public final void exitPage() {
        if (getActivity() != null) {
            if (getActivity() instanceof MiuiHeadsetActivity) {
                FragmentManager mgr = getFragmentManager();
                if (mgr == null || !isResumed()) {
                    getActivity().getSupportFragmentManager().popBackStack();
                } else {
                    mgr.popBackStack();
                }
            } else if (isResumed()) {
                getActivity().onBackPressed();
            } else {
                getActivity().finish();
            }
        }
    }

    // Builds 8 binary digits: "0001" or "0000" for surround (checked and property bit 1 set), one
    // digit for head tracking, then "001". Example: surround on with bit 1 set and head tracking
    // off gives "00010001", which BinaryToHexString turns into "11". Both switches must be
    // non-null.
    public final String getSwitchState() {
        StringBuilder builder = new StringBuilder();
        builder.append(virtualSurroundSwitch.isChecked() && (2 & SystemProperties.getInt("ro.vendor.audio.feature.spatial", 0)) != 0 ? "0001" : "0000");
        builder.append(headTrackingSwitch.isChecked() ? "1" : "0");
        builder.append("001");
        Log.d("M8HeadsetSoundFrg", "getNowSwitch: " + builder);
        return builder.toString();
    }

    public final void registerProfileProxies() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // With the adapter off nothing is requested, and both proxies stay null until a later
        // onStart.
        if (adapter != null && adapter.isEnabled()) {
            adapter.getProfileProxy(getActivity().getApplicationContext(), a2dpProfileListener, 2);
            adapter.getProfileProxy(getActivity().getApplicationContext(), headsetProfileListener, 1);
        }
    }

    public final void resetHeadTracking() {
        try {
            // Acts only when onCreate attached the head-tracking listener; a switch disabled there
            // is left as is.
            if (supportsHeadTrack && headTrackingSwitch != null && headTrackEnabled) {
                headTrackingSwitch.setEnabled(false);
            }
        } catch (Exception e) {
            ErrorLogger.logError("error ", e, "M8HeadsetSoundFrg");
        }
    }

    @Override
    public final void onAttach(Context c) {
        // Same reads as the Activity overload, with the same cast requirement.
        super.onAttach(c);
        hostActivity = getActivity();
        MiuiHeadsetActivity headsetActivity = (MiuiHeadsetActivity) c;
        device = headsetActivity.headsetDevice;
        supportInfo = headsetActivity.deviceSupport;
    }
}
