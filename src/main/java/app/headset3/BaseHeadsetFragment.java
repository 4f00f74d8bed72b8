package app.headset3;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import app.bluetooth.ProfileManager;
import app.dispatch2.ErrorLogger;
import app.dispatch2.HeadsetEventReceiver;
import app.headset2.KeyConfigChangeListener;
import app.service.HeadsetService;
import app.util2.HeadsetFeatures;
import bz.zaa.lib.preference.DropDownPreferenceWrap;
import bz.zaa.lib.preference.TextPreferenceWrap;
import bz.zaa.mibudsm8.R;
import bz.zaa.mibudsm8.ui.activities.MiuiHeadsetActivity;
import cache.DeviceCache;
import headsetapi.CommandSenderBase;

/**
 * Press-key settings page. Used as is for models without a page of their own, and as the base of
 * the model-specific key pages, which override the hooks (preference screen, parsing of the
 * stored key config, preference setup).
 *
 * <p>The plain page stores a 12-digit key config (binder 105/106): digits 0-3 are the left and
 * right double press and the left and right triple press, digit 4 and 8 the left and right long
 * press, digits 5-7 and 9-11 the noise-control modes of the long press.
 */
@SuppressLint("MissingPermission")
public class BaseHeadsetFragment extends PreferenceFragmentCompat {
    public static final String TAG = "M8MiHeadsetKeyConfig";
    public static final String DEFAULT_KEY_CONFIG = "000011101110";

    public MiuiHeadsetActivity activity;
    public CommandSenderBase commandSender;
    public BluetoothDevice device;
    /** Product code of the device, the first part of the activity's support string. */
    public String deviceCode;
    /** Whether the device was connected when the page opened, updated by connection broadcasts. */
    public boolean connected;
    public HeadsetService leProxy;
    public View rootView;
    public String keyConfig = DEFAULT_KEY_CONFIG;
    /** Whether the last read of the device's key config failed, so that no update builds on the fallback. */
    public boolean readFailed;

    public DropDownPreferenceWrap leftDoublePref;
    public DropDownPreferenceWrap rightDoublePref;
    public DropDownPreferenceWrap leftTriplePref;
    public DropDownPreferenceWrap rightTriplePref;
    public TextPreferenceWrap longPressLeftPref;
    public TextPreferenceWrap longPressRightPref;
    /** Long-press choices of the plain page, which are drop-downs there. */
    public DropDownPreferenceWrap longPressLeftDropDown;
    public DropDownPreferenceWrap longPressRightDropDown;

    public int leftDoubleState;
    public int rightDoubleState;
    public int leftTripleState;
    public int rightTripleState;
    public int leftLongPressState;
    public int rightLongPressState;
    public int leftLongPressValue;
    public int rightLongPressValue;
    public boolean leftLongPressEnabled;
    public boolean rightLongPressEnabled;

    public final KeyConfigChangeListener keyChangeListener = new KeyConfigChangeListener(this, 4);
    public final HeadsetEventReceiver connectionReceiver = new HeadsetEventReceiver(4, this);

    /** Splits a config into its digits, one byte per character ("0441" gives 0, 4, 4, 1). */
    public static byte[] parseRadioBytes(String config) {
        byte[] values = new byte[config.length()];
        for (int i = 0; i < values.length; i++) {
            values[i] = (byte) Character.digit(config.charAt(i), 10);
        }
        return values;
    }

    /** Same as {@link #parseRadioBytes(String)}. */
    public static byte[] parseRadioConfig(String config) {
        return parseRadioBytes(config);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (MiuiHeadsetActivity) getActivity();
        device = activity.headsetDevice;
        String support = activity.deviceSupport;
        if (!TextUtils.isEmpty(support)) {
            deviceCode = support.split(",")[0];
        }
        commandSender = activity.getService();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            connected = getArguments().getBoolean("device_connected", false);
        }
        if (device != null) {
            DeviceCache cache = ProfileManager.getInstance(activity).registry;
            leProxy = cache.findDevice(device);
            if (leProxy == null) {
                leProxy = cache.addDevice(device);
            }
        }
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        addPreferencesFromResource(getTitleRes());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_key_config, container, false);
        ((ViewGroup) rootView.findViewById(R.id.key_config_list)).addView(super.onCreateView(inflater, container, savedInstanceState));
        try {
            loadRadioConfig();
            initPreferences();
        } catch (Exception e) {
            ErrorLogger.logError("init key config error: ", e, TAG);
        }
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        IntentFilter filter = new IntentFilter("android.bluetooth.headset.profile.action.CONNECTION_STATE_CHANGED");
        filter.addAction("com.xiaomi.bluetooth.ACTION.MMA_STATUS_CHANGED");
        ContextCompat.registerReceiver(requireContext(), connectionReceiver, filter, ContextCompat.RECEIVER_EXPORTED);
    }

    @Override
    public void onStop() {
        super.onStop();
        requireContext().unregisterReceiver(connectionReceiver);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        applyActivityConfig(hidden);
    }

    @Override
    public boolean onPreferenceTreeClick(Preference preference) {
        String key = preference.getKey();
        // The long-press rows of the model pages are plain text rows: they open the long-press page.
        if (preference instanceof TextPreferenceWrap
                && ("long_press_left_headset".equals(key) || "long_press_right_headset".equals(key))) {
            PressKeyFragment pressKeyFragment = new PressKeyFragment();
            Bundle bundle = new Bundle();
            bundle.putString("side", "long_press_left_headset".equals(key) ? "left" : "right");
            bundle.putBoolean("device_connected", connected);
            pressKeyFragment.setArguments(bundle);
            activity.replaceFragment(pressKeyFragment);
            return true;
        }
        return super.onPreferenceTreeClick(preference);
    }

    /** The preference screen of this page. */
    public int getTitleRes() {
        return R.xml.key_config_base;
    }

    public String getKeyConfig() {
        return keyConfig;
    }

    public void setKeyConfig(String config) {
        keyConfig = config;
    }

    /**
     * Reads the stored key config of the device. A missing or malformed one is replaced by the
     * page's own config, which is also written back.
     */
    public String getRadioButtonConfig() {
        String fallback = getKeyConfig();
        readFailed = false;
        try {
            if (commandSender == null || device == null) {
                Log.d(TAG, "getRadioButtonConfig(): " + (commandSender != null) + ", " + (device != null));
                return fallback;
            }
            String config = commandSender.handleCommand(106, device, "");
            if (TextUtils.isEmpty(config) || config.length() != fallback.length()) {
                commandSender.handleCommand(105, device, fallback);
                config = fallback;
            }
            updateRadioConfig(config);
            Log.d(TAG, "get radio button is: " + config);
            return config;
        } catch (Exception e) {
            readFailed = true;
            ErrorLogger.logError("Read key config failed: ", e, TAG);
            return fallback;
        }
    }

    /** Same as {@link #getRadioButtonConfig()}. */
    public String getRadioButtonConfig2() {
        return getRadioButtonConfig();
    }

    /** Parses the device's key config into the state fields. */
    public void loadRadioConfig() {
        parseConfig();
    }

    /** Parsing of the plain page's 12-digit config. */
    public void parseConfig() {
        String config = getRadioButtonConfig();
        Log.d(TAG, "radio button is: " + config);
        byte[] values = parseRadioBytes(config);
        leftDoubleState = values[0];
        rightDoubleState = values[1];
        leftTripleState = values[2];
        rightTripleState = values[3];
        leftLongPressValue = values[4];
        rightLongPressValue = values[8];
        leftLongPressState = leftLongPressValue != 0 ? 1 : 0;
        rightLongPressState = rightLongPressValue != 0 ? 1 : 0;
        leftLongPressEnabled = leftLongPressValue != 0;
        rightLongPressEnabled = rightLongPressValue != 0;
    }

    /** Finds the preferences of the screen and shows the current states. */
    public void initPreferences() {
        setupPreferences();
    }

    /** Preference setup of the plain page. */
    public void setupPreferences() {
        leftDoublePref = findPreference("left_double");
        rightDoublePref = findPreference("right_double");
        leftTriplePref = findPreference("left_triple");
        rightTriplePref = findPreference("right_triple");
        longPressLeftDropDown = findPreference("long_press_left_headset");
        longPressRightDropDown = findPreference("long_press_right_headset");
        // Gesture models have more choices for double and triple press.
        boolean gesture = HeadsetFeatures.isGroupTenCode(deviceCode) || HeadsetFeatures.isGroupSevenCode(deviceCode)
                || HeadsetFeatures.isModeSupported("gesture", deviceCode);
        setupDropDown(leftDoublePref, gesture ? R.array.key_double_gesture : R.array.key_double_basic, leftDoubleState);
        setupDropDown(rightDoublePref, gesture ? R.array.key_double_gesture : R.array.key_double_basic, rightDoubleState);
        setupDropDown(leftTriplePref, gesture ? R.array.key_triple_gesture : R.array.key_triple_basic, leftTripleState);
        setupDropDown(rightTriplePref, gesture ? R.array.key_triple_gesture : R.array.key_triple_basic, rightTripleState);
        setupDropDown(longPressLeftDropDown, R.array.key_long_press, leftLongPressState);
        setupDropDown(longPressRightDropDown, R.array.key_long_press, rightLongPressState);
        setPreferencesEnabled(connected || HeadsetFeatures.isSupported(deviceCode));
    }

    private void setupDropDown(DropDownPreferenceWrap preference, int entries, int state) {
        if (preference == null) {
            return;
        }
        CharSequence[] labels = getResources().getTextArray(entries);
        CharSequence[] values = new CharSequence[labels.length];
        for (int i = 0; i < labels.length; i++) {
            values[i] = String.valueOf(i);
        }
        preference.setEntries(labels);
        preference.setEntryValues(values);
        preference.setValueIndex(Math.max(0, Math.min(state, labels.length - 1)));
        preference.setOnPreferenceChangeListener(keyChangeListener);
    }

    /** Enables or disables the key preferences. */
    public void setPreferencesEnabled(boolean enabled) {
        setPreferenceEnable(enabled);
    }

    /** Enabling of the plain page's preferences. */
    public void setPreferenceEnable(boolean enabled) {
        Log.d(TAG, "setPreferenceEnable " + enabled);
        Preference[] preferences = {leftDoublePref, rightDoublePref, leftTriplePref, rightTriplePref,
                longPressLeftDropDown, longPressRightDropDown, longPressLeftPref, longPressRightPref};
        for (Preference preference : preferences) {
            if (preference != null) {
                preference.setEnabled(enabled);
            }
        }
    }

    /** Keeps config as the activity's current key config. */
    public void updateRadioConfig(String config) {
        saveKeyConfig(config);
    }

    public void saveKeyConfig(String config) {
        if (activity != null) {
            activity.updateKeyConfig(config);
        }
    }

    /** When the page is shown again, reloads the key config and shows it. */
    public void applyActivityConfig(boolean hidden) {
        if (!hidden && activity != null) {
            loadKeyConfig();
            refreshKeyConfig();
        }
    }

    /**
     * Writes the current press choices into the stored key config. The plain page keeps the
     * digits it does not edit.
     */
    public void updateKeyConfig() {
        try {
            Log.d(TAG, "updateKeyConfig: " + (commandSender != null) + ", " + (device != null));
            if (commandSender == null || device == null) {
                return;
            }
            String current = getRadioButtonConfig();
            if (readFailed) {
                return;
            }
            String config = String.valueOf(leftDoubleState) + rightDoubleState + leftTripleState + rightTripleState
                    + leftLongPressState + current.substring(5, 8) + rightLongPressState + current.substring(9);
            commandSender.handleCommand(105, device, config);
            updateRadioConfig(config);
        } catch (Exception e) {
            ErrorLogger.logError("Get device load list failed: ", e, TAG);
        }
    }

    /** Enables the page while the device is connected. */
    public void updateState(boolean connected) {
        Log.d(TAG, "updateState " + connected);
        setPreferencesEnabled(connected);
    }

    /** Reads the device's key config again (once the service is bound). */
    public void loadKeyConfig() {
        loadRadioConfig();
    }

    /** Shows the loaded key config in the preferences. */
    public void refreshKeyConfig() {
        initPreferences();
    }

    public <T extends Preference> T findPreferenceByKey(CharSequence key) {
        return findPreference(key);
    }
}
