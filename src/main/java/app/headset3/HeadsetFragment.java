/*
 * Runs the settings screen for one Bluetooth headset. It takes the device and a "model,flags"
 * support string from the host MiuiHeadsetActivity or from its arguments, shows or hides
 * preference rows to match, and wires click listeners to them. Work runs through uiHandler for
 * short delayed UI runnables, a MessageHandler on a private HandlerThread for numbered requests,
 * and the service's btHandler for OTA messages. ANC, firmware-update, function-key and battery
 * helpers are created lazily, and each init call points them again at the current view, handlers
 * and service. Lifecycle order matters: onCreate resolves the device and its cached profile state,
 * onCreateView inflates and starts the worker thread, onStart and onStop pair receiver and
 * profile-proxy registration, and onDestroy drains the handlers.
 */
package app.headset3;

import app.panel.PopupController;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.SystemProperties;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import androidx.core.content.ContextCompat;
import app.callbacks.ActionTask;
import app.callbacks.VolumeUpdateRunnable;
import app.ui.AppProvider;
import app.device.DeviceUtils;
import app.work.CompatUtils;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import app.dispatch2.ErrorLogger;
import app.ble.callback.BluetoothEngineImpl;
import app.headset.SpatialSoundWrapper;
import app.headset.DeviceInfo;
import app.headset.HeadsetBinder;
import app.headset.mma.MmaRegisterManager;
import app.headset.ui.AutoUpgradeState;
import app.headset.ui.BatteryUiUpdater;
import app.headset.ui.HeadsetBatteryController;
import app.headset.ui.HeadsetFeatureHandler;
import app.features.FeatureFlags;
import app.service.HeadsetService;
import app.bluetooth.ProfileManager;
import cache.DeviceCache;
import headsetapi.CommandSenderBase;
import app.toast.ToastUtil;
import app.ui2.MessageHandler;
import app.util.AutoAncStore;
import app.util.FragmentViewUtils;
import app.util2.HeadsetFeatures;
import headset.anc.AncController;
import headset.anc.HeadsetAncController;
import headset.anc.HeadsetAncController2;
import headset.anc.HeraAncPage;
import headset.anc.PorscheAncHeadset;
import bz.zaa.mibudsm8.MiBudsApp;
import bz.zaa.mibudsm8.R;
import bz.zaa.mibudsm8.ui.activities.MiuiHeadsetActivity;
import bz.zaa.viewm8.preference.PreferenceRightArrow;
import effects.ViewEffects;
import render.ViewEffectRenderer;

import java.lang.ref.WeakReference;
import java.util.Arrays;

import org.json.JSONObject;

/**
 * Suppresses the lint missing-permission warning for every Bluetooth call in the class, such as
 * connection-state queries, profile proxies and address reads.
 */
@SuppressLint("MissingPermission")
public class HeadsetFragment extends Fragment {

    protected static final String TAG = "M8MiHeadsetFragment";

    /**
     * Codenames compared against the ro.product.device system property. Membership is an exact
     * string match through Arrays.asList(...).contains, so an entry must equal the property value
     * in full, case included. isCodecEnabled uses this list for default codes and as its final
     * fallback.
     */
    public static final String[] defaultDeviceList = {
            "star", "mars", "venus", "haydn", "haydnin", "cetus", "cmi", "umi", "lmi", "lmipro", "lmiin", "apollo", "cas", "alioth",
            "picasso", "gauguin"
    };
    /**
     * Consulted by isCodecEnabled only for the single config "01010605" inside the group-six
     * branch, and only when the qcom/API-31 shortcut did not already return true.
     */
    public static final String[] qcomDeviceList = {
            "haydn", "alioth", "star", "mars", "renoir", "venus", "cmi", "umi", "lmi", "cas", "gauguin", "odin", "phoenix", "apollo", "picasso", "lmipro",
            "gauguinpro", "haydnpro", "mona", "lisa", "vili", "cetus", "psyche"
    };
    /**
     * Consulted by isCodecEnabled for group-six configs other than "01010605" when the qcom/API-31
     * shortcut does not apply.
     */
    public static final String[] codecDeviceList = {
            "venus", "renoir", "courbet", "alioth", "aliothin", "haydn", "haydnin", "chopin", "star", "mars", "ares", "aresin", "odin",
            "phoenix", "phoenixin", "cmi", "umi", "lmi", "lmipro", "lmiin", "lmiinpro", "cas", "gauguin", "gauguinpro", "gauguininpro",
            "apollo", "picasso", "cezanne", "sweet", "sweetin"
    };
    /**
     * Consulted by isCodecEnabled for group-three configs that are also group-two codes, on
     * non-qcom platforms below API level 31.
     */
    public static final String[] hdCodecDeviceList = {
            "star", "mars", "venus", "haydn", "haydnin", "cetus", "cmi", "umi", "lmi", "lmipro", "lmiin", "apollo", "cas", "alioth", "picasso", "gauguin",
            "vili", "odin", "mona", "enuma", "lime", "lemon", "pomelo", "cezanne", "chopin", "ares", "renoir", "haydnpro", "gauguinpro", "camellia", "lisa",
            "begonia", "cannon", "lancelot", "merlin", "cetus", "psyche", "pissarro", "pissarropro", "pissarroin", "pissarroinpro", "evergo", "evergreen"
    };
    /**
     * Consulted by isCodecEnabled for group-three configs that are not group-two codes, on
     * non-qcom platforms below API level 31.
     */
    public static final String[] hdCodecLegacyDeviceList = {
            "star",
            "mars",
            "venus",
            "vili",
            "haydn", "haydnin",
            "agate", "amber",
            "cmi",
            "umi",
            "apollo",
            "tucana", "toco",
            "psyche",
            "pissarro", "pissarropro", "pissarroin", "pissarroinpro",
            "evergo", "evergreen"
    };
    /**
     * Consulted only by isHdAudioEnabled, which also requires a group-two config.
     */
    public static final String[] hdAudioDeviceList = {
            "odin"
    };
    /**
     * Product model codes for which onCreateView sets hasFeatureJ. The flag is cleared again there
     * when isCodecEnabled rejects the model.
     */
    public static final String[] headTrackCodeList = {
            "0201010000", "0201010001", "01010605", "01010607", "01010703", "01010704", "01011004", "01010705", "01010707", "01011103"
    };

    /**
     * Stays null until handleOtaInfo2 handles OTA info for this device, and resetOtaUi sets it to
     * false. pushOnlineVersion tests it with Boolean.TRUE.equals, so null counts as not ready.
     */
    public Boolean otaInfoReady;
    public View rootView;
    /**
     * Expected form "model,flags", where flags is a 24-character string of '0'/'1'. Both
     * onCreateView and isAtSupported parse it and reject anything that does not split into exactly
     * two parts.
     */
    public String supportInfo;
    /**
     * Worker thread whose looper backs the MessageHandler in handler. onCreateView quits any
     * previous one before starting a new one, and onDestroy quits it.
     */
    public HandlerThread handlerThread;
    public AutoAncStore deviceConfig;
    public FragmentActivity hostContext;
    public BluetoothA2dp a2dpProxy;
    public BluetoothHeadset headsetProxy;
    public ProfileManager profileManager;
    public HeadsetService profileState;
    public VolumeUpdateRunnable bondListener;
    public BluetoothDevice bluetoothDevice;
    public String productModel;
    /**
     * Created lazily by onCreateView or loadServiceStatus with no explicit looper, so it binds to
     * the calling thread's looper. Every 10 ms delayed UI runnable is posted here, and onDestroy
     * clears its queue.
     */
    public Handler uiHandler;
    public AlertPresenter statusUpdater = null;
    public PopupController popupController = null;
    public AutoUpgradeState firmwareUpdater = null;
    public HeadsetFeatureHandler funcKeyHelper = null;
    public HeadsetAncController ancController = null;
    public HeadsetBatteryController otaStatusChecker = null;
    public final Object a2dpLock = new Object();
    public final Object headsetLock = new Object();
    public String localVersionName = "";
    /**
     * Firmware version code reported by the headset; -1 means not yet received. applyVidPidVersion
     * sets it, and it is compared with onlineVersionCode to decide whether an update is offered.
     */
    public int newVersionCode = -1;
    public String clientId = "";
    public String productCode = "";
    public String onlineVersionName = "";
    /**
     * Latest available version code; -1 means unknown. handleOtaInfo2 shows the update dot only
     * when both codes are known and this one is greater.
     */
    public int onlineVersionCode = -1;
    /**
     * Cast to HeadsetBinder wherever it is used. It comes from the host activity's getService,
     * with MiBudsApp.service as the fallback.
     */
    public CommandSenderBase serviceProxy = null;
    public final SpatialSoundWrapper featureFlags = new SpatialSoundWrapper();
    /**
     * Set from flag index 16 of the support string. updateVersionUi uses it to show or hide the
     * account_info row.
     */
    public boolean hasMarginFeature = false;
    public boolean hasFeatureH = false;
    public boolean hasFeatureI = false;
    public boolean hasFeatureJ = false;
    public boolean hasHeadTrack = false;
    public boolean hasFeatureL = false;
    public boolean hasFeatureM = false;
    public boolean hasFeatureN = false;
    /**
     * True only when hasHeadTrack (flag index 21) and the featureFlags check both held during
     * onCreateView.
     */
    public boolean headTrackSupported = false;
    /**
     * Parsed from the service's command 110 reply in loadServiceStatus. It stays 0 when that reply
     * is empty.
     */
    public int localVersionCode = 0;
    /**
     * In the CN region, startOta fills this from service command 104. Other regions set it to
     * "INTL" once the network is active.
     */
    public String accountName = null;
    public boolean hasFeatureS = false;
    /**
     * Together with productId, held as a 4-character, zero-padded string after applyVidPidVersion,
     * e.g. "5a" becomes "005a".
     */
    public String vendorId = "";
    public String productId = "";
    /**
     * Message handler bound to handlerThread's looper, so numbered requests such as 101, 104, 107
     * and 108 run off the main thread. It is null until onCreateView.
     */
    public MessageHandler handler = null;
    /**
     * Receivers are told apart by their int variant: variant 0 is registered in onStart for
     * vendor-specific headset events, and variant 1 for codec, playing-state, active-device and
     * connection changes.
     */
    public final HeadsetEventReceiver2 headsetReceiver = new HeadsetEventReceiver2(this, 0);
    /**
     * Variant 0 listens for the A2DP profile proxy and variant 1 for the HEADSET proxy, both
     * requested in registerProfileProxies.
     */
    public final HeadsetProfileListener2 a2dpListener = new HeadsetProfileListener2(this, 0);
    public final HeadsetProfileListener2 headsetListener = new HeadsetProfileListener2(this, 1);
    public final HeadsetEventReceiver2 bluetoothReceiver = new HeadsetEventReceiver2(this, 1);

    /**
     * Applies the same value as start and end margin. The view's layout params must be
     * MarginLayoutParams, otherwise the cast throws, which updateMargins catches and logs.
     */
    public static void setMargins(int i, View view) {
        ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        marginLayoutParams.setMarginEnd(i);
        marginLayoutParams.setMarginStart(i);
        view.setLayoutParams(marginLayoutParams);
    }

    /**
     * Static, so it reads all state from the given fragment. An update is pushed only when the
     * headset's code is known and lower than the online one; for example, newVersionCode 5 against
     * onlineVersionCode 7 sends a JSON payload with OnlineVersion and OnlineVersionCode.
     */
    public static void pushOnlineVersion(HeadsetFragment headsetFragment) {
        if (headsetFragment.newVersionCode != -1 && headsetFragment.newVersionCode < headsetFragment.onlineVersionCode) {
            try {
                JSONObject jSONObject = new JSONObject();
                jSONObject.put("OnlineVersion", headsetFragment.onlineVersionName);
                jSONObject.put("OnlineVersionCode", headsetFragment.onlineVersionCode);
                String payload = jSONObject.toString();
                // The service's btHandler may be null, in which case nothing is sent. A
                // serviceProxy that is null or not a HeadsetBinder throws, and the catch below
                // logs it.
                Handler serviceHandler = ((HeadsetBinder) headsetFragment.serviceProxy).service.btHandler;
                if (serviceHandler != null) {
                    DeviceInfo deviceInfo = new DeviceInfo();
                    deviceInfo.device = headsetFragment.bluetoothDevice;
                    deviceInfo.productCode = headsetFragment.productCode;
                    deviceInfo.clientId = headsetFragment.clientId;
                    deviceInfo.payload = payload;
                    // The DeviceInfo carries device, product code, client id and the JSON payload
                    // in one message object, so the service receives them together.
                    serviceHandler.sendMessage(serviceHandler.obtainMessage(107, deviceInfo));
                }
            } catch (Exception e2) {
                ErrorLogger.logError("error ", e2, TAG);
            }
        } else if (!TextUtils.isEmpty(headsetFragment.localVersionName) && Boolean.TRUE.equals(headsetFragment.otaInfoReady)) {
            String message;
            try {
                message = AppProvider.getApp().getString(R.string.headset_last_version);
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
                // If the string resource cannot be found, the toast shows the numeric resource id
                // as text instead of failing.
                message = String.valueOf(R.string.headset_last_version);
            }
            ToastUtil.INSTANCE.showToast(message, 1);
        }
    }

    /**
     * Decides codec support from the config code, the platform reported by FeatureFlags, the API
     * level and the phone's ro.product.device codename. The first matching group returns.
     */
    public static boolean isCodecEnabled(String codecConfig) {
        String value = SystemProperties.get("ro.product.device");
        Log.e(TAG, "checkPhoneCodecEnable " + codecConfig + ", " + value);
        // An empty or missing device property always means unsupported, before any config code is
        // examined.
        if (TextUtils.isEmpty(value)) {
            return false;
        }
        if (HeadsetFeatures.isGroupSixCode(codecConfig)) {
            // SDK_INT > 30 means API level 31 or newer. On a qcom platform there, group-six
            // configs are accepted without a device-list lookup.
            if ("qcom".equals(FeatureFlags.getPlatform()) && Build.VERSION.SDK_INT > 30) {
                return true;
            }
            return Arrays.asList("01010605".equals(codecConfig) ? qcomDeviceList : codecDeviceList)
                    .contains(value);
        }
        // Group three is rejected outright on qcom and accepted on any other platform from API
        // level 31. Below that, the codename list depends on whether the code is also group two.
        if (HeadsetFeatures.isGroupThreeCode(codecConfig)) {
            if ("qcom".equals(FeatureFlags.getPlatform())) {
                return false;
            }
            if (Build.VERSION.SDK_INT > 30) {
                return true;
            }
            return Arrays.asList(
                            HeadsetFeatures.isGroupTwoCode(codecConfig) ?
                                    hdCodecDeviceList :
                                    hdCodecLegacyDeviceList
                    )
                    .contains(value);
        }
        // Group-five configs are never codec-enabled on any phone.
        if (HeadsetFeatures.isGroupFiveCode(codecConfig)) {
            return false;
        }
        // For default codes and "0201010001": on API level 31+ only the platform matters (qcom
        // yes, others no); below that the codename must be in defaultDeviceList.
        if (HeadsetFeatures.isDefaultCode(codecConfig) || "0201010001".equals(codecConfig)) {
            return Build.VERSION.SDK_INT > 30 ? "qcom".equals(FeatureFlags.getPlatform()) : Arrays.asList(defaultDeviceList).contains(value);
        }
        // Any config that matches no group falls back to the default codename list, whatever the
        // API level.
        return Arrays.asList(defaultDeviceList).contains(value);
    }

    // Appends the binary form of each hex pair, padded to at least 4 digits, until 8 bits are collected
    public static String hexToBinaryString(String str) {
        // Example: "050C" gives 5 as "101", padded to "0101", then 12 as "1100", so the result is
        // "01011100". A pair such as "3F" gives "111111" with no padding, so the output can go
        // past 8 bits.
        StringBuilder sb = new StringBuilder();
        int i = 0;
        while (sb.length() < 8) {
            int i2 = i + 2;
            try {
                // Each pass consumes two characters. When the input runs out, substring throws and
                // the loop stops with the bits gathered so far; an empty input returns an empty
                // string.
                String binaryString = Integer.toBinaryString(Integer.parseInt(str.substring(i, i2), 16));
                if (binaryString.length() != 4) {
                    StringBuilder sb2 = new StringBuilder(binaryString);
                    while (sb2.length() < 4) {
                        sb2.insert(0, "0");
                    }
                    binaryString = sb2.toString();
                }
                sb.append(binaryString);
                i = i2;
            } catch (Exception e) {
                Log.w(TAG, "hexToBinaryString error " + e);
                break;
            }
        }
        return sb.toString();
    }

    /**
     * A null activity, or no active network, returns false. Any active network that reports itself
     * available returns true, whatever its type.
     */
    public static boolean isNetworkAvailable(FragmentActivity fragmentActivity) {
        if (fragmentActivity != null) {
            NetworkInfo activeNetworkInfo = ((ConnectivityManager) fragmentActivity.getSystemService(Context.CONNECTIVITY_SERVICE))
                    .getActiveNetworkInfo();
            if (activeNetworkInfo != null && activeNetworkInfo.isAvailable()) {
                Log.d(TAG, "network changed type:" + activeNetworkInfo.getType());
                return true;
            }
        }
        Log.i(TAG, "network not available");
        return false;
    }

    /**
     * True only for a group-two config on a phone whose codename is in hdAudioDeviceList. A
     * failing or empty property read returns false.
     */
    public static boolean isHdAudioEnabled(String codecConfig) {
        String value;
        try {
            value = SystemProperties.get("ro.product.device");
        } catch (Exception e2) {
            Log.d(TAG, "deal HD audio enable error: " + e2);
            value = null;
        }
        if (TextUtils.isEmpty(value)) {
            Log.d(TAG, "phone is empty");
            return false;
        }
        return HeadsetFeatures.isGroupTwoCode(codecConfig) && Arrays.asList(hdAudioDeviceList).contains(value);
    }

    /**
     * Puts the screen into its disconnected state: battery view refresh, ANC UI reset with "-1",
     * firmware and function-key rows disabled, update dot hidden. onResume calls it when the
     * headset profile does not report a connection. Any exception is logged and the remaining
     * steps are skipped.
     */
    public final void resetOtaUi() {
        try {
            HeadsetBatteryController headsetBatteryController = this.otaStatusChecker;
            if (headsetBatteryController != null && headsetBatteryController.handlerRef != null && headsetBatteryController.handlerRef.get() != null) {
                ((Handler) headsetBatteryController.handlerRef.get()).postDelayed(new BatteryUiUpdater(headsetBatteryController, 1), 10);
            }
            // The controller may not exist yet when this runs from onResume, so it is created or
            // re-pointed first; otherwise updateAncUi would be called on null.
            initAncController();
            this.ancController.updateAncUi("-1");
            PreferenceRightArrow preferenceRightArrow = this.rootView.findViewById(R.id.firmware_upgrade);
            if (preferenceRightArrow != null) {
                preferenceRightArrow.setEnable(false);
                preferenceRightArrow.remindText.setAlpha(0.0f);
                preferenceRightArrow.setSubtitle(this.hostContext.getResources().getString(R.string.ota_text));
            }
            PreferenceRightArrow preferenceRightArrow2 = this.rootView.findViewById(R.id.function_key_settings);
            if (preferenceRightArrow2 != null) {
                preferenceRightArrow2.setEnable(false);
            }
            this.otaInfoReady = false;
            // Called again so that the controller's weak references match the current view and
            // handlers before its initialized flag is cleared.
            initAncController();
            // Clearing initialized, together with the static flags below, makes the ANC page run
            // its first-time setup again on the next connection.
            this.ancController.initialized = false;
            if (this.ancController instanceof HeraAncPage) {
                HeraAncPage.initial = true;
            } else if (this.ancController instanceof PorscheAncHeadset) {
                PorscheAncHeadset.enabledFlag = true;
                ((View) ((PorscheAncHeadset) this.ancController).rootViewRef.get()).findViewById(R.id.cosPhone).setVisibility(View.GONE);
            }
        } catch (Exception e2) {
            ErrorLogger.logError("error ", e2, TAG);
        }
    }

    /**
     * Runs on the UI thread. Rows are enabled only for a non-empty version string and when the
     * headset profile reports STATE_CONNECTED (2) or DeviceUtils confirms headset support.
     */
    public final void updateVersionUi(String str) {
        try {
            Log.d(TAG, "update the version code in ui thread");
            boolean z = true;
            // A missing headset proxy counts as not connected, so a device known only through
            // DeviceUtils can still enable the rows.
            boolean z2 = this.headsetProxy != null && CompatUtils.getBluetoothConnectionStateAlt(this.headsetProxy, this.bluetoothDevice) == 2;
            boolean hasHeadsetSupport = DeviceUtils.hasHeadsetSupport(this.hostContext, this.bluetoothDevice);
            if (this.rootView == null) {
                Log.d(TAG, "mRootView is null");
                return;
            }
            if (!TextUtils.isEmpty(str)) {
                if (!z2 && !hasHeadsetSupport) {
                    z = false;
                }
                if (z) {
                    Log.d(TAG, "update the version " + str);
                    PreferenceRightArrow preferenceRightArrow = this.rootView.findViewById(R.id.firmware_upgrade);
                    if (preferenceRightArrow != null) {
                        preferenceRightArrow.setSubtitle(getString(R.string.current_version, str));
                        preferenceRightArrow.setEnable(true);
                    }
                    PreferenceRightArrow preferenceRightArrow2 = this.rootView.findViewById(R.id.function_key_settings);
                    if (preferenceRightArrow2 != null) {
                        preferenceRightArrow2.setEnable(true);
                    }
                }
            }
            View view = this.rootView;
            if (view != null) {
                // Updated on every call, even with an empty version, so the account row always
                // matches flag index 16.
                view.findViewById(R.id.account_info).setVisibility(hasMarginFeature ? View.VISIBLE : View.GONE);
            }
            View view2 = this.rootView;
            // With flag index 0 set, both rows are enabled through View.setEnabled whatever the
            // connection state; the PreferenceRightArrow setEnable above is a separate call.
            if (view2 == null || !hasFeatureN) {
                return;
            }
            view2.findViewById(R.id.firmware_upgrade).setEnabled(true);
            this.rootView.findViewById(R.id.function_key_settings).setEnabled(true);
        } catch (Exception e2) {
            ErrorLogger.logError("error ", e2, TAG);
        }
    }

    /**
     * Reapplies margins from dimension resources, so after onConfigurationChanged or onResume they
     * match the current configuration. Each card view must exist in the layout and carry margin
     * params, or the exception is logged and later cards are skipped.
     */
    public final void updateMargins() {
        try {
            if (this.rootView != null) {
                setMargins(this.hostContext.getResources().getDimensionPixelSize(R.dimen.margins_left_22), this.rootView.findViewById(R.id.card_ota));
                setMargins(this.hostContext.getResources().getDimensionPixelSize(R.dimen.margins_left_22), this.rootView.findViewById(R.id.devices_define));
                setMargins(this.hostContext.getResources().getDimensionPixelSize(R.dimen.margins_left_39), this.rootView.findViewById(R.id.feature_func));
                setMargins(this.hostContext.getResources().getDimensionPixelSize(R.dimen.margins_left_20), this.rootView.findViewById(R.id.feature_ai));
            }
        } catch (Exception e2) {
            ErrorLogger.logError("error ", e2, TAG);
        }
    }

    /**
     * @param str  vid
     * @param str2 pid
     * @param str3 fmw
     */
    public final void applyVidPidVersion(String str, String str2, String str3) {
        Log.d(TAG, "update the version code " + str3);
        this.vendorId = str;
        this.productId = str2;
        Log.d(TAG, "1 mVid=" + this.vendorId + " mPid=" + this.productId);
        StringBuilder sb;
        // Left-pads to four characters: a 1-, 2- or 3-character value gets three, two or one
        // leading zeros. Values of length 4 or more pass through unchanged.
        if (!TextUtils.isEmpty(this.vendorId)) {
            int length = this.vendorId.length();
            if (length != 4) {
                if (length == 3) {
                    sb = new StringBuilder();
                    sb.append("0");
                    sb.append(this.vendorId);
                    this.vendorId = sb.toString();
                } else if (length == 2) {
                    sb = new StringBuilder();
                    sb.append("00");
                    sb.append(this.vendorId);
                    this.vendorId = sb.toString();
                } else if (length == 1) {
                    sb = new StringBuilder();
                    sb.append("000");
                    sb.append(this.vendorId);
                    this.vendorId = sb.toString();
                }
            }
        }
        if (!TextUtils.isEmpty(this.productId)) {
            int length2 = this.productId.length();
            if (length2 != 4) {
                if (length2 == 3) {
                    sb = new StringBuilder();
                    sb.append("0");
                    sb.append(this.productId);
                    this.productId = sb.toString();
                } else if (length2 == 2) {
                    sb = new StringBuilder();
                    sb.append("00");
                    sb.append(this.productId);
                    this.productId = sb.toString();
                } else if (length2 == 1) {
                    sb = new StringBuilder();
                    sb.append("000");
                    sb.append(this.productId);
                    this.productId = sb.toString();
                }
            }
        }
        Log.d(TAG, "2 mVid=" + this.vendorId + " mPid=" + this.productId);
        // The firmware string must be "code+name", e.g. "123+1.2.3" gives newVersionCode 123 and
        // localVersionName "1.2.3". Any other number of parts leaves both untouched.
        String[] split = str3.split("\\+");
        if (split.length == 2) {
            // A non-numeric code part throws NumberFormatException, which this method does not
            // catch, so it reaches the caller.
            this.newVersionCode = Integer.parseInt(split[0]);
            AutoAncStore autoAncStore = this.deviceConfig;
            if (autoAncStore != null && this.hostContext != null) {
                autoAncStore.save(this.newVersionCode, "NEWFWCODEFOREROS", this.hostContext);
            }
            this.localVersionName = split[1];
        }
        if (this.uiHandler != null) {
            // Variant 0 of VersionPostRunnable runs for the CN region and variant 1 for all
            // others, both 10 ms later on the UI handler. Nothing is posted before uiHandler
            // exists.
            if ("CN".equals(DeviceUtils.getRegion())) {
                this.uiHandler.postDelayed(new VersionPostRunnable(this, 0), 10);
            } else {
                this.uiHandler.postDelayed(new VersionPostRunnable(this, 1), 10);
            }
        }
    }

    /**
     * Mode 0 closes both proxies, mode 1 only A2DP, mode 2 only HEADSET, and any other value does
     * nothing. Profile ids 2 and 1 are BluetoothProfile.A2DP and HEADSET.
     */
    public final void closeProfiles(int i) {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        FragmentViewUtils.logDebugWithInt(" ", i, TAG);
        if (bluetoothAdapter == null) {
            return;
        }
        if (i != 0) {
            if (i == 1) {
                // Each closed proxy is set to null, so later connection checks such as onResume's
                // see it as unavailable until the listener delivers a new one.
                bluetoothAdapter.closeProfileProxy(2, this.a2dpProxy);
                this.a2dpProxy = null;
                return;
            } else if (i != 2) {
                return;
            }
        } else {
            bluetoothAdapter.closeProfileProxy(2, this.a2dpProxy);
            this.a2dpProxy = null;
        }
        bluetoothAdapter.closeProfileProxy(1, this.headsetProxy);
        this.headsetProxy = null;
    }

    /**
     * Builds the ANC controller once, picking the subclass from the first product-model group that
     * matches in this order. Every call, including the first, then re-points the controller's weak
     * references at the current activity, view, handlers, service, headset proxy and this
     * fragment.
     */
    public final void initAncController() {
        if (this.ancController == null) {
            if (HeadsetFeatures.isGroupOneCode(this.productModel)) {
                HeraAncPage heraAncPage = new HeraAncPage(this.productModel, getActivity(), this.rootView, this.uiHandler, this.serviceProxy, this.handler, this.profileState, this.headsetProxy, this.bluetoothDevice, this);
                heraAncPage.wearStatus = -1;
                Log.d("M8MiHeadsetAncHera", "create M8MiuiHeadsetAncHera");
                HeraAncPage.autoAnc = true;
                this.ancController = heraAncPage;
            } else if (HeadsetFeatures.isListedCode(this.productModel)) {
                AncController anc = new AncController(this.productModel, getActivity(), this.rootView, this.uiHandler, this.serviceProxy, this.handler, this.profileState, this.headsetProxy, this.bluetoothDevice, this);
                anc.lastAncMode = -1;
                AncController.autoAncSupported = HeadsetFeatures.checkMmaFeature();
                this.ancController = anc;
            } else if (HeadsetFeatures.isGroupEightCode(this.productModel)) {
                HeadsetAncController2 ancController2 = new HeadsetAncController2(this.productModel, getActivity(), this.rootView, this.uiHandler, this.serviceProxy, this.handler, this.profileState, this.headsetProxy, this.bluetoothDevice, this);
                ancController2.wearStatus = -1;
                Log.d("M8MiHeadsetAncLeto", "create MiHeadsetAncLeto ");
                this.ancController = ancController2;
            } else if (HeadsetFeatures.isGroupTwelveCode(this.productModel)) {
                PorscheAncHeadset porscheAncHeadset = new PorscheAncHeadset(this.productModel, getActivity(), this.rootView, this.uiHandler, this.serviceProxy, this.handler, this.profileState, this.headsetProxy, this.bluetoothDevice, this);
                PorscheAncHeadset.screenActive = true;
                this.ancController = porscheAncHeadset;
            } else {
                this.ancController = new HeadsetAncController(this.productModel, getActivity(), this.rootView, this.uiHandler, this.serviceProxy, this.handler, this.profileState, this.headsetProxy, this.bluetoothDevice, this);
            }
        }
        // The refresh runs even for a freshly built controller. Without it, a controller made
        // before onCreateView would keep a null root view, and one kept across view recreation
        // would hold the old view.
        HeadsetAncController headsetAncController = this.ancController;
        String str = this.productModel;
        FragmentActivity activity = getActivity();
        View view = this.rootView;
        Handler handler2 = this.uiHandler;
        CommandSenderBase commandSenderBase = this.serviceProxy;
        MessageHandler messageHandler = this.handler;
        BluetoothHeadset bluetoothHeadset = this.headsetProxy;
        BluetoothDevice bluetoothDevice2 = this.bluetoothDevice;
        Log.d("M8MiuiHeadsetAnc", "refresh: variable");
        headsetAncController.productId = str;
        headsetAncController.fragmentRef = new WeakReference<>(activity);
        headsetAncController.rootViewRef = new WeakReference<>(view);
        headsetAncController.handlerRef = new WeakReference<>(handler2);
        headsetAncController.deviceManagerRef = new WeakReference<>(commandSenderBase);
        headsetAncController.messageHandlerRef = new WeakReference<>(messageHandler);
        headsetAncController.device = bluetoothDevice2;
        headsetAncController.headsetRef = new WeakReference<>(bluetoothHeadset);
        headsetAncController.deviceInfoRef = new WeakReference<>(this);
    }

    /**
     * The first call creates the updater. Later calls replace model, context, handler and service
     * references only when the new value is non-empty or non-null, so a refresh never clears a
     * value already set. loadServiceStatus calls this before it checks isFeatureEnabled.
     */
    public final void initFirmwareUpdater() {
        if (this.firmwareUpdater == null) {
            AutoUpgradeState updaterState = new AutoUpgradeState();
            updaterState.upgraded = false;
            updaterState.model = this.productModel;
            updaterState.contextRef = new WeakReference<>(getActivity());
            new WeakReference<>(this.rootView);
            updaterState.handlerRef = new WeakReference<>(this.uiHandler);
            updaterState.activityRef = new WeakReference<>(this.serviceProxy);
            new WeakReference<>(this.handler);
            updaterState.owner = this.profileState;
            updaterState.device = this.bluetoothDevice;
            new WeakReference<>(this.headsetProxy);
            new WeakReference<>(this);
            updaterState.preference = null;
            this.firmwareUpdater = updaterState;
        } else {
            AutoUpgradeState updaterState2 = this.firmwareUpdater;
            String str = this.productModel;
            FragmentActivity activity = getActivity();
            View view = this.rootView;
            Handler handler2 = this.uiHandler;
            CommandSenderBase commandSenderBase = this.serviceProxy;
            MessageHandler messageHandler = this.handler;
            HeadsetService deviceStateInjector = this.profileState;
            BluetoothHeadset bluetoothHeadset = this.headsetProxy;
            BluetoothDevice bluetoothDevice2 = this.bluetoothDevice;
            // A null or empty productModel leaves the previous model in place.
            if (!TextUtils.isEmpty(str)) {
                updaterState2.model = str;
            }
            if (activity != null) {
                updaterState2.contextRef = new WeakReference<>(activity);
            }
            if (view != null) {
                new WeakReference<>(view);
            }
            if (handler2 != null) {
                updaterState2.handlerRef = new WeakReference<>(handler2);
            }
            if (commandSenderBase != null) {
                updaterState2.activityRef = new WeakReference<>(commandSenderBase);
            }
            if (messageHandler != null) {
                new WeakReference<>(messageHandler);
            }
            if (updaterState2.owner != null) {
                updaterState2.owner = deviceStateInjector;
            }
            if (updaterState2.device != null) {
                updaterState2.device = bluetoothDevice2;
            }
            if (bluetoothHeadset != null) {
                new WeakReference<>(bluetoothHeadset);
            }
            new WeakReference<>(this);
            if (updaterState2.preference != null) {
                updaterState2.preference = null;
            }
        }
    }

    /**
     * Creates the function-key helper on first use. Later calls hand the same set of references to
     * updateReferences, so the helper follows view and service changes.
     */
    public final void initFuncKeyHelper() {
        HeadsetFeatureHandler headsetFeatureHandler = this.funcKeyHelper;
        if (headsetFeatureHandler == null) {
            this.funcKeyHelper = new HeadsetFeatureHandler(this.productModel, getActivity(), this.rootView, this.uiHandler, this.serviceProxy, this.handler, this.profileState, this.headsetProxy, this.bluetoothDevice, this);
        } else {
            headsetFeatureHandler.updateReferences(this.productModel, getActivity(), this.rootView, this.uiHandler, this.serviceProxy, this.handler, this.profileState, this.headsetProxy, this.bluetoothDevice, this);
        }
    }

    /**
     * In MiuiHeadsetActivity the back stack is popped: through this fragment's manager while
     * resumed, otherwise through the activity's support fragment manager. Any other host goes
     * back while resumed and is finished otherwise. Nothing happens when the fragment is detached.
     */
    public final void exitPage() {
        // A detached fragment does nothing here. onCreate and onCreateView call this when no
        // Bluetooth device was supplied.
        if (getActivity() != null) {
            if (getActivity() instanceof MiuiHeadsetActivity) {
                FragmentManager fragmentManager = getFragmentManager();
                if (fragmentManager == null || !isResumed()) {
                    getActivity().getSupportFragmentManager().popBackStack();
                } else {
                    fragmentManager.popBackStack();
                }
            } else if (isResumed()) {
                getActivity().onBackPressed();
            } else {
                getActivity().finish();
            }
        }
    }

    @Override
    public final void onAttach(Activity activity) {
        // The host must be a MiuiHeadsetActivity; any other activity throws ClassCastException
        // here. The device and support string read here can be overridden by arguments in
        // onCreate.
        super.onAttach(activity);
        this.hostContext = getActivity();
        this.bluetoothDevice = ((MiuiHeadsetActivity) activity).headsetDevice;
        this.supportInfo = ((MiuiHeadsetActivity) activity).deviceSupport;
    }

    @Override
    public final void onConfigurationChanged(Configuration configuration) {
        // Margins are recomputed before the superclass handles the change, using the resources of
        // the new configuration.
        updateMargins();
        super.onConfigurationChanged(configuration);
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Arguments, when present, replace the device and support string taken from the activity
        // in onAttach.
        if (getArguments() != null) {
            this.bluetoothDevice = (BluetoothDevice) getArguments().getParcelable("BT_Device");
            this.supportInfo = getArguments().getString("BT_Device_Support");
            Log.d(TAG, "getArguments(), mDevice: " + this.bluetoothDevice + " mSupport: " + this.supportInfo);
        }
        // With no device, profileManager stays null. onResume checks for that and returns early,
        // so the rest of the lifecycle skips device work.
        if (this.bluetoothDevice == null) {
            Log.w(TAG, "Activity started without a remote Bluetooth device");
            exitPage();
            return;
        }
        this.profileManager = ProfileManager.getInstance(this.hostContext);
        DeviceCache registry = (DeviceCache) this.profileManager.registry;
        HeadsetService headsetService = registry.findDevice(this.bluetoothDevice);
        this.profileState = headsetService;
        // The cache is searched first so one device keeps one HeadsetService entry; a device seen
        // for the first time is added.
        if (headsetService == null) {
            this.profileState = registry.addDevice(this.bluetoothDevice);
        }
    }

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        Log.d(TAG, "onCreateView");
        // Returning null means the fragment has no view. exitPage leaves the screen.
        if (this.bluetoothDevice == null) {
            Log.e(TAG, "mDevice is null in onCreateView()");
            exitPage();
            return null;
        }
        this.rootView = layoutInflater.inflate(R.layout.miuix_preference_fragment_headset, viewGroup, false);
        try {
            // A null supportInfo throws here; the exception is caught and logged, productModel
            // stays null and no rows are hidden.
            String[] split = this.supportInfo.split(",");
            if (split.length != 2) {
                Log.e(TAG, "error length");
            } else {
                this.productModel = split[0];
                // The second part holds 24 feature flags, '1' marks a supported feature
                if (!TextUtils.isEmpty(split[1]) && split[1].length() == 24) {
                    // Flag indexes used: 0 hasFeatureN, 1 hasFeatureH, 2 hasFeatureL, 5
                    // hasFeatureI, 6 hasFeatureM, 16 hasMarginFeature, 21 hasHeadTrack;
                    // isAtSupported reads index 15. Example: flags starting "110000" set only N
                    // and H among the first six.
                    if (split[1].charAt(0) == '1') {
                        this.hasFeatureN = true;
                    }
                    if (split[1].charAt(1) == '1') {
                        this.hasFeatureH = true;
                    }
                    if (split[1].charAt(2) == '1') {
                        this.hasFeatureL = true;
                    }
                    split[1].charAt(3);
                    split[1].charAt(4);
                    if (split[1].charAt(5) == '1') {
                        this.hasFeatureI = true;
                    }
                    if (split[1].charAt(6) == '1') {
                        this.hasFeatureM = true;
                    }
                    split[1].charAt(9);
                    split[1].charAt(10);
                    split[1].charAt(15);
                    if (split[1].charAt(16) == '1') {
                        this.hasMarginFeature = true;
                    }
                    if (split[1].charAt(21) == '1') {
                        this.hasHeadTrack = true;
                    }
                    split[1].charAt(23);
                }

                // For group-eleven models HeadsetFeatures.checkCompatibleVersion runs before any
                // row is configured.
                if (HeadsetFeatures.isGroupElevenCode(this.productModel)) {
                    HeadsetFeatures.checkCompatibleVersion();
                }
                // hasFeatureJ comes from the model code, not from the flags string.
                if (!TextUtils.isEmpty(this.productModel) && Arrays.asList(headTrackCodeList).contains(this.productModel)) {
                    this.hasFeatureJ = true;
                }
                // The fitness row is hidden for group-six models, group-seven models and the
                // single model "00001100".
                if (HeadsetFeatures.isGroupSixCode(this.productModel) || "00001100".equals(this.productModel) || HeadsetFeatures.isGroupSevenCode(
                        this.productModel
                )) {
                    Log.d(TAG, "loadDevice: remove preference:fitness_check");
                    this.rootView.findViewById(R.id.fitness_check).setVisibility(View.GONE);
                }
                // When none of the five function features is present, both function sections are
                // hidden. Otherwise only the agility row depends on H, and J survives only if
                // isCodecEnabled accepts the model code.
                if (this.hasFeatureL || this.hasFeatureM || this.hasFeatureI || this.hasFeatureH || this.hasFeatureJ) {
                    if (!this.hasFeatureH) {
                        this.rootView.findViewById(R.id.agility_shooter).setVisibility(View.GONE);
                    }
                    // The model code is passed as the codec config, so J needs both membership in
                    // headTrackCodeList and a codec-capable phone.
                    if (!isCodecEnabled(this.productModel)) {
                        this.hasFeatureJ = false;
                    }
                } else {
                    this.rootView.findViewById(R.id.function_definition).setVisibility(View.GONE);
                    this.rootView.findViewById(R.id.function_key_config).setVisibility(View.GONE);
                }
                // Runs after the function-feature check, so for group-nine models
                // function_definition is shown again even if it was hidden above, while the
                // layout, head-track and key-config rows are hidden.
                if (HeadsetFeatures.isGroupNineCode(this.productModel)) {
                    Log.d(TAG, "loadDevice: remove preference:function_layout1/function_layout2");
                    this.rootView.findViewById(R.id.function_definition).setVisibility(View.VISIBLE);
                    this.rootView.findViewById(R.id.function_layout).setVisibility(View.GONE);
                    this.rootView.findViewById(R.id.head_track_feature).setVisibility(View.GONE);
                    this.rootView.findViewById(R.id.function_key_config).setVisibility(View.GONE);
                }
            }
        } catch (Exception e2) {
            ErrorLogger.logError("error ", e2, TAG);
        }
        // Runs after inflation so that the controller's initViews finds the new root view through
        // its refreshed references.
        initAncController();
        this.ancController.initViews();
        if (this.uiHandler == null) {
            this.uiHandler = new Handler();
        }
        // A view recreated on the same fragment would otherwise leave the previous worker thread
        // running beside the new one.
        if (this.handlerThread != null) {
            this.handlerThread.quit();
        }
        this.handlerThread = new HandlerThread("M8HeadSetFragment");
        this.handlerThread.start();
        Looper looper = this.handlerThread.getLooper();
        // Requests sent through handler from here on run on this worker thread, not on the UI
        // thread.
        this.handler = new MessageHandler(this, looper, 1);
        View view = this.rootView;
        if (view != null) {
            ((PreferenceRightArrow) view.findViewById(R.id.device_settings)).setOnClickListener(new HeadsetClickListener(this, 3));
        }
        View view2 = this.rootView;
        if (view2 != null) {
            ((PreferenceRightArrow) view2.findViewById(R.id.function_layout)).setOnClickListener(new HeadsetClickListener(this, 7));
        }
        if (this.rootView != null) {
            SpatialSoundWrapper headTrackFeatures = this.featureFlags;
            Log.d(TAG, "isEnable3DSurround " + SystemProperties.getBoolean("persist.vendor.audio.3dsurround.enable", false));
            Log.d(TAG, "isSupportHeadTrackAlgoPhone " + headTrackFeatures.f());
            PreferenceRightArrow headTrackFeature = ((PreferenceRightArrow) this.rootView.findViewById(R.id.head_track_feature));
            if (HeadsetFeatures.isGroupSevenCode(this.productModel)) {
                headTrackFeature.setVisibility(View.GONE);
            }
            getActivity();
            // The head-track row stays clickable either way; headTrackSupported records whether
            // both flag index 21 and the featureFlags check held.
            String str = this.hasHeadTrack && headTrackFeatures.f() ? "supported" : null;
            this.headTrackSupported = str != null;
            Log.d(TAG, "headTrackSummary= " + str);
            ((PreferenceRightArrow) this.rootView.findViewById(R.id.head_track_feature)).setOnClickListener(new HeadsetClickListener(this, 5));
        }
        View view3 = this.rootView;
        if (view3 != null) {
            ((PreferenceRightArrow) view3.findViewById(R.id.headset_test)).setOnClickListener(new HeadsetClickListener(this, 4));
        }
        View view4 = this.rootView;
        if (view4 != null) {
            ((PreferenceRightArrow) view4.findViewById(R.id.fitness_check)).setOnClickListener(new HeadsetClickListener(this, 2));
        }
        View view5 = this.rootView;
        if (view5 != null) {
            ((PreferenceRightArrow) view5.findViewById(R.id.agility_shooter)).setOnClickListener(new HeadsetClickListener(this, 6));
        }
        View view7 = this.rootView;
        if (view7 != null) {
            View findViewById = view7.findViewById(R.id.firmware_upgrade);
            if (findViewById != null) {
                findViewById.setOnClickListener(new HeadsetClickListener(this, 0));
            }
            View findViewById2 = this.rootView.findViewById(R.id.function_key_settings);
            if (findViewById2 != null) {
                findViewById2.setOnClickListener(new HeadsetClickListener(this, 1));
            }
        }
        // The per-device settings store starts with no preferences or editor attached, only the
        // device.
        AutoAncStore autoAncStore = new AutoAncStore(0);
        autoAncStore.device = this.bluetoothDevice;
        autoAncStore.editor = null;
        autoAncStore.preferences = null;
        this.deviceConfig = autoAncStore;
        Context context = this.hostContext;
        if (context != null) {
            try {
                SharedPreferences sharedPreferences = context.getSharedPreferences("sharedpreConfig", 0);
                if (sharedPreferences != null) {
                    BluetoothDevice configDevice = (BluetoothDevice) autoAncStore.device;
                    if (configDevice != null) {
                        String address = configDevice.getAddress();
                        String autoAckKey = address + "AutoAckModePrefInt";
                        String inEarTestKey = address + "InEarTestPrefInt";
                        sharedPreferences.contains(autoAckKey);
                        sharedPreferences.contains(inEarTestKey);
                    }
                }
            } catch (Exception e) {
                ErrorLogger.logError("error ", e, "M8MiHeadsetPrefConfig");
            }
        }
        // Message 101 is delayed 500 ms, while the service requests below are sent without delay.
        this.handler.sendMessageDelayed(this.handler.obtainMessage(101), 500);
        try {
            // The activity's service is preferred and the application-wide MiBudsApp.service is
            // the fallback. A host other than MiuiHeadsetActivity throws here, which is logged,
            // and no request is sent.
            this.serviceProxy = ((MiuiHeadsetActivity) this.hostContext).getService();
            if (this.serviceProxy == null) {
                Log.d(TAG, "service is null in activity context");
                this.serviceProxy = MiBudsApp.service;
            }
            if (this.serviceProxy != null) {
                Log.d(TAG, "connect to device");
                ((HeadsetBinder) this.serviceProxy).recordConnect(this.bluetoothDevice);
                this.handler.sendMessage(this.handler.obtainMessage(104));
                this.handler.sendMessage(this.handler.obtainMessage(108));
                // Message 109 also needs flag index 15, a supported model and an enabled
                // firmwareUpdater. While firmwareUpdater is still null, this step is skipped.
                if (isAtSupported() && HeadsetFeatures.isSupported(this.productModel)) {
                    AutoUpgradeState updaterState = this.firmwareUpdater;
                    if (updaterState != null && updaterState.isFeatureEnabled()) {
                        this.handler.sendMessage(this.handler.obtainMessage(109, 0, 0));
                    }
                }
            } else {
                Log.d(TAG, "service is nuul in application context");
            }
            // Message 107 is queued even when no service was found.
            this.handler.sendMessage(this.handler.obtainMessage(107));
        } catch (Exception e4) {
            ErrorLogger.logError("miui headset activity service error ", e4, TAG);
        }

        View view8 = this.rootView;
        if (view8 != null) {
            LinearLayout linearLayout = view8.findViewById(R.id.llPrinterOpLogo);
            TextView statusTextView = this.rootView.findViewById(R.id.btn_printer_status);
            if (linearLayout != null && statusTextView != null) {
                BluetoothEngineImpl defaultEngine = (BluetoothEngineImpl) MmaRegisterManager.getDefault().mmaService;
                // The status row shows only when the engine exists and has no connected devices.
                // It then gets an effect renderer, an engine callback and a click listener;
                // otherwise both views are made invisible and still keep their layout space.
                if (defaultEngine != null && defaultEngine.getConnectedDevices().isEmpty()) {
                    linearLayout.setVisibility(View.VISIBLE);
                    statusTextView.setVisibility(View.VISIBLE);
                    statusTextView.setEnabled(true);
                    statusTextView.setAlpha(1.0f);
                    statusTextView.setText(R.string.printer_confirm_status);
                    Object boundView = ViewEffects.of(statusTextView).create();
                    ((ViewEffectRenderer) boundView).into(statusTextView);
                    defaultEngine.addListener(new EngineCallback(defaultEngine, linearLayout, statusTextView));
                    statusTextView.setOnClickListener(
                            new app.headset.ui2.HeadsetClickListener(
                                    this,
                                    defaultEngine,
                                    statusTextView
                            )
                    );
                } else {
                    Log.d("M8MiHeadsetFragment", ">>>>>> Engine is null: " + (defaultEngine ==
                            null));
                    linearLayout.setVisibility(View.INVISIBLE);
                    statusTextView.setVisibility(View.INVISIBLE);
                }
            }
        }
        return this.rootView;
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "Destory ");
        // Clearing every callback and message stops delayed runnables such as VersionPostRunnable,
        // ActionTask or BatteryUiUpdater from touching this fragment after destruction.
        Handler handler2 = this.uiHandler;
        if (handler2 != null) {
            handler2.removeCallbacksAndMessages(null);
        }
        HandlerThread handlerThread2 = this.handlerThread;
        if (handlerThread2 != null) {
            handlerThread2.quit();
        }
        // The battery controller's references are cleared and the field nulled, so the next
        // onResume builds a fresh one.
        HeadsetBatteryController headsetBatteryController = this.otaStatusChecker;
        if (headsetBatteryController != null) {
            headsetBatteryController.contextRef = null;
            headsetBatteryController.viewRef = null;
            headsetBatteryController.device = null;
            headsetBatteryController.activityRef = null;
            this.otaStatusChecker = null;
        }
    }

    @Override
    public final void onHiddenChanged(boolean z) {
        super.onHiddenChanged(z);
        // The title and the battery refresh are redone only when the fragment becomes visible (z
        // is false).
        AppCompatActivity parentActivity = (AppCompatActivity) getActivity();
        ActionBar activityNavHelper = null;
        if (parentActivity != null) {
            activityNavHelper = parentActivity.getSupportActionBar();
        }
        // Device and service are looked up again on becoming visible, in the same order as
        // onCreateView: activity service first, then MiBudsApp.service.
        if (!z) {
            if (activityNavHelper != null) {
                activityNavHelper.setTitle(DeviceUtils.getDeviceTitle(this.bluetoothDevice));
            }
            HeadsetBatteryController headsetBatteryController = this.otaStatusChecker;
            if (headsetBatteryController != null && headsetBatteryController.handlerRef != null && headsetBatteryController.handlerRef.get() != null) {
                ((Handler) headsetBatteryController.handlerRef.get()).postDelayed(new BatteryUiUpdater(headsetBatteryController, 0), 10);
            }
            if (this.bluetoothDevice == null) {
                this.bluetoothDevice = ((MiuiHeadsetActivity) this.hostContext).headsetDevice;
            }
            try {
                if (this.serviceProxy == null) {
                    this.serviceProxy = ((MiuiHeadsetActivity) this.hostContext).getService();
                }
                if (this.serviceProxy == null) {
                    this.serviceProxy = MiBudsApp.service;
                }
                // Message 104 goes out only while a headset proxy is held. The service is then
                // sent sendDeviceRemoved and command 107 for the device. A null handler, before
                // onCreateView, throws and is logged.
                if (this.serviceProxy != null) {
                    Log.d(TAG, " onHiddenChanged service is  not null " + this.bluetoothDevice);
                    if (this.headsetProxy != null) {
                        this.handler.sendMessage(this.handler.obtainMessage(104));
                    }
                    ((HeadsetBinder) this.serviceProxy).sendDeviceRemoved(this.bluetoothDevice);
                    ((HeadsetBinder) this.serviceProxy).handleCommand(107, this.bluetoothDevice, "");
                }
            } catch (Exception e2) {
                ErrorLogger.logError("onHiddenChanged set service error ", e2, TAG);
            }
        }
        // The up arrow follows the hidden state in both directions.
        if (activityNavHelper != null) {
            activityNavHelper.setDisplayHomeAsUpEnabled(z);
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
        Log.d(TAG, "pause ");
        // Detaching the context here pairs with setContext(hostContext) in onResume.
        if (this.profileManager != null) {
            this.profileManager.setContext(null);
        }
        BluetoothAdapter defaultAdapter = BluetoothAdapter.getDefaultAdapter();
        if (defaultAdapter != null && defaultAdapter.isEnabled()) {
            Log.d(TAG, "set scan mode connectable");
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        Log.d(TAG, "onResume ");
        // A null profileManager means onCreate exited for lack of a device, so nothing here can
        // work.
        if (this.profileManager == null) {
            return;
        }
        // Built once with zeroed battery levels and weak references to the activity, root view and
        // uiHandler. onDestroy clears it.
        if (this.otaStatusChecker == null) {
            FragmentActivity activity = getActivity();
            HeadsetBatteryController batteryController = new HeadsetBatteryController();
            batteryController.leftBattery = 0;
            batteryController.rightBattery = 0;
            batteryController.boxBattery = 0;
            batteryController.device = this.bluetoothDevice;
            batteryController.contextRef = new WeakReference<>(activity);
            try {
                String deviceLabel = ((MiuiHeadsetActivity) activity).deviceLabel;
            } catch (Exception e) {
                e.printStackTrace();
            }
            batteryController.viewRef = new WeakReference<>(this.rootView);
            batteryController.handlerRef = new WeakReference<>(this.uiHandler);
            this.otaStatusChecker = batteryController;
        }
        if (this.statusUpdater == null) {
            this.statusUpdater = new AlertPresenter(this.productModel, getActivity(), this.rootView, this.uiHandler);
        }
        // Only STATE_CONNECTED (2) on the headset proxy requests a refresh through message 104. A
        // missing proxy or any other state resets the OTA UI instead.
        if (this.headsetProxy == null || this.headsetProxy.getConnectionState(this.bluetoothDevice) != 2) {
            resetOtaUi();
        } else if (this.handler != null) {
            if (this.headsetProxy != null && this.headsetProxy.getConnectionState(this.bluetoothDevice) == 2) {
                this.handler.sendMessage(this.handler.obtainMessage(104));
            }
        }
        this.profileManager.setContext(this.hostContext);
        // BOND_NONE (10) is only logged; the resume continues.
        if (this.profileState != null && this.profileState.getBondState() == 10) {
            Log.e(TAG, "error for bond state " + this.profileState.getBondState());
        }
        initAncController();
        // Clearing initialized makes the ANC page initialize again after every resume.
        // profileState must be non-null here, which onCreate ensures whenever a device exists.
        this.ancController.initialized = false;
        this.profileState.refresh();
        updateMargins();
    }

    @Override
    public final void onSaveInstanceState(Bundle bundle) {
        // profileState must not be null when state is saved; it is set in onCreate whenever a
        // device exists.
        super.onSaveInstanceState(bundle);
        bundle.putParcelable("device", this.profileState.device);
    }

    @Override
    public final void onStart() {
        super.onStart();
        Log.d(TAG, "onStart()");
        // Codec-config and active-device changes are matched by their action strings. The
        // multi-A2DP volume action is added only when FeatureFlags reports support.
        IntentFilter intentFilter = new IntentFilter("android.bluetooth.a2dp.profile.action.CODEC_CONFIG_CHANGED");
        intentFilter.addAction(BluetoothA2dp.ACTION_PLAYING_STATE_CHANGED);
        intentFilter.addAction("android.bluetooth.a2dp.profile.action.ACTIVE_DEVICE_CHANGED");
        intentFilter.addAction(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);
        if (FeatureFlags.isMultiA2dpSupported()) {
            intentFilter.addAction("MultiA2dp.ACTION.VOLUME_CHANGED");
        }
        // Registered as exported so that broadcasts sent by the system Bluetooth stack reach the
        // receiver.
        ContextCompat.registerReceiver(getActivity(), this.bluetoothReceiver, intentFilter, ContextCompat.RECEIVER_EXPORTED);
        IntentFilter intentFilter2 = new IntentFilter();
        intentFilter2.addAction(BluetoothHeadset.ACTION_VENDOR_SPECIFIC_HEADSET_EVENT);
        intentFilter2.addCategory("android.bluetooth.headset.intent.category.companyid.911");
        ContextCompat.registerReceiver(getActivity(), this.headsetReceiver, intentFilter2, ContextCompat.RECEIVER_EXPORTED);
        // Proxies arrive asynchronously through the two listeners. onStop closes both with
        // closeProfiles(0), so each start/stop pair binds and releases them once.
        registerProfileProxies();
    }

    @Override
    public final void onStop() {
        super.onStop();
        Log.d(TAG, "onstop ");
        // Both receivers are unregistered here and registered again in onStart.
        getActivity().unregisterReceiver(this.bluetoothReceiver);
        getActivity().unregisterReceiver(this.headsetReceiver);
        closeProfiles(0);
    }

    @Override
    public final void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        // Set title according to the device name
        AppCompatActivity activityBase = (AppCompatActivity) getActivity();
        if (activityBase != null) {
            ActionBar navHelper = activityBase.getSupportActionBar();
            if (navHelper != null) {
                navHelper.setTitle(DeviceUtils.getDeviceTitle(this.bluetoothDevice));
            }
        }
        // Static flags on the ANC page classes are reset so a freshly created view starts from its
        // first-time state.
        HeadsetAncController headsetAncController = this.ancController;
        if (headsetAncController instanceof HeraAncPage) {
            HeraAncPage.initial = true;
        } else if (headsetAncController instanceof PorscheAncHeadset) {
            PorscheAncHeadset.enabledFlag = true;
        }
    }

    public final void startFirmwareFlash() {
        // Message 114 with the profile state's device goes to the service's btHandler. A null
        // btHandler skips it silently, and a cast or null failure is logged.
        CommandSenderBase deviceService = this.serviceProxy;
        if (deviceService != null) {
            try {
                BluetoothDevice device = this.profileState.device;
                Handler serviceHandler = ((HeadsetBinder) deviceService).service.btHandler;
                if (serviceHandler != null) {
                    serviceHandler.sendMessage(serviceHandler.obtainMessage(114, device));
                }
                Log.d(TAG, "Start flashing firmware update from file");
            } catch (Exception e2) {
                ErrorLogger.logError("error ", e2, TAG);
            }
        }
    }

    public final void startOta(int i) {
        // CN: needs a service and asks it for an account via command 104. With an account, or
        // without one but with an active network, the account setting is cleared and the OTA
        // proceeds. Offline and without an account, it stops.
        String region = DeviceUtils.getRegion();
        if ("CN".equals(region)) {
            if (this.serviceProxy == null) {
                Log.e(TAG, "error service is null when ota");
                return;
            }
            try {
                this.accountName = ((HeadsetBinder) this.serviceProxy).handleCommand(104, this.bluetoothDevice, "");
            } catch (Exception e2) {
                ErrorLogger.logError("error ", e2, TAG);
            }
            // Clearing the system setting is best effort; a failure is only logged and the OTA
            // request is still sent.
            if (!TextUtils.isEmpty(this.accountName)) {
                try {
                    Settings.System.putString(this.hostContext.getContentResolver(), "com.xiaomi.bluetooth.headset.account", "");
                } catch (Exception e3) {
                    Log.d(TAG, "clean account set");
                }
            } else if (!DeviceUtils.isNetworkActive(this.hostContext)) {
                Log.e(TAG, "network is not active");
                return;
            } else {
                try {
                    Settings.System.putString(this.hostContext.getContentResolver(), "com.xiaomi.bluetooth.headset.account", "");
                } catch (Exception e4) {
                    Log.d(TAG, "clean account set");
                }
            }
        } else if (!DeviceUtils.isNetworkActive(this.hostContext)) {
            Log.e(TAG, "network is not active");
            return;
        } else {
            // Outside CN an active network is required and the account is the fixed marker "INTL".
            this.accountName = "INTL";
        }
        // Message 100 carries the caller's argument in arg1 and runs on the worker thread.
        this.handler.sendMessage(this.handler.obtainMessage(100, i, 0));
    }

    public final boolean isAtSupported() {
        Log.d(TAG, "getAtSupport 15");
        try {
            // Same parsing as onCreateView: exactly two comma parts and a 24-character flag
            // string. Any other shape, or null, returns false.
            if (this.supportInfo != null) {
                String[] split = this.supportInfo.split("\\,");
                if (split.length != 2) {
                    Log.e(TAG, "error length");
                    return false;
                } else if (!TextUtils.isEmpty(split[1]) && split[1].length() == 24) {
                    return split[1].charAt(15) == '1';
                }
            }
        } catch (Exception e2) {
            ErrorLogger.logError("getAtSupport error ", e2, TAG);
        }
        return false;
    }

    public final void registerProfileProxies() {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // Nothing is requested while Bluetooth is off. The application context is used so that the
        // proxies do not hold the activity.
        if (bluetoothAdapter != null && bluetoothAdapter.isEnabled()) {
            bluetoothAdapter.getProfileProxy(this.getActivity().getApplicationContext(), this.a2dpListener, 2);
            bluetoothAdapter.getProfileProxy(this.getActivity().getApplicationContext(), this.headsetListener, 1);
        }
    }

    public final void postReceiverMessage(int i, String str) {
        Log.d(TAG, "receiver message" + str + "type " + i);
        Handler handler2 = this.uiHandler;
        // Variant 7 of ActionTask gets the type and text, and runs 10 ms later on the UI thread.
        // Without a uiHandler the message is dropped.
        if (handler2 != null) {
            handler2.postDelayed(new ActionTask(this, i, str, 7), 10);
        }
    }

    // Builds the key config either from the three six-digit blocks in str2 or from the hex config in str
    public final void updateFuncKeyConfig(String str, String str2) {
        // Produces a 12-character key config, sends it to the service with command 105 and passes
        // it to the host activity. str2, when used, needs at least 18 characters or substring
        // throws and the error is logged.
        String keyConfig = "";
        Log.d(TAG, "refresh device func key info: " + str + "; " + str2);
        try {
            // No service or no device returns quietly without sending anything.
            if (this.serviceProxy == null) {
                this.serviceProxy = ((MiuiHeadsetActivity) this.hostContext).getService();
            }
            CommandSenderBase deviceService = this.serviceProxy;
            if (deviceService == null) {
                return;
            }
            BluetoothDevice device = this.bluetoothDevice;
            if (device == null) {
                return;
            }
            String deviceKeyConfig = ((HeadsetBinder) deviceService).handleCommand(106, device, "");
            // A missing or wrongly sized reply from command 106 is replaced by the fixed default
            // "000011101110", so the substring slices below always have 12 characters.
            if (deviceKeyConfig == null || "".equals(deviceKeyConfig) || deviceKeyConfig.length() != 12) {
                deviceKeyConfig = "000011101110";
            }
            if (str.equals("")) {
                String substring = str2.substring(0, 6);
                String substring2 = str2.substring(6, 12);
                String substring3 = str2.substring(12, 18);
                // In gesture mode, block 1 "01xxyy" maps xx 01→0, 02→2, 03→1 and yy 01→0, 03→1,
                // 02→2. Block 2 "02xxyy" maps 03→0, 02→1, 04→2, 05→3. Example: "010203" then
                // "020305" gives "2103".
                if (HeadsetFeatures.isModeSupported("gesture", this.productModel)) {
                    if (substring.startsWith("01")) {
                        String prefix;
                        if (!substring.startsWith("01", 2)) {
                            if (substring.startsWith("02", 2)) {
                                prefix = "2";
                            } else if (substring.startsWith("03", 2)) {
                                prefix = "1";
                            } else {
                                prefix = "0";
                            }
                        } else {
                            prefix = "0";
                        }
                        if (substring.startsWith("01", 4)) {
                            keyConfig = prefix.concat("0");
                        } else if (substring.startsWith("03", 4)) {
                            keyConfig = prefix.concat("1");
                        } else if (substring.startsWith("02", 4)) {
                            keyConfig = prefix.concat("2");
                        } else {
                            keyConfig = prefix.concat("0");
                        }
                    }
                    if (substring2.startsWith("02")) {
                        String prefix;
                        if ("03".equals(substring2.substring(2, 4))) {
                            prefix = keyConfig + "0";
                        } else if ("02".equals(substring2.substring(2, 4))) {
                            prefix = keyConfig + "1";
                        } else if ("04".equals(substring2.substring(2, 4))) {
                            prefix = keyConfig + "2";
                        } else if ("05".equals(substring2.substring(2, 4))) {
                            prefix = keyConfig + "3";
                        } else {
                            prefix = keyConfig + "0";
                        }
                        if ("03".equals(substring2.substring(4, 6))) {
                            keyConfig = prefix + "0";
                        } else if ("02".equals(substring2.substring(4, 6))) {
                            keyConfig = prefix + "1";
                        } else if ("04".equals(substring2.substring(4, 6))) {
                            keyConfig = prefix + "2";
                        } else if ("05".equals(substring2.substring(4, 6))) {
                            keyConfig = prefix + "3";
                        } else {
                            keyConfig = prefix + "0";
                        }
                    }
                } else {
                    // Without gesture support, block 1 maps 03→0 and 04→1. Any other pair is
                    // written as 0, and a fixed correction key command is sent for that side.
                    if (substring.startsWith("01")) {
                        String prefix;
                        if (!substring.startsWith("03", 2)) {
                            if (substring.startsWith("04", 2)) {
                                prefix = "1";
                            } else {
                                ((HeadsetBinder) this.serviceProxy).sendKeyCommand(1, Integer.parseInt("0103FF", 16), this.bluetoothDevice);
                                prefix = "0";
                            }
                        } else {
                            prefix = "0";
                        }
                        if (substring.startsWith("03", 4)) {
                            keyConfig = prefix.concat("0");
                        } else if (substring.startsWith("04", 4)) {
                            keyConfig = prefix.concat("1");
                        } else {
                            keyConfig = prefix.concat("0");
                            ((HeadsetBinder) this.serviceProxy).sendKeyCommand(1, Integer.parseInt("01FF03", 16), this.bluetoothDevice);
                        }
                    } else {
                        keyConfig = "";
                    }
                    // Block 2 maps 02→0 and 05→1. Other pairs are written as 0, and a correction
                    // command is sent for the affected side.
                    if (substring2.startsWith("02")) {
                        String prefix;
                        if (substring2.startsWith("02", 2)) {
                            prefix = keyConfig + "0";
                        } else if (!substring2.startsWith("05", 2)) {
                            prefix = keyConfig + "0";
                            ((HeadsetBinder) this.serviceProxy).sendKeyCommand(1, Integer.parseInt("0202FF", 16), this.bluetoothDevice);
                        } else {
                            prefix = keyConfig + "1";
                        }
                        if (substring2.startsWith("02", 4)) {
                            keyConfig = prefix + "0";
                        } else if (!substring2.startsWith("05", 4)) {
                            keyConfig = prefix + "0";
                            ((HeadsetBinder) this.serviceProxy).sendKeyCommand(1, Integer.parseInt("02FF02", 16), this.bluetoothDevice);
                        } else {
                            keyConfig = prefix + "1";
                        }
                    }
                }
                // Block 3 needs the "03" prefix; otherwise nothing is appended and the config is
                // shorter than 12 characters.
                if (substring3.startsWith("03")) {
                    if (!HeadsetFeatures.isGroupSixCode(this.productModel) && !"00001100".equals(this.productModel)) {
                        // For these models, characters 5–7 and 9–11 of the device's current config
                        // are kept between and after the two new bits.
                        String middle = deviceKeyConfig.substring(5, 8);
                        String tail = deviceKeyConfig.substring(9, 12);
                        // Group-one models map 06→0 and 00→1. Other models reverse this (00→0,
                        // 06→1) and write 1 with a correction command for unknown pairs. Example:
                        // prefix "2103", left "00", right "06" on a group-one model with the
                        // default config gives "2103"+"1"+"101"+"0"+"110".
                        if (HeadsetFeatures.isGroupOneCode(this.productModel)) {
                            String prefix;
                            if (substring3.startsWith("06", 2)) {
                                prefix = keyConfig + "0";
                            } else if (!substring3.startsWith("00", 2)) {
                                prefix = keyConfig + "0";
                                ((HeadsetBinder) this.serviceProxy).sendKeyCommand(1, Integer.parseInt("0306FF", 16), this.bluetoothDevice);
                            } else {
                                prefix = keyConfig + "1";
                            }
                            String withMiddle = prefix + middle;
                            String withRight;
                            if (substring3.startsWith("06", 4)) {
                                withRight = withMiddle + "0";
                            } else if (!substring3.startsWith("00", 4)) {
                                withRight = withMiddle + "0";
                                ((HeadsetBinder) this.serviceProxy).sendKeyCommand(1, Integer.parseInt("03FF06", 16), this.bluetoothDevice);
                            } else {
                                withRight = withMiddle + "1";
                            }
                            keyConfig = withRight + tail;
                        } else {
                            String prefix;
                            if (substring3.startsWith("00", 2)) {
                                prefix = keyConfig + "0";
                            } else if (!substring3.startsWith("06", 2)) {
                                prefix = keyConfig + "1";
                                ((HeadsetBinder) this.serviceProxy).sendKeyCommand(1, Integer.parseInt("0306FF", 16), this.bluetoothDevice);
                            } else {
                                prefix = keyConfig + "1";
                            }
                            String withMiddle = prefix + middle;
                            String withRight;
                            if (substring3.startsWith("00", 4)) {
                                withRight = withMiddle + "0";
                            } else if (!substring3.startsWith("06", 4)) {
                                withRight = withMiddle + "1";
                                ((HeadsetBinder) this.serviceProxy).sendKeyCommand(1, Integer.parseInt("03FF06", 16), this.bluetoothDevice);
                            } else {
                                withRight = withMiddle + "1";
                            }
                            keyConfig = withRight + tail;
                        }
                    } else {
                        // Group-six and "00001100" models map 00→0 and 01→1 and use fixed "000"
                        // fillers, so the result is 4+1+3+1+3 = 12 characters.
                        String prefix;
                        if (substring3.startsWith("00", 2)) {
                            prefix = keyConfig + "0";
                        } else if (!substring3.startsWith("01", 2)) {
                            prefix = keyConfig + "1";
                            ((HeadsetBinder) this.serviceProxy).sendKeyCommand(1, Integer.parseInt("0301FF", 16), this.bluetoothDevice);
                        } else {
                            prefix = keyConfig + "1";
                        }
                        String withMiddle = prefix + "000";
                        String withRight;
                        if (substring3.startsWith("00", 4)) {
                            withRight = withMiddle + "0";
                        } else if (!substring3.startsWith("01", 4)) {
                            withRight = withMiddle + "1";
                            ((HeadsetBinder) this.serviceProxy).sendKeyCommand(1, Integer.parseInt("03FF01", 16), this.bluetoothDevice);
                        } else {
                            withRight = withMiddle + "1";
                        }
                        keyConfig = withRight + "000";
                    }
                }
            } else {
                keyConfig = "";
            }
            // With an empty str2 the hex config is used. Example: str "050C" gives bits
            // "01011100", and with the default device config the result is "00001"+"101"+"1"+"100"
            // = "000011011100". A str shorter than two hex pairs gives too few bits, substring
            // throws and it is logged.
            if (str2.equals("")) {
                String substring9 = deviceKeyConfig.substring(0, 5);
                String substring10 = deviceKeyConfig.substring(8, 9);
                String binaryString = hexToBinaryString(str);
                keyConfig = substring9 + binaryString.substring(1, 4) + substring10 + binaryString.substring(5);
            }
            Log.d(TAG, "update device init key config: " + keyConfig);
            ((HeadsetBinder) this.serviceProxy).handleCommand(105, this.bluetoothDevice, keyConfig);
            ((MiuiHeadsetActivity) this.hostContext).updateKeyConfig(keyConfig);
        } catch (Exception e) {
            ErrorLogger.logError("set fun key config error: ", e, TAG);
        }
    }

    public final void handleOtaInfo2(String str) {
        // Only OTA info addressed to this fragment's device (address compared case-insensitively)
        // is applied; any other address is ignored.
        if (this.bluetoothDevice != null && this.bluetoothDevice.getAddress().equalsIgnoreCase(str)) {
            // An update counts as available only when both codes are known (not -1) and the
            // headset's is lower; then the remind dot is made visible.
            if (this.newVersionCode != -1 && this.onlineVersionCode != -1 && this.newVersionCode < this.onlineVersionCode) {
                Log.d(TAG, "the version is not last");
                PreferenceRightArrow ota = rootView.findViewById(R.id.firmware_upgrade);
                if (ota != null) {
                    ota.setEnable(true);
                    ota.remindText.setAlpha(1.0f);
                    Log.d(TAG, "Show update available dot for - " + onlineVersionName);
                }
                PreferenceRightArrow function_key_settings = rootView.findViewById(R.id.function_key_settings);
                if (function_key_settings != null) {
                    function_key_settings.setEnable(true);
                }
            } else if (TextUtils.isEmpty(this.localVersionName)) {
                // Without a local version name only an error is logged, but otaInfoReady is still
                // set below.
                Log.e(TAG, "handleOtaInfo() some error occur!");
            } else {
                Log.d(TAG, "the version has been the last");
                PreferenceRightArrow ota = rootView.findViewById(R.id.firmware_upgrade);
                if (ota != null) {
                    ota.setEnable(true);
                    ota.remindText.setAlpha(0.0f);
                }
                PreferenceRightArrow function_key_settings = rootView.findViewById(R.id.function_key_settings);
                if (function_key_settings != null) {
                    function_key_settings.setEnable(true);
                }
            }
            // Set for every matching address, which lets pushOnlineVersion show its "latest
            // version" toast afterwards.
            this.otaInfoReady = true;
        }
    }

    public final void loadServiceStatus() {
        // Can run before onCreateView, so uiHandler is created here too; the MessageHandler is
        // still needed for the sends below.
        if (this.uiHandler == null) {
            this.uiHandler = new Handler();
        }
        try {
            // The service queries run only while no service is cached. After one successful pass,
            // later calls only update the alert presenter. A null getService result throws at the
            // HeadsetBinder call and is logged.
            if (this.serviceProxy == null) {
                this.serviceProxy = ((MiuiHeadsetActivity) this.hostContext).getService();
                if (this.headsetProxy != null || DeviceUtils.hasHeadsetSupport(this.hostContext, this.bluetoothDevice)) {
                    this.handler.sendMessage(this.handler.obtainMessage(104));
                }
                // Command 110 returns the local version code as text. An empty reply leaves
                // localVersionCode at 0, and non-numeric text throws and is logged.
                String handleCommand = ((HeadsetBinder) this.serviceProxy).handleCommand(110, this.bluetoothDevice, "");
                Log.d(TAG, "get local version code: " + handleCommand);
                if (!TextUtils.isEmpty(handleCommand)) {
                    this.localVersionCode = Integer.parseInt(handleCommand);
                }
                initAncController();
                this.handler.sendMessage(this.handler.obtainMessage(107));
                if (isHdAudioEnabled(this.productModel)) {
                    this.handler.sendMessage(this.handler.obtainMessage(105));
                }
                this.handler.sendMessage(this.handler.obtainMessage(108));
                initFirmwareUpdater();
                // initFirmwareUpdater runs just before, so firmwareUpdater is non-null when
                // isFeatureEnabled is called.
                if (isAtSupported() && HeadsetFeatures.isSupported(this.productModel) && this.firmwareUpdater.isFeatureEnabled()) {
                    this.handler.sendMessage(this.handler.obtainMessage(109, 0, 0));
                }
            }
            if (this.bluetoothDevice == null) {
                this.bluetoothDevice = ((MiuiHeadsetActivity) this.hostContext).headsetDevice;
            }
            // statusUpdater is created in onResume; before that this call throws, and the
            // exception is logged.
            AlertPresenter alertPresenter = this.statusUpdater;
            alertPresenter.suppressed = false;
            alertPresenter.update();
        } catch (Exception e2) {
            ErrorLogger.logError("activity define service error ", e2, TAG);
        }
    }

    @Override
    public final void onAttach(Context context) {
        // androidx's onAttach(Context) also calls the Activity overload, so these fields are
        // assigned twice with the same values.
        super.onAttach(context);
        this.hostContext = getActivity();
        this.bluetoothDevice = ((MiuiHeadsetActivity) context).headsetDevice;
        this.supportInfo = ((MiuiHeadsetActivity) context).deviceSupport;
    }
}
