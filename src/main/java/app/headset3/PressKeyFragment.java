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
import android.widget.CompoundButton;

import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceFragmentCompat;

import app.bluetooth.ProfileManager;
import app.dispatch2.ErrorLogger;
import app.dispatch2.HeadsetEventReceiver;
import app.headset2.KeyConfigChangeListener;
import app.service.HeadsetService;
import bz.zaa.lib.preference.CheckBoxPreferenceWrap;
import bz.zaa.mibudsm8.R;
import bz.zaa.mibudsm8.ui.activities.MiuiHeadsetActivity;
import cache.DeviceCache;
import headsetapi.CommandSenderBase;

/**
 * Long-press page of one earbud (argument "side": "left" or "right"). The long press either calls
 * the voice assistant (code 00) or cycles the noise-control modes (code 06); for the latter the
 * three toggles choose the modes of the cycle (transparent, noise cancelling, off).
 *
 * <p>State comes from the stored key config (binder 106): counted from its end, digit 8 is the
 * left long press, digits 7-5 the left modes, digit 4 the right long press and digits 3-1 the
 * right modes, each mode digit in the order transparent, noise cancelling, off.
 */
@SuppressLint("MissingPermission")
public class PressKeyFragment extends PreferenceFragmentCompat {
    public static final String TAG = "M8MiHeadsetPressKeyFrag";

    public MiuiHeadsetActivity hostActivity;
    public CommandSenderBase service;
    public BluetoothDevice device;
    public HeadsetService leProxy;
    /** Product code of the device. */
    public String code;
    /** "left" or "right". */
    public String side = "left";
    /** Key-map type of the press this page sets: 3 is the long press. */
    public int keyType = 3;

    public CheckBoxPreferenceWrap leftSwitch;
    public CheckBoxPreferenceWrap rightSwitch;
    public View rootView;
    public View infoView;
    public CompoundButton openAncToggle;
    public CompoundButton transparentToggle;
    public CompoundButton closeToggle;

    /** Whether the long press of each side cycles the noise-control modes. */
    public boolean leftEnabled;
    public boolean rightEnabled;
    public String leftCode = "00";
    public String rightCode = "00";
    public boolean leftOpenAnc = true;
    public boolean leftTransparent = true;
    public boolean leftClose;
    public boolean rightOpenAnc = true;
    public boolean rightTransparent = true;
    public boolean rightClose;

    public final KeyConfigChangeListener switchListener = new KeyConfigChangeListener(this, 5);
    public final HeadsetEventReceiver connectionReceiver = new HeadsetEventReceiver(5, this);

    public static String bitString(boolean value) {
        return value ? "1" : "0";
    }

    /**
     * Sends the noise-control modes of the long press (key-map type 10, left byte then right byte;
     * "FF" keeps that side) and stores them in the key config.
     */
    public static void sendCommand(PressKeyFragment fragment, String left, String right) {
        if (fragment.service == null || fragment.device == null) {
            Log.e(TAG, "sendCommand: no service or device");
            return;
        }
        Log.d(TAG, "sendCommand: " + left + right);
        fragment.service.sendStateChange(1, Integer.parseInt(left + right, 16), fragment.device);
        String config = fragment.getRadioState();
        int n = config.length();
        if (n >= 8) {
            StringBuilder builder = new StringBuilder(config);
            if (!"FF".equals(left)) {
                builder.replace(n - 7, n - 4, bitString(fragment.leftTransparent) + bitString(fragment.leftOpenAnc) + bitString(fragment.leftClose));
            }
            if (!"FF".equals(right)) {
                builder.replace(n - 3, n, bitString(fragment.rightTransparent) + bitString(fragment.rightOpenAnc) + bitString(fragment.rightClose));
            }
            fragment.service.handleCommand(105, fragment.device, builder.toString());
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        hostActivity = (MiuiHeadsetActivity) getActivity();
        device = hostActivity.headsetDevice;
        String support = hostActivity.deviceSupport;
        if (!TextUtils.isEmpty(support)) {
            code = support.split(",")[0];
        }
        service = hostActivity.getService();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            side = getArguments().getString("side", side);
            keyType = getArguments().getInt("key_type", keyType);
        }
        if (device != null) {
            DeviceCache cache = ProfileManager.getInstance(hostActivity).registry;
            leProxy = cache.findDevice(device);
            if (leProxy == null) {
                leProxy = cache.addDevice(device);
            }
        }
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        addPreferencesFromResource(R.xml.press_key);
        leftSwitch = findPreference("config_call_mi_ai");
        rightSwitch = findPreference("config_noise_control");
        leftSwitch.setOnPreferenceChangeListener(switchListener);
        rightSwitch.setOnPreferenceChangeListener(switchListener);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_press_key, container, false);
        ((ViewGroup) rootView.findViewById(R.id.press_key_list)).addView(super.onCreateView(inflater, container, savedInstanceState));
        infoView = rootView.findViewById(R.id.press_key_info);
        openAncToggle = rootView.findViewById(R.id.press_key_open_anc);
        transparentToggle = rootView.findViewById(R.id.press_key_transparent);
        closeToggle = rootView.findViewById(R.id.press_key_close);
        try {
            applyRadioState(keyType, getRadioState());
        } catch (Exception e) {
            ErrorLogger.logError("init press key error: ", e, TAG);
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

    /** The stored key config of the device, or the default config when there is none. */
    public String getRadioState() {
        String config = null;
        if (service != null && device != null) {
            config = service.handleCommand(106, device, "");
        }
        return TextUtils.isEmpty(config) || config.length() < 8 ? BaseHeadsetFragment.DEFAULT_KEY_CONFIG : config;
    }

    /** Reads both sides' long-press choice and modes from config and shows this page's side. */
    public void applyRadioState(int keyType, String config) {
        this.keyType = keyType;
        int n = config.length();
        if (n < 8) {
            return;
        }
        leftEnabled = config.charAt(n - 8) != '0';
        rightEnabled = config.charAt(n - 4) != '0';
        leftCode = leftEnabled ? "06" : "00";
        rightCode = rightEnabled ? "06" : "00";
        leftTransparent = config.charAt(n - 7) == '1';
        leftOpenAnc = config.charAt(n - 6) == '1';
        leftClose = config.charAt(n - 5) == '1';
        rightTransparent = config.charAt(n - 3) == '1';
        rightOpenAnc = config.charAt(n - 2) == '1';
        rightClose = config.charAt(n - 1) == '1';
        applySide(side);
    }

    /** Shows the choice and the modes of the given side. */
    public void applySide(String side) {
        boolean left = "left".equals(side);
        boolean enabled = left ? leftEnabled : rightEnabled;
        if (leftSwitch != null && rightSwitch != null) {
            leftSwitch.setChecked(!enabled);
            rightSwitch.setChecked(enabled);
        }
        if (infoView == null) {
            return;
        }
        infoView.setVisibility(enabled ? View.VISIBLE : View.GONE);
        setToggle(openAncToggle, left ? leftOpenAnc : rightOpenAnc, 0);
        setToggle(transparentToggle, left ? leftTransparent : rightTransparent, 1);
        setToggle(closeToggle, left ? leftClose : rightClose, 2);
    }

    private void setToggle(CompoundButton toggle, boolean checked, int index) {
        toggle.setOnCheckedChangeListener(null);
        toggle.setChecked(checked);
        toggle.setOnCheckedChangeListener(new GestureToggleListener(this, index));
    }

    /** Sends this side's long-press function to the device and stores it in the key config. */
    public void refresh() {
        if (service == null || device == null) {
            Log.e(TAG, "refresh: no service or device");
            return;
        }
        boolean left = "left".equals(side);
        String command = String.format("%02X", keyType) + (left ? leftCode + "FF" : "FF" + rightCode);
        Log.d(TAG, "refresh: " + command);
        service.sendStateChange(0, Integer.parseInt(command, 16), device);
        String config = getRadioState();
        int n = config.length();
        StringBuilder builder = new StringBuilder(config);
        builder.setCharAt(left ? n - 8 : n - 4, (left ? leftEnabled : rightEnabled) ? '1' : '0');
        service.handleCommand(105, device, builder.toString());
    }

    /** Enables the page while the device is connected. */
    public void updateState(boolean connected) {
        Log.d(TAG, "updateState " + connected);
        if (leftSwitch != null) {
            leftSwitch.setEnabled(connected);
            rightSwitch.setEnabled(connected);
        }
        if (openAncToggle != null) {
            openAncToggle.setEnabled(connected);
            transparentToggle.setEnabled(connected);
            closeToggle.setEnabled(connected);
        }
    }
}
