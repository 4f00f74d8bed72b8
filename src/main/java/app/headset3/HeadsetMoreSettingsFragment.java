/*
 * Builds the extra-settings screen for one Bluetooth headset and turns switch changes into
 * commands for the bound headset service. It gets the device and a "model,flags" support string
 * from the host activity or the fragment arguments. onCreate uses that string to remove
 * preferences the headset or the phone cannot use, and onCreateView wires the remaining switches
 * and starts a MessageHandler on a private HandlerThread. Deferred tasks go to a Handler on the
 * thread that runs onCreateView. onStart registers broadcast receivers and requests the A2DP and
 * headset profile proxies; onStop unregisters and closes them, and onDestroy stops the background
 * thread.
 */
package app.headset3;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.SystemProperties;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.preference.CheckBoxPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceGroup;

import app.ui2.MessageHandler;
import app.headset.HeadsetBinder;
import app.headset.ui.HeadsetFeatureHandler;
import app.ui.AppProvider;
import app.util.FragmentViewUtils;
import app.util2.AppUtils;
import app.util2.HeadsetFeatures;
import app.work.CompatUtils;
import app.dispatch2.ErrorLogger;
import app.callbacks.ActionTask;
import app.device.tasks.DeviceTask;
import app.service.HeadsetService;
import app.bluetooth.ProfileManager;
import headsetapi.CommandSenderBase;
import app.features.FeatureFlags;
import app.prefs.PreferenceHelper;
import cache.DeviceCache;

import bz.zaa.lib.preference.CheckBoxPreferenceWrap;
import bz.zaa.lib.preference.DropDownPreferenceExt;
import bz.zaa.mibudsm8.MiBudsApp;
import bz.zaa.mibudsm8.ui.activities.MiuiHeadsetActivity;
import bz.zaa.mibudsm8.views.BluetoothVolumeSeekBarPreference;

import java.io.Serializable;
import java.util.Arrays;

/**
 * The MissingPermission lint check is off for the whole class, and no Bluetooth call below checks
 * a runtime permission itself.
 */
@SuppressLint("MissingPermission")
public class HeadsetMoreSettingsFragment extends PreferenceFragmentCompat implements Preference.OnPreferenceChangeListener {

    private static final String TAG = "M8MiHeadsetMoreSetFrag";
    /**
     * Product device names (the "ro.product.device" property) checked in the last branch of
     * isPhoneCodecEnabled, for model codes outside groups six, three and five.
     */
    public static final String defaultModels[] = new String[]{
        "star", "mars", "venus", "haydn", "haydnin", "cetus", "cmi", "umi", "lmi",
        "lmipro", "lmiin", "apollo", "cas", "alioth", "picasso", "gauguin"};
    /**
     * Product device names checked in isPhoneCodecEnabled for a group-six model code equal to
     * "01010605".
     */
    public static final String ldacModels[] = new String[]{
        "haydn", "alioth", "star", "mars", "renoir", "venus", "cmi", "umi", "lmi",
        "cas", "gauguin", "odin", "phoenix", "apollo", "picasso", "lmipro", "gauguinpro",
        "haydnpro", "mona", "lisa", "vili", "cetus", "psyche"};
    /**
     * Product device names checked in isPhoneCodecEnabled for any group-six model code other than
     * "01010605".
     */
    public static final String codecModels[] = new String[]{
        "venus", "renoir", "courbet", "alioth", "aliothin", "haydn", "haydnin", "chopin",
        "star", "mars", "ares", "aresin", "odin", "phoenix", "phoenixin", "cmi", "umi", "lmi",
        "lmipro", "lmiin", "lmiinpro", "cas", "gauguin", "gauguinpro", "gauguininpro", "apollo",
        "picasso", "cezanne", "sweet", "sweetin",};
    /**
     * Product device names checked in isPhoneCodecEnabled for group-three codes that are also
     * group-two codes, on API 30 and lower only.
     */
    public static final String aptxModels[] = new String[]{
        "star", "mars", "venus", "haydn", "haydnin", "cetus", "cmi", "umi", "lmi",
        "lmipro", "lmiin", "apollo", "cas", "alioth", "picasso", "gauguin", "vili",
        "odin", "mona", "enuma", "lime", "lemon", "pomelo", "cezanne", "chopin",
        "ares", "renoir", "haydnpro", "gauguinpro", "camellia", "lisa",
        "begonia", "cannon", "lancelot", "merlin", "cetus", "psyche",
        "pissarro", "pissarropro", "pissarroin", "pissarroinpro", "evergo", "evergreen"};

    /**
     * Product device names checked in isPhoneCodecEnabled for group-three codes that are not
     * group-two codes, on API 30 and lower only.
     */
    public static final String aptxLegacyModels[] = new String[]{"star", "mars",
        "venus", "vili", "haydn", "haydnin", "agate", "amber", "cmi", "umi", "apollo",
        "tucana", "toco", "psyche", "pissarro", "pissarropro", "pissarroin", "pissarroinpro",
        "evergo", "evergreen"};

    /**
     * Model codes (the first field of supportInfo) that set hasCodecPref in onCreate. The flag is
     * cleared again when isPhoneCodecEnabled rejects the model.
     */
    public static final String specialCodes[] = new String[]{"0201010000", "0201010001",
        "01010605", "01010607", "01010703", "01010704", "01011004", "01010705", "01010707", "01011103"};


    /**
     * Singleton obtained in onCreate. Its registry supplies deviceInfo, and onResume and onPause
     * set and clear its context.
     */
    public ProfileManager profileManager;
    /**
     * Registry entry for the device, found or added in onCreate and refreshed on every onResume.
     */
    public HeadsetService deviceInfo;
    /**
     * Created on the first initIntelligentPick call and re-pointed at the current fields on each
     * later call.
     */
    public HeadsetFeatureHandler intelligentPickHelper = null;
    /**
     * The remote headset, taken from the host in onAttach and replaced by the "BT_Device" argument
     * when one is present.
     */
    public BluetoothDevice device;

    /**
     * A2DP proxy requested in registerProfileProxies and set back to null when closeProfileProxies
     * closes it.
     */
    public BluetoothA2dp a2dpProfile;
    public final Object a2dpLock = new Object();

    /**
     * Headset (HFP) proxy. While it is null, refreshStatus ignores status data and onResume treats
     * the device as disconnected.
     */
    public BluetoothHeadset headsetProfile;
    public final Object headsetLock = new Object();

    /**
     * First field of supportInfo, for example "01010605". It selects model-specific behaviour here
     * and in HeadsetFeatureHandler.
     */
    public String deviceModel;
    /**
     * Expected as "model,flags" with a 24-character flags field, where the character '1' at a
     * position turns a feature on. onCreate and hasAtSupport both parse it.
     */
    public String supportInfo;

    /**
     * Taken from the host activity in onCreateView or onHiddenChanged, with MiBudsApp.service as
     * the fallback. Every command path casts it to HeadsetBinder.
     */
    public CommandSenderBase service = null;

    /**
     * Created in onCreateView on the thread that runs it. Deferred ActionTask, DeviceTask and
     * DeferredToggleTask work is posted here, and onDestroy clears its queue.
     */
    public Handler handler;
    /**
     * Background thread whose looper runs messageHandler. onCreateView quits any previous one
     * before starting a new one.
     */
    public HandlerThread handlerThread;

    public CheckBoxPreferenceWrap silentUpgradePref;

    /**
     * Feature flags read from fixed positions of the support flags in onCreate. They stay false
     * when the flags field is missing or is not exactly 24 characters long.
     */
    public boolean hasLossDialog = false;
    public boolean hasInEarDetect = false;
    public boolean hasCodecPref = false;
    public boolean hasAutoAck = false;
    public boolean hasMultiConnect = false;
    public boolean hasSilentUpgrade = false;

    /**
     * Set to false once onCreate removes the auto-answer switch, so resetPreferenceStates no
     * longer touches it.
     */
    public boolean autoAckVisible = true;

    /**
     * Found again in onCreateView. Each may be null when onCreate removed the preference or the
     * layout lacks it, so every use checks for null.
     */
    public CheckBoxPreferenceWrap inEarTestPref;
    public CheckBoxPreferenceWrap autoAckPref;
    public CheckBoxPreferenceWrap multiConnectPref;

    public boolean pending = false;

    public View rootView;
    public FragmentActivity hostActivity;

    /**
     * Removed from "switchConfig" in onCreateView when the pick helper reports the feature as
     * unsupported; otherwise this fragment listens to it.
     */
    public DropDownPreferenceExt pickFreePref;
    /**
     * Runs on handlerThread and receives the numbered requests (101, 104, 106, 107, 108) sent from
     * the lifecycle methods and from onPreferenceChange.
     */
    public MessageHandler messageHandler = null;

    public CheckBoxPreferenceWrap notifyPref;
    public CheckBoxPreferenceWrap popupDialogPref;

    /**
     * The second constructor argument selects each receiver's role. Registration happens in
     * onStart and must be matched by onStop.
     */
    public final CommandSender vendorEventReceiver = new CommandSender(this, 0);
    /**
     * Passed to getProfileProxy with profile 2 (A2DP) and profile 1 (HEADSET) in
     * registerProfileProxies.
     */
    public final ProfileServiceListener a2dpProfileListener = new ProfileServiceListener(this, 0);
    public final ProfileServiceListener headsetProfileListener = new ProfileServiceListener(this, 1);
    public final CommandSender connectionStateReceiver = new CommandSender(this, 1);
    public final CommandSender multiA2dpReceiver = new CommandSender(this, 2);
    public final CommandSender audioStateReceiver = new CommandSender(this, 3);

    /**
     * Decides whether this phone can offer codec selection for a headset model code. Groups are
     * tested in a fixed order (six, three, five, then everything else), so a code in several
     * groups takes the first match. Example: with a group-six code "01010605" on a non-"qcom"
     * platform, the result depends on whether the product device is in ldacModels, so "haydn"
     * gives true.
     */
    public static boolean isPhoneCodecEnabled(String str) {
        String device = SystemProperties.get("ro.product.device");
        Log.e("M8MiHeadsetMoreSetFrag", "checkPhoneCodecEnable " + str + ", " + device);
        // With no product device name, no list can match, so codec selection is refused.
        if (TextUtils.isEmpty(device)) {
            return false;
        }
        if (HeadsetFeatures.isGroupSixCode(str)) {
            // On "qcom" above API 30, group-six codes are accepted without a list lookup.
            if ("qcom".equals(FeatureFlags.getPlatform()) && Build.VERSION.SDK_INT > 30) {
                return true;
            }
            return Arrays.asList("01010605".equals(str) ? ldacModels : codecModels).contains(device);
        } else if (HeadsetFeatures.isGroupThreeCode(str)) {
            // On "qcom", group-three codes are always refused, whatever the API level.
            if ("qcom".equals(FeatureFlags.getPlatform())) {
                return false;
            }
            if (Build.VERSION.SDK_INT > 30) {
                return true;
            }
            return Arrays.asList(HeadsetFeatures.isGroupTwoCode(str) ? aptxModels : aptxLegacyModels).contains(device);
        } else if (HeadsetFeatures.isGroupFiveCode(str)) {
            return false;
        } else {
            // Above API 30, the default codes and "0201010001" depend only on the platform being
            // "qcom". Otherwise the defaultModels list decides.
            if ((HeadsetFeatures.isDefaultCode(str) || "0201010001".equals(str)) && Build.VERSION.SDK_INT > 30) {
                return "qcom".equals(FeatureFlags.getPlatform());
            }
            return Arrays.asList(defaultModels).contains(device);
        }
    }

    /**
     * Reads two hex characters at a time and appends each value in binary, left-padded to at least
     * four digits, until the result reaches eight characters. Example: "0305" gives "03" → "11" →
     * "0011" and "05" → "101" → "0101", so the result is "00110101". A value of 16 or more yields
     * more than four digits, so the result can pass eight characters.
     */
    public static String hexToBinary(String str) {
        int i = 0;
        String result = "";
        while (result.length() < 8) {
            int i2 = i + 2;
            try {
                String part = Integer.toBinaryString(Integer.parseInt(str.substring(i, i2), 16));
                if (part.length() != 4) {
                    while (part.length() < 4) {
                        part = "0" + part;
                    }
                }
                result = result + part;
                i = i2;
            } catch (Exception e) {
                Log.w(TAG, "hexToBinaryString error " + e);
                break;
            }
        }
        return result;
    }

    /**
     * Returning false rejects the change. That happens when no service is bound, when any step
     * throws, or when the pop-up switch cannot be turned on (no overlay permission).
     */
    @Override
    public final boolean onPreferenceChange(Preference preference, Object obj) {
        // The casts of obj to Boolean or String and of service to HeadsetBinder throw on an
        // unexpected type, and the catch then rejects the change.
        try {
            if (service == null) {
                Log.e(TAG, "preference changed service is null");
                return false;
            }
            String key = preference.getKey();
            switch (key) {
                // Command 1 carries the new audio mode string unchanged to the headset.
                case "AudioMode":
                    ((HeadsetBinder) service).handleCommand(1, device, (String) obj);
                    return true;
                case "AutoAckMode":
                    // Command 3 gets "01" only when the switch exists and is being turned on;
                    // every other case sends "00".
                    if (autoAckPref == null || !((Boolean) obj).booleanValue()) {
                        ((HeadsetBinder) service).handleCommand(3, device, "00");
                    } else {
                        ((HeadsetBinder) service).handleCommand(3, device, "01");
                    }
                    return true;
                case "MultiConnectMode":
                    // Same encoding as auto-answer, sent with command 4.
                    if (multiConnectPref == null || !((Boolean) obj).booleanValue()) {
                        ((HeadsetBinder) service).handleCommand(4, device, "00");
                    } else {
                        ((HeadsetBinder) service).handleCommand(4, device, "01");
                    }
                    return true;
                case "Ineartest":
                    // toggleInEarTest sends the switch's state, so the new value is set first.
                    inEarTestPref.setChecked((Boolean) obj);
                    toggleInEarTest();
                    return true;
                // The value is not passed along; message 106 is handled on the background thread.
                case "hd_audio":
                    messageHandler.sendMessage(messageHandler.obtainMessage(106));
                    return true;
                case "key_show_earbuds_notification":
                    // Command 114 gets "true" or "false". A broadcast follows with the device in a
                    // "btData" bundle and "disconnect" set to "0", the same broadcast onCreateView
                    // sends.
                    if (notifyPref != null) {
                        notifyPref.setChecked((Boolean) obj);
                        Log.d(TAG, "notification preference changed: " + obj);
                        String state = String.valueOf(obj);
                        if (device != null) {
                            ((HeadsetBinder) service).handleCommand(114, device, state);
                        }
                        Context stack = getActivity();
                        if (stack != null) {
                            Intent intent = new Intent("mibudsm8.bluetooth.headset.notification");
                            Bundle bundle = new Bundle();
                            bundle.putParcelable("Device", device);
                            intent.putExtra("btData", bundle);
                            intent.putExtra("disconnect", "0");
                            stack.sendBroadcast(intent);
                            // Re-check permission whenever the toggle is flipped
                            if (!NotificationManagerCompat.from(hostActivity).areNotificationsEnabled()) {
                                // With app notifications blocked, the stored setting is forced off
                                // even though the switch was just updated, and on API 33 and later
                                // only the first entry of notificationPermissions is requested
                                // when it is missing.
                                AppUtils.putBooleanPref("key_show_earbuds_notification", false);
                                if (Build.VERSION.SDK_INT >= 33) {
                                    Context context = AppProvider.getApp();
                                    String[] permissions = Arrays.copyOf(AppUtils.notificationPermissions, 1);
                                    if (!CompatUtils.hasPermissions(context, permissions)) {
                                        AppUtils.requestNotificationPermission(hostActivity);
                                    }
                                }
                            }
                        }
                    }
                    return true;
                case "key_show_earbuds_popup_dialog":
                    // Below API 23 nothing is stored, and the change is accepted as long as the
                    // switch exists.
                    if (popupDialogPref != null && Build.VERSION.SDK_INT >= 23) {
                        if (!Settings.canDrawOverlays(AppProvider.getApp())) {
                            popupDialogPref.setChecked(false);
                        } else {
                            popupDialogPref.setChecked((Boolean) obj);
                        }
                        // Stores the switch's actual state, which is false without overlay
                        // permission even when the user turned it on.
                        AppUtils.putBooleanPref("key_show_earbuds_popup_dialog", popupDialogPref.isChecked());
                        // Turning the switch on without permission opens the system
                        // overlay-permission screen for this package. The permission is granted
                        // there, so the switch stays off until the user turns it on again.
                        if (((Boolean) obj).booleanValue() && Build.VERSION.SDK_INT >= 23 && !Settings.canDrawOverlays((MiuiHeadsetActivity) hostActivity)) {
                            ((MiuiHeadsetActivity) hostActivity).startActivity(new Intent("android.settings.action.MANAGE_OVERLAY_PERMISSION", Uri.parse("package:" + ((MiuiHeadsetActivity) hostActivity).getPackageName())));
                        }
                    }
                    // The switch keeps the value applied above (false without the permission).
                    return popupDialogPref == null || popupDialogPref.isChecked() == (Boolean) obj;
                case "silentUpgrade":
                    ((HeadsetBinder) service).handleCommand(116, device, String.valueOf(obj));
                    return true;
                case "Intelligentpickfree":
                    initIntelligentPick();
                    intelligentPickHelper.handlePickFree((String) obj, true);
                    return true;
            }
            // Preferences not matched above are accepted only when they are checkbox switches, or
            // volume seek bars on phones with multi-A2DP support.
            if (!(preference instanceof CheckBoxPreference)) {
                return FeatureFlags.isMultiA2dpSupported() && (preference instanceof BluetoothVolumeSeekBarPreference);
            }
            // Any checkbox preference reaching this point, named or not, accepts the change.
            if ("ldac_pre".equals(preference.getKey())) {
                return true;
            }
            if ("abs_volume_pre".equals(preference.getKey())) {
                return true;
            }
            if ("le_audio_pre".equals(preference.getKey())) {
                return true;
            }
            if (FeatureFlags.isMultiA2dpSupported() && "audio_share_switch_pre".equals(preference.getKey())) {
                return true;
            }
            return true;
        } catch (Exception e) {
            ErrorLogger.logError("error ", e, TAG);
            return false;
        }
    }

    @Override
    public final boolean onPreferenceTreeClick(Preference preference) {
        // Only the "voicetraining" row opens another screen; every click still goes to the
        // superclass at the end.
        if ("voicetraining".equals(preference.getKey())) {
            Intent intent = new Intent();
            intent.setPackage("com.miui.voiceassist");
            intent.setAction("com.miui.voiceassist.FAST_CONNECT_MORE_SETTING");
            // Passes the headset's MAC address so the assistant's fast-connect settings open for
            // this device.
            intent.putExtra("classicDeviceMac", device.getAddress());
            intent.putExtra("launch_router_source", 2);
            // 268435456 is FLAG_ACTIVITY_NEW_TASK, and the resolve flag 65536 is
            // MATCH_DEFAULT_ONLY.
            intent.addFlags(268435456);
            String str = null;
            // When no activity handles the action, a launchable assistant package means it is too
            // old to have this screen. The outcome is only logged and nothing is shown to the
            // user.
            if (hostActivity.getPackageManager().resolveActivity(intent, 65536) != null) {
                try {
                    hostActivity.startActivity(intent);
                } catch (Exception e) {
                    str = "voiceassist start fail";
                }
            } else {
                if (hostActivity.getPackageManager().getLaunchIntentForPackage(
                        "com.miui.voiceassist") != null) {
                    str = "voiceassist app version old";
                } else {
                    str = "voiceassist not found";
                }
            }
            if (str != null) {
                Log.d(TAG, str);
            }
        }
        return super.onPreferenceTreeClick(preference);
    }

    /**
     * onCreate inflates the preference tree itself after super.onCreate, so this callback has
     * nothing to add.
     */
    @Override
    public final void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
    }

    /**
     * Ignores the given drawable and always installs a transparent one, so the list never shows
     * dividers.
     */
    @Override
    public final void setDivider(Drawable drawable0) {
        super.setDivider(new ColorDrawable(0));
    }

    /**
     * Ignores the requested height and always uses 0, which matches the transparent divider above.
     */
    @Override
    public final void setDividerHeight(int n) {
        super.setDividerHeight(0);
    }

    /**
     * Uses the BluetoothProfile ids 2 (A2DP) and 1 (HEADSET). Nulling each field after closing
     * makes later checks such as onResume's treat that profile as unavailable.
     */
    public final void closeProfileProxies(int profile) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        FragmentViewUtils.logDebugWithInt(" ", profile, TAG);
        if (adapter == null) {
            return;
        }
        // 0 closes both proxies, 1 only the A2DP proxy, 2 only the headset proxy
        if (profile == 0) {
            adapter.closeProfileProxy(2, a2dpProfile);
            a2dpProfile = null;
        } else if (profile == 1) {
            adapter.closeProfileProxy(2, a2dpProfile);
            a2dpProfile = null;
            return;
        } else if (profile != 2) {
            return;
        }
        adapter.closeProfileProxy(1, headsetProfile);
        headsetProfile = null;
    }

    /**
     * Runs before onCreate. The host must be a MiuiHeadsetActivity, otherwise the cast throws.
     */
    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        hostActivity = getActivity();
        device = ((MiuiHeadsetActivity) activity).headsetDevice;
        supportInfo = ((MiuiHeadsetActivity) activity).deviceSupport;
    }

    @Override
    public final void onConfigurationChanged(Configuration configuration0) {
        super.onConfigurationChanged(configuration0);
    }

    /**
     * The order here matters: arguments override the host's device and support string, then the
     * preference XML is inflated, and only then is it pruned. Removals made here leave null
     * lookups in onCreateView, which checks for them.
     */
    @Override
    public final void onCreate(Bundle instance) {
        super.onCreate(instance);
        if (getArguments() != null) {
            device = (BluetoothDevice) getArguments().getParcelable("BT_Device");
            supportInfo = getArguments().getString("BT_Device_Support");
            Log.d(TAG, "getArguments(), mDevice: " + device + " mSupport: " + supportInfo);
        }
        addPreferencesFromResource(2132148233);
        PreferenceHelper.initialized = false;
        // Without a device the fragment backs out, and no registry entry or feature flags are set.
        if (device == null) {
            Log.w(TAG, "Activity started without a remote Bluetooth device");
            popBack();
            return;
        }
        ProfileManager profileManager0 = ProfileManager.getInstance(hostActivity);
        profileManager = profileManager0;
        DeviceCache deviceRegistry = (DeviceCache) profileManager0.registry;
        // Adds a registry entry for an unknown device so deviceInfo is non-null afterwards.
        deviceInfo = deviceRegistry.findDevice(device);
        if (deviceInfo == null) {
            deviceInfo = deviceRegistry.addDevice(device);
        }
        try {
            // A null supportInfo throws here. Like a field count other than two, it skips all
            // pruning, so every preference stays in the XML's form.
            String[] arrString = supportInfo.split(",");
            if (arrString.length != 2) {
                Log.e(TAG, "error length");
                return;
            }
            deviceModel = arrString[0];
            // Each character of the 24-character support string flags one feature
            if (!TextUtils.isEmpty(arrString[1]) && arrString[1].length() == 24) {
                arrString[1].charAt(0);
                if (arrString[1].charAt(1) == 49) {
                    hasLossDialog = true;
                }
                if (arrString[1].charAt(2) == 49) {
                    hasAutoAck = true;
                }
                arrString[1].charAt(3);
                arrString[1].charAt(4);
                if (arrString[1].charAt(5) == 49) {
                    hasInEarDetect = true;
                }
                if (arrString[1].charAt(6) == 49) {
                    hasMultiConnect = true;
                }
                arrString[1].charAt(9);
                arrString[1].charAt(10);
                if (arrString[1].charAt(15) == 49) {
                    hasSilentUpgrade = true;
                }
                arrString[1].charAt(16);
                arrString[1].charAt(21);
                arrString[1].charAt(23);
            }
            if (HeadsetFeatures.isGroupElevenCode(deviceModel)) {
                HeadsetFeatures.checkCompatibleVersion();
            }
            if (!TextUtils.isEmpty(deviceModel) && Arrays.asList(specialCodes).contains(deviceModel)) {
                hasCodecPref = true;
            }
            PreferenceGroup preferenceGroup = (PreferenceGroup) findPreference("switchConfig");
            PreferenceGroup preferenceGroup2 = (PreferenceGroup) findPreference("switchConfig2");
            // Group-six codes, group-seven codes and "00001100" lose the "fitness_check" row.
            if (preferenceGroup != null && (HeadsetFeatures.isGroupSixCode(deviceModel) || "00001100".equals(deviceModel) || HeadsetFeatures.isGroupSevenCode(deviceModel))) {
                Log.d(TAG, "loadDevice: remove preference:fitness_check");
                preferenceGroup.removePreference(findPreference("fitness_check"));
            }
            // Pruning happens only when at least one of these features is present; with none of
            // them, the whole "switchConfig" group goes to PreferenceHelper.removeFromGroup.
            if (hasAutoAck || hasMultiConnect || hasInEarDetect || hasLossDialog || hasCodecPref) {
                // The in-ear test switch is removed based on the auto-answer flag, not
                // hasInEarDetect.
                if (!hasAutoAck && preferenceGroup != null) {
                    inEarTestPref = (CheckBoxPreferenceWrap) findPreference("Ineartest");
                    preferenceGroup.removePreference((Preference) inEarTestPref);
                }
                if (preferenceGroup != null && !hasMultiConnect) {
                    multiConnectPref = (CheckBoxPreferenceWrap) findPreference("MultiConnectMode");
                    preferenceGroup.removePreference((Preference) multiConnectPref);
                }
                // The silent-upgrade switch stays only when the flag is set and
                // HeadsetFeatures.isSupported accepts the model; a missing group also skips
                // removal.
                if (preferenceGroup == null || hasSilentUpgrade && HeadsetFeatures.isSupported(deviceModel)) {
                    HeadsetFeatures.isListedCode(deviceModel);
                } else {
                    silentUpgradePref = (CheckBoxPreferenceWrap) findPreference("silentUpgrade");
                    preferenceGroup.removePreference((Preference) silentUpgradePref);
                }
                if (!hasAutoAck && preferenceGroup != null) {
                    autoAckPref = (CheckBoxPreferenceWrap) findPreference("AutoAckMode");
                    preferenceGroup.removePreference((Preference) autoAckPref);
                    autoAckVisible = false;
                }
                if (!hasLossDialog && preferenceGroup != null) {
                    preferenceGroup.removePreference(findPreference("mi_headset_loss_dialog"));
                }
                // A special code keeps hasCodecPref only if this phone supports codec selection
                // for it; otherwise the "codecType" row is removed.
                if (!isPhoneCodecEnabled(deviceModel)) {
                    hasCodecPref = false;
                }
                if (!hasCodecPref && preferenceGroup != null) {
                    Preference codecPreference = findPreference("codecType");
                    if (codecPreference != null) {
                        preferenceGroup.removePreference(codecPreference);
                    }
                }
            } else {
                PreferenceHelper.removeFromGroup(preferenceGroup);
            }
            // Group-nine codes lose "switchConfig" regardless of the feature flags.
            if (HeadsetFeatures.isGroupNineCode(deviceModel)) {
                PreferenceHelper.removeFromGroup(preferenceGroup);
            }
        } catch (Exception e) {
            ErrorLogger.logError("error ", e, TAG);
        }
    }

    /**
     * Wraps the superclass list in a custom layout, then wires listeners and starts the background
     * handler. After that it binds the service and queues the start-up messages.
     */
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView");
        // With no device it backs out but still returns the superclass view, because a view is
        // required here.
        if (device == null) {
            Log.e(TAG, "mDevice is null in onCreateView()");
            popBack();
            return super.onCreateView(inflater, container, savedInstanceState);
        }
        rootView = inflater.inflate(2131558475, container, false);
        ((ViewGroup) rootView.findViewById(2131362477)).addView(super.onCreateView(inflater, container, savedInstanceState));
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(2131951789);
        }
        // Lookups run after onCreate's pruning, so removed rows come back as null.
        inEarTestPref = (CheckBoxPreferenceWrap) findPreference("Ineartest");
        autoAckPref = (CheckBoxPreferenceWrap) findPreference("AutoAckMode");
        multiConnectPref = (CheckBoxPreferenceWrap) findPreference("MultiConnectMode");
        notifyPref = (CheckBoxPreferenceWrap) findPreference("key_show_earbuds_notification");
        popupDialogPref = (CheckBoxPreferenceWrap) findPreference("key_show_earbuds_popup_dialog");
        silentUpgradePref = (CheckBoxPreferenceWrap) findPreference("silentUpgrade");
        // Runs before messageHandler and service are set on this pass, so the helper may hold
        // older or null references until a later initIntelligentPick call updates them.
        initIntelligentPick();
        pickFreePref = (DropDownPreferenceExt) findPreference("Intelligentpickfree");
        if (inEarTestPref != null) {
            inEarTestPref.setOnPreferenceChangeListener(this);
        }
        if (autoAckPref != null) {
            autoAckPref.setOnPreferenceChangeListener(this);
        }
        if (multiConnectPref != null) {
            multiConnectPref.setOnPreferenceChangeListener(this);
        }
        if (notifyPref != null) {
            notifyPref.setOnPreferenceChangeListener(this);
            Log.d(TAG, "init notify " + notifyPref.isChecked());
            Context stack = getActivity();
            if (stack != null) {
                // Same broadcast as the notification switch sends, here reporting the current
                // state when the screen opens.
                Intent intent = new Intent("mibudsm8.bluetooth.headset.notification");
                Bundle dataBundle = new Bundle();
                dataBundle.putParcelable("Device", device);
                intent.putExtra("btData", dataBundle);
                intent.putExtra("disconnect", "0");
                stack.sendBroadcast(intent);
            }
        }
        if (silentUpgradePref != null) {
            silentUpgradePref.setOnPreferenceChangeListener(this);
        }
        if (popupDialogPref != null) {
            popupDialogPref.setOnPreferenceChangeListener(this);
            if (Build.VERSION.SDK_INT >= 23) {
                // The stored popup setting is shown only while overlay permission is granted;
                // otherwise the switch reads off.
                if (!Settings.canDrawOverlays(AppProvider.getApp())) {
                    popupDialogPref.setChecked(false);
                } else {
                    popupDialogPref.setChecked(AppUtils.getBooleanPref("key_show_earbuds_popup_dialog", false));
                }
            }
        }
        if (pickFreePref != null) {
            // intelligentPickHelper is non-null here because initIntelligentPick ran above.
            if (!intelligentPickHelper.isFeatureSupported()) {
                PreferenceGroup switchConfig = (PreferenceGroup) findPreference("switchConfig");
                if (switchConfig != null) {
                    switchConfig.removePreference((Preference) pickFreePref);
                    Log.d("ProofOfConcept", "remove pick free");
                }
            } else {
                pickFreePref.setOnPreferenceChangeListener(this);
            }
        }
        if (handler == null) {
            handler = new Handler();
        }
        // Each onCreateView quits the previous background thread and starts a new one.
        // messageHandler runs on it, and onDestroy quits it.
        if (handlerThread != null) {
            handlerThread.quit();
        }
        handlerThread = new HandlerThread("M8HeadSetFragment");
        handlerThread.start();
        messageHandler = new MessageHandler(this, handlerThread.getLooper(), 2);
        // Message 101 is delayed by 500 ms, while 104, 108 and 107 are sent immediately. Message
        // 107 is sent even when no service was found.
        messageHandler.sendMessageDelayed(messageHandler.obtainMessage(101), 500L);
        try {
            service = ((MiuiHeadsetActivity) hostActivity).getService();
            if (service == null) {
                Log.d(TAG, "service is null in activity context");
                // The application-wide binder is the fallback when the host has none.
                service = MiBudsApp.service;
            }
            if (service != null) {
                Log.d(TAG, "connect to device");
                ((HeadsetBinder) service).recordConnect(device);
                // Sent only when a service is bound; they follow recordConnect for the device.
                messageHandler.sendMessage(messageHandler.obtainMessage(104));
                messageHandler.sendMessage(messageHandler.obtainMessage(108));
                if (hasAtSupport()) {
                    HeadsetFeatures.isSupported(deviceModel);
                }
            } else {
                Log.d(TAG, "service is nuul in application context");
            }
            messageHandler.sendMessage(messageHandler.obtainMessage(107));
        } catch (Exception e) {
            ErrorLogger.logError("miui headset activity service error ", e, TAG);
        }
        // The vertical scrollbar is turned off on the list view.
        getListView().setVerticalScrollBarEnabled(false);
        return rootView;
    }

    /**
     * Clears all deferred tasks from the main handler and stops the background looper, so no
     * queued work runs after destruction.
     */
    @Override
    public final void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "Destory ");
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        if (handlerThread != null) {
            handlerThread.quit();
        }
    }

    /**
     * When the fragment is shown again, it restores the title, refills any missing device or
     * service, and re-announces the device to the service.
     */
    @Override
    public final void onHiddenChanged(boolean isHidden) {
        super.onHiddenChanged(isHidden);
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        ActionBar actionBar = null;
        if (activity != null) {
            actionBar = activity.getSupportActionBar();
        }
        if (!isHidden) {
            if (actionBar != null) {
                actionBar.setTitle(2131951789);
            }
            // The device may still be null if onCreate had none, so it is taken from the host
            // again.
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
                    Log.d(TAG, " onHiddenChanged service is  not null " + device);
                    // Status message 104 is requested only when a headset proxy is held.
                    if (headsetProfile != null) {
                        messageHandler.sendMessage(messageHandler.obtainMessage(104));
                    }
                    ((HeadsetBinder) service).sendDeviceRemoved(device);
                    ((HeadsetBinder) service).handleCommand(107, device, "");
                }
            } catch (Exception e) {
                ErrorLogger.logError("onHiddenChanged set service error ", e, TAG);
            }
        }
    }

    /**
     * Detaches the profile manager from this activity. onResume attaches it again.
     */
    @Override
    public final void onPause() {
        super.onPause();
        Log.d(TAG, "pause ");
        if (profileManager != null) {
            profileManager.setContext(null);
        }
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // The adapter check only leads to a log line; the scan mode is not changed.
        if (adapter != null && adapter.isEnabled()) {
            Log.d(TAG, "set scan mode connectable");
        }
    }

    /**
     * A missing headset proxy or a device not in STATE_CONNECTED (2) disables the controlling
     * switches. A connected device instead triggers a status request through message 104.
     */
    @Override
    public final void onResume() {
        super.onResume();
        Log.d(TAG, "onResume ");
        if (headsetProfile == null || headsetProfile.getConnectionState(device) != 2) {
            resetPreferenceStates();
            // The silent-upgrade switch is unchecked as well as disabled while the device is
            // unavailable.
            if (hasSilentUpgrade) {
                CheckBoxPreferenceWrap preference3 = (CheckBoxPreferenceWrap) silentUpgradePref;
                if (preference3 != null) {
                    preference3.setChecked(false);
                    preference3.setEnabled(false);
                }
            }
        } else if (messageHandler != null) {
            if (headsetProfile != null && headsetProfile.getConnectionState(device) == 2) {
                messageHandler.sendMessage(messageHandler.obtainMessage(104));
            }
        }
        if (profileManager != null) {
            profileManager.setContext(hostActivity);
        }
        // Bond state 10 is BOND_NONE; it is only logged.
        if (deviceInfo != null && deviceInfo.getBondState() == 10) {
            Log.e(TAG, "error for bond state " + deviceInfo.getBondState());
        }
        if (deviceInfo != null) {
            deviceInfo.refresh();
        }
    }

    /**
     * Stores the registry entry's device under "device". This needs deviceInfo, which onCreate
     * sets only when a device was present.
     */
    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("device", deviceInfo.device);
    }

    /**
     * Each receiver registered here is removed in onStop, which must see the same
     * isMultiA2dpSupported result. Unregistering a receiver that was never registered throws
     * IllegalArgumentException.
     */
    @Override
    public final void onStart() {
        super.onStart();
        Log.d(TAG, "onStart()");
        // This receiver gets codec, playback, active-device and headset connection changes, plus
        // the multi-A2DP volume action when that feature is supported.
        IntentFilter changeFilter = new IntentFilter("android.bluetooth.a2dp.profile.action.CODEC_CONFIG_CHANGED");
        changeFilter.addAction("android.bluetooth.a2dp.profile.action.PLAYING_STATE_CHANGED");
        changeFilter.addAction("android.bluetooth.a2dp.profile.action.ACTIVE_DEVICE_CHANGED");
        changeFilter.addAction("android.bluetooth.headset.profile.action.CONNECTION_STATE_CHANGED");
        if (FeatureFlags.isMultiA2dpSupported()) {
            changeFilter.addAction("MultiA2dp.ACTION.VOLUME_CHANGED");
        }
        // Registered as exported so that system Bluetooth broadcasts can reach it.
        ContextCompat.registerReceiver(getActivity(), connectionStateReceiver, changeFilter, ContextCompat.RECEIVER_EXPORTED);
        if (FeatureFlags.isMultiA2dpSupported()) {
            IntentFilter multiA2dpFilter = new IntentFilter();
            multiA2dpFilter.addAction("android.bluetooth.a2dp.profile.action.CONNECTION_STATE_CHANGED");
            multiA2dpFilter.addAction("android.bluetooth.a2dp.profile.action.ACTIVE_DEVICE_CHANGED");
            multiA2dpFilter.addAction("MultiA2dp.ACTION.RESET_STATE_CHANGED");
            ContextCompat.registerReceiver(getActivity(), multiA2dpReceiver, multiA2dpFilter, ContextCompat.RECEIVER_EXPORTED);
            IntentFilter audioFilter = new IntentFilter();
            audioFilter.addAction("android.bluetooth.headset.profile.action.AUDIO_STATE_CHANGED");
            ContextCompat.registerReceiver(getActivity(), audioStateReceiver, audioFilter, ContextCompat.RECEIVER_EXPORTED);
        }
        IntentFilter vendorFilter = new IntentFilter();
        vendorFilter.addAction("android.bluetooth.headset.action.VENDOR_SPECIFIC_HEADSET_EVENT");
        // Vendor headset events are received only when they carry this company-id category.
        vendorFilter.addCategory("android.bluetooth.headset.intent.category.companyid.911");
        ContextCompat.registerReceiver(getActivity(), vendorEventReceiver, vendorFilter, ContextCompat.RECEIVER_EXPORTED);
        // Proxies are requested last and arrive asynchronously through the two listeners.
        registerProfileProxies();
    }

    /**
     * Mirrors onStart: unregisters the same receivers under the same feature check, then closes
     * both profile proxies with mode 0.
     */
    @Override
    public final void onStop() {
        super.onStop();
        Log.d(TAG, "onstop ");
        getActivity().unregisterReceiver(connectionStateReceiver);
        if (FeatureFlags.isMultiA2dpSupported()) {
            getActivity().unregisterReceiver(multiA2dpReceiver);
            getActivity().unregisterReceiver(audioStateReceiver);
        }
        getActivity().unregisterReceiver(vendorEventReceiver);
        closeProfileProxies(0);
    }

    /**
     * Keeps a single helper and refreshes its references, because the service, handlers, view and
     * headset proxy change across the lifecycle.
     */
    public final void initIntelligentPick() {
        if (intelligentPickHelper == null) {
            intelligentPickHelper = new HeadsetFeatureHandler(deviceModel, getActivity(), rootView, handler, service, messageHandler, deviceInfo, headsetProfile, device, this);
        } else {
            intelligentPickHelper.updateReferences(deviceModel, getActivity(), rootView, handler, service, messageHandler, deviceInfo, headsetProfile, device, this);
        }
    }

    /**
     * A null activity does nothing. In the headset activity, a missing manager or a fragment that
     * is not resumed falls back to the activity's support back stack. Any other host goes back
     * when resumed and finishes otherwise.
     */
    public final void popBack() {
        if (getActivity() != null) {
            if (getActivity() instanceof MiuiHeadsetActivity) {
                FragmentManager manager = getFragmentManager();
                // Before the fragment is resumed, its own manager may not accept a back-stack
                // change, so the activity's manager is used instead.
                if (manager == null || !isResumed()) {
                    getActivity().getSupportFragmentManager().popBackStack();
                } else {
                    manager.popBackStack();
                }
            } else if (isResumed()) {
                getActivity().onBackPressed();
            } else {
                getActivity().finish();
            }
        }
    }

    /**
     * Checks the same flags position (15) that sets hasSilentUpgrade in onCreate. A null or
     * malformed support string gives false.
     */
    public final boolean hasAtSupport() {
        Log.d(TAG, "getAtSupport 15");
        try {
            if (supportInfo != null) {
                String[] split = supportInfo.split("\\,");
                if (split.length != 2) {
                    Log.e(TAG, "error length");
                    return false;
                }
                if (!TextUtils.isEmpty(split[1]) && split[1].length() == 24) {
                    // Character code 49 is '1'.
                    char charAt = split[1].charAt(15);
                    if (charAt == 49) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            ErrorLogger.logError("getAtSupport error ", e, TAG);
        }
        return false;
    }

    /**
     * Skipped entirely when Bluetooth is off. The application context keeps the proxies
     * independent of the activity instance.
     */
    public final void registerProfileProxies() {
        BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
        if (btAdapter != null && btAdapter.isEnabled()) {
            btAdapter.getProfileProxy(getActivity().getApplicationContext(),
                    a2dpProfileListener, 2);
            btAdapter.getProfileProxy(getActivity().getApplicationContext(),
                    headsetProfileListener, 1);
        }
    }

    /**
     * Defers handling by 10 ms to the main handler. Nothing happens before onCreateView creates
     * that handler.
     */
    public final void onReceiverMessage(int type, String message) {
        Log.d(TAG, "receiver message" + message + "type " + type);
        if (handler != null) {
            handler.postDelayed(new ActionTask(this, type, message, 8), 10L);
        }
    }

    /**
     * Disables switches that need a live connection. While hasAutoAck is set it disables the
     * in-ear test switch, and while autoAckVisible is set it disables the auto-answer switch.
     */
    public final void resetPreferenceStates() {
        try {
            if (hasAutoAck) {
                CheckBoxPreferenceWrap autoAckPreference = (CheckBoxPreferenceWrap) inEarTestPref;
                if (autoAckPreference != null) {
                    autoAckPreference.setEnabled(false);
                }
            }
            if (autoAckVisible) {
                CheckBoxPreferenceWrap preference4 = (CheckBoxPreferenceWrap) autoAckPref;
                if (preference4 != null) {
                    preference4.setEnabled(false);
                }
            }
        } catch (Exception e) {
            ErrorLogger.logError("error ", e, TAG);
        }
    }

    /**
     * Routes device status by key. Pick-free keys go to the helper, hot-word keys end here, and
     * other keys must be the device's address and carry a 16-field comma-separated value. Any
     * exception is logged and the update dropped.
     */
    public final void refreshStatus(String key, String value) {
        try {
            Log.d(TAG, "refreshStatus: " + value);
            // Refreshes the helper's references before it handles the pick-free value.
            if (key.startsWith("Intelligentpickfree")) {
                initIntelligentPick();
                intelligentPickHelper.onAddressMatch(key, value);
                return;
            }
            if (key.startsWith("HOTWORDSTATE")) {
                key.replace("HOTWORDSTATE", "").equalsIgnoreCase(device.getAddress());
                return;
            }
            if (key.startsWith("SILENT_UPGRADE_STATE")) {
                throw null;
            }
            Log.d(TAG, "mSupportWindNoise:false");
            String inEarData;
            String ancData;
            String lightData;
            String touchData;
            String audioModeData;
            String icStatusData;
            String multiConnectData;
            // Status is processed only while a headset proxy is held.
            if ((headsetProfile == null)) {
                Log.d(TAG, "mBluetoothHfp null");
                return;
            }
            // The -1 limit keeps trailing empty fields. For example, "a,b," splits into three
            // fields instead of two, so a payload ending in empty fields still counts 16.
            String[] arrString = ((String) value).split("\\,", -1);
            // A payload for another address is logged and ignored.
            if (!key.equalsIgnoreCase(device.getAddress())) {
                Log.d(TAG, "callback data is not belong to this device");
                return;
            }
            // A field count other than 16 ignores the whole payload.
            if (arrString.length == 16) {
                inEarData = arrString[0];
                ancData = arrString[1];
                lightData = arrString[2];
                touchData = arrString[3];
                audioModeData = arrString[4];
                icStatusData = arrString[5];
                multiConnectData = arrString[6];
                String extraData = arrString[7];
                String inEarEnabledData = arrString[8];
                String ancDataCopy = arrString[9];
                String lightDataCopy2 = arrString[11];
                String lightDataCopy3 = arrString[12];
                String lightDataCopy4 = arrString[13];
                String lightDataCopy5 = arrString[14];

                if (!TextUtils.isEmpty(inEarData)) {
                    if (!TextUtils.isEmpty(ancData)) {
                        if (!TextUtils.isEmpty(lightData)) {
                            if (!TextUtils.isEmpty(touchData)) {
                                if (!TextUtils.isEmpty(audioModeData)) {
                                    if (!TextUtils.isEmpty(icStatusData)) {
                                        if (!TextUtils.isEmpty(multiConnectData)) {
                                            if (TextUtils.isEmpty(extraData)) {
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                // Field 9 goes as the first value of a DeviceTask and field 12 as the second, both
                // posted to the main handler after 10 ms.
                if (!TextUtils.isEmpty(ancDataCopy)) {
                    String finalAncData = ancDataCopy;
                    if (handler != null) {
                        handler.postDelayed(new DeviceTask(this, finalAncData, "", 6), 10L);
                    }
                }
                if (!TextUtils.isEmpty(inEarEnabledData)) {
                    // Only "true" in any letter case gives true; any other text in field 8 means
                    // off.
                    boolean enabled = Boolean.parseBoolean(arrString[8]);
                    Log.e(TAG, "get in ear status succeed: " + enabled);
                    if (handler != null) {
                        handler.postDelayed(new DeferredToggleTask(this, enabled, 1), 10);
                    }
                }

                // Fields 11, 13 and 14 become receiver messages of types 1, 3 and 4.
                if (!TextUtils.isEmpty(lightDataCopy2)) {
                    onReceiverMessage(1, lightDataCopy2);
                }

                if (!TextUtils.isEmpty(lightDataCopy3)) {
                    String finalLightData = lightDataCopy3;
                    if (handler != null) {
                        handler.postDelayed(new DeviceTask(this, "", finalLightData, 6), 10L);
                    }
                }
                if (!TextUtils.isEmpty(lightDataCopy4)) {
                    onReceiverMessage(3, lightDataCopy4);
                }
                if (!TextUtils.isEmpty(lightDataCopy5)) {
                    onReceiverMessage(4, lightDataCopy5);
                }
            }
        } catch (Exception e) {
            ErrorLogger.logError("error to refresh status ", e, TAG);
        }
    }

    /**
     * Sends message 105 to the service's Bluetooth handler with arg1 set to 1 when the in-ear
     * switch is checked and 0 otherwise, and the device as the object. onPreferenceChange sets the
     * switch before calling this.
     */
    public final void toggleInEarTest() {
        try {
            CheckBoxPreference preference = (CheckBoxPreference) findPreference("Ineartest");
            Handler handler0;
            Message message;
            // A missing switch counts as unchecked, so 0 is sent.
            if (preference == null || !preference.isChecked()) {
                handler0 = ((HeadsetBinder) service).service.btHandler;
                // Without a Bluetooth handler in the service, no message is sent.
                if (handler0 == null) {
                    return;
                }
                message = handler0.obtainMessage(105, 0, 0, (Object) device);
            } else {
                handler0 = ((HeadsetBinder) service).service.btHandler;
                if (handler0 == null) {
                    return;
                }
                message = handler0.obtainMessage(105, 1, 0, (Object) device);
            }
            handler0.sendMessage(message);
        } catch (Exception e) {
            ErrorLogger.logError("error ", e, TAG);
        }
    }

    /**
     * Same as the Activity overload. Both run on older platform paths, so the host must be a
     * MiuiHeadsetActivity here too.
     */
    @Override
    public final void onAttach(Context activity) {
        super.onAttach(activity);
        hostActivity = getActivity();
        device = ((MiuiHeadsetActivity) activity).headsetDevice;
        supportInfo = ((MiuiHeadsetActivity) activity).deviceSupport;
    }
}
