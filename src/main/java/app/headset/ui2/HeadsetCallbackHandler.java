/*
 * Handles each service callback in two stages. First, when the tag matches the activity's
 * connected headset, LE audio, auto ANC or auto-ack state is stored on the activity and pushed to
 * its AutoAncStore. Then the callback goes to the fragment in fl_content. The find fragment sets
 * earbud and case indicators from battery and status fields, and the fit fragment forwards one
 * field to its handler. The main headset fragment takes OTA, gesture, ANC, upgrade and 16-field
 * status data, the spatial audio fragment takes head-tracking and spatial audio tags, and the
 * more-settings fragment gets the raw pair.
 */
package app.headset.ui2;

import android.bluetooth.BluetoothDevice;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.preference.TwoStatePreference;

import app.dispatch2.DispatchTask;
import app.dispatch2.ErrorLogger;
import app.device.tasks.DeviceTask;
import app.headset.ui.AutoUpgradeState;
import app.headset.ui.HeadsetBatteryController;
import app.headset.ui.UiUpdateTask;
import app.headset3.DeferredToggleTask;
import app.headset3.FitFragment;
import app.headset3.HeadsetFindFragment;
import app.headset3.HeadsetFragment;
import app.headset3.HeadsetMoreSettingsFragment;
import app.headset3.HeadsetRefreshTask;
import app.headset3.HeadsetSyncTask;
import app.headset3.OtaCheckTask;
import app.headset3.SpatialAudioFragment;
import app.callbacks.VolumeUpdateRunnable;
import headsetapi.ServiceCallback;
import app.util.AutoAncStore;
import bz.zaa.mibudsm8.R;
import bz.zaa.mibudsm8.ui.activities.MiuiHeadsetActivity;
import kotlin.jvm.internal.Intrinsics;
import kotlin.collections.CollectionsKt;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * Routes device callbacks, given as (address tag, comma-separated data), to activity-level state
 * and then to whichever fragment currently fills fl_content. Only the fragment type decides
 * which branch below runs. With no fragment there, nothing is done.
 */
public final class HeadsetCallbackHandler implements ServiceCallback {

    /**
     * Held weakly so this callback does not keep the activity reachable; once it is collected,
     * get() yields null and every later callback is dropped.
     */
    public final WeakReference activityRef;

    /**
     * A null activity fails the Kotlin non-null check here, at construction, rather than at the
     * first callback.
     */
    public HeadsetCallbackHandler(MiuiHeadsetActivity activity) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        this.activityRef = new WeakReference(activity);
    }

    @Override
    public void onCallbackReceived(String address, String callbackData) {
        Intrinsics.checkNotNullParameter(address, "address");
        Intrinsics.checkNotNullParameter(callbackData, "callbackData");
        MiuiHeadsetActivity activity = (MiuiHeadsetActivity) this.activityRef.get();
        if (activity != null) {
            // The fragment is looked up once here and the same reference is used by both stages.
            FragmentManager supportFragmentManager = activity.getSupportFragmentManager();
            Fragment findFragmentById = supportFragmentManager.findFragmentById(R.id.fl_content);
            // This try covers only the activity-state stage; an exception here is printed and the
            // fragment dispatch below still runs.
            try {
                // Address, data, a fragment in fl_content and a known headset device are all
                // needed; otherwise the activity state is left as is, while the fragment stage
                // below still runs.
                if (!TextUtils.isEmpty(address) && findFragmentById != null && !TextUtils.isEmpty(address) && !TextUtils.isEmpty(callbackData) && activity.headsetDevice != null) {
                    BluetoothDevice bluetoothDevice = activity.headsetDevice;
                    Intrinsics.checkNotNull(bluetoothDevice);
                    // The tag is "LEAUDIO" followed by the headset's own address; tags naming
                    // another device fall through to the next test.
                    if (address.startsWith("LEAUDIO" + bluetoothDevice.getAddress())) {
                        // Only the exact text "01" gives 1; "1", "00" or any other value gives 0.
                        activity.leAudioState = !Intrinsics.areEqual(callbackData, "01") ? 0 : 1;
                        Log.d("M8MiHeadsetActivity", "le audio " + address + " " + callbackData + activity.leAudioState);
                        AutoAncStore store = activity.autoAncStore;
                        if (store != null) {
                            // The store receives the new value under the key "LEAUDIOINT" together
                            // with the activity; with no store the value is only kept on the
                            // activity.
                            store.pushEvent(activity.leAudioState, "LEAUDIOINT", activity);
                        }
                    } else {
                        BluetoothDevice bluetoothDevice1 = activity.headsetDevice;
                        Intrinsics.checkNotNull(bluetoothDevice1);
                        // Same shape as the LE audio case, for the auto ANC flag, which is pushed
                        // under "autoanc".
                        if (address.startsWith("AUTOANCSTATE" + bluetoothDevice1.getAddress())) {
                            activity.autoAncState = !Intrinsics.areEqual(callbackData, "01") ? 0 : 1;
                            Log.d("M8MiHeadsetActivity", "auto anc " + address + " " + callbackData + " " + activity.autoAncState);
                            AutoAncStore store = activity.autoAncStore;
                            if (store != null) {
                                store.pushEvent(activity.autoAncState, "autoanc", activity);
                            }
                        } else {
                            BluetoothDevice bluetoothDevice2 = activity.headsetDevice;
                            Intrinsics.checkNotNull(bluetoothDevice2);
                            // A tag equal to the bare headset address carries the comma-separated
                            // status record. The loop below splits it by hand and keeps every
                            // empty field, trailing ones included: "a,,b," gives four parts a,
                            // empty, b, empty, and text with no comma gives one part.
                            if (Intrinsics.areEqual(address, bluetoothDevice2.getAddress())) {
                                Pattern compile = Pattern.compile("\\,");
                                Intrinsics.checkNotNullExpressionValue(compile, "compile(...)");
                                Matcher matcher = compile.matcher(callbackData);
                                Collection parts;
                                if (!matcher.find()) {
                                    parts = CollectionsKt.listOf(callbackData.toString());
                                } else {
                                    ArrayList list = new ArrayList(10);
                                    int start = 0;
                                    do {
                                        list.add(callbackData.subSequence(start, matcher.start()).toString());
                                        start = matcher.end();
                                    } while (matcher.find());
                                    list.add(callbackData.subSequence(start, callbackData.length()).toString());
                                    parts = list;
                                }
                                Object[] array = parts.toArray(new String[0]);
                                String[] fields = (String[]) array;
                                // Only a record of exactly 16 fields (15 commas) is read here, and
                                // only field 13; an empty field 13 leaves the auto-ack mode
                                // unchanged.
                                if (array != null && fields.length == 16) {
                                    String autoAck = fields[13];
                                    if (!TextUtils.isEmpty(autoAck)) {
                                        // Same "01" rule as above: "01" gives 1 and any other
                                        // non-empty text gives 0, which is pushed under
                                        // "AutoAckModePrefInt".
                                        activity.autoAckMode = !Intrinsics.areEqual("01", autoAck) ? 0 : 1;
                                        Log.d("M8MiHeadsetActivity", "auto ack " + address + " " + callbackData + " " + activity.autoAckMode);
                                        AutoAncStore store = activity.autoAncStore;
                                        if (store != null) {
                                            store.pushEvent(activity.autoAckMode, "AutoAckModePrefInt", activity);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Find fragment: fields 0 and 1 give the left and right connection, and field 10 gives
            // the status code that drives the indicators. This branch has no try of its own, so a
            // non-numeric battery field throws NumberFormatException out of this method.
            if (findFragmentById instanceof HeadsetFindFragment) {
                ((HeadsetFindFragment) findFragmentById).getClass();
                // Limit -1 keeps trailing empty strings, so a record with 15 commas always yields
                // 16 entries even when its last fields are empty; the default limit would drop
                // them and fail the length test.
                String[] fields = callbackData.split("\\,", -1);
                if (fields.length == 16) {
                    boolean leftConnected = false;
                    if (!TextUtils.isEmpty(fields[0])) {
                        String leftValue = fields[0];
                        Log.d("M8MiHeadsetFindFrag", "judgeStatusByBattery ");
                        // The value is masked to its low 7 bits and counts as connected only from
                        // 1 to 100: "178" gives 178 & 127 = 50, connected; "128" gives 0, not
                        // connected. An empty field also means not connected.
                        int leftBattery = Integer.parseInt(leftValue) & 127;
                        leftConnected = (leftBattery <= 0 || leftBattery > 100) ? false : true;
                    }
                    boolean rightConnected = false;
                    if (!TextUtils.isEmpty(fields[1])) {
                        String rightValue = fields[1];
                        Log.d("M8MiHeadsetFindFrag", "judgeStatusByBattery ");
                        int rightBattery = Integer.parseInt(rightValue) & 127;
                        rightConnected = (rightBattery <= 0 || rightBattery > 100) ? false : true;
                    }
                    boolean hasStatus = !TextUtils.isEmpty(fields[10]);
                    Log.d("M8MiHeadsetFindFrag", " status " + callbackData + "  " + address + leftConnected + rightConnected);
                    // fl_content is read again through the fragment's own activity, and the update
                    // runs only if a find fragment still fills it and this fragment's status view
                    // exists.
                    FragmentManager supportFragmentManager2 = ((HeadsetFindFragment) findFragmentById).getActivity().getSupportFragmentManager();
                    Fragment findFragmentById2 = supportFragmentManager2.findFragmentById(R.id.fl_content);
                    if (findFragmentById2 instanceof HeadsetFindFragment && ((HeadsetFindFragment) findFragmentById).statusView != null) {
                        // An update is posted to the UI thread only when at least one earbud is
                        // connected and the pair differs from the stored one. The new pair is
                        // stored after posting, so repeats are skipped. A report of both
                        // disconnected posts nothing and keeps the old pair.
                        if ((leftConnected || rightConnected) && (((HeadsetFindFragment) findFragmentById).leftConnected != leftConnected || ((HeadsetFindFragment) findFragmentById).rightConnected != rightConnected)) {
                            Log.d("M8MiHeadsetFindFrag", "updateConnetedItemView connect item " + leftConnected + rightConnected);
                            ((HeadsetFindFragment) findFragmentById).getActivity().runOnUiThread(new UiUpdateTask((HeadsetFindFragment) findFragmentById, leftConnected, rightConnected, 1));
                            ((HeadsetFindFragment) findFragmentById).leftConnected = leftConnected;
                            ((HeadsetFindFragment) findFragmentById).rightConnected = rightConnected;
                        }
                        if (hasStatus) {
                            String status = fields[10];
                            Log.d("M8MiHeadsetFindFrag", "handleCallbackStatus " + status);
                            // A status equal to the last one is ignored; lastStatus must not be
                            // null, since equals is called on it. The new code is stored before
                            // mapping, so an unknown code is also remembered and not re-examined.
                            if (!((HeadsetFindFragment) findFragmentById).lastStatus.equals(status)) {
                                ((HeadsetFindFragment) findFragmentById).lastStatus = status;
                                // A string switch written as hash tests, each confirmed by equals
                                // on its literal: "0101" gives 0, "0102" gives 1, "0103" gives 2,
                                // "0003" gives 3, and anything else gives -1.
                                int hashCode = status.hashCode();
                                int statusIndex = hashCode != 1477635
                                        ? (hashCode != 1478594
                                        ? (hashCode != 1478595
                                        ? (hashCode != 1478596 || !status.equals("0103")) ? -1 : 2
                                        : status.equals("0102") ? 1 : -1)
                                        : status.equals("0101") ? 0 : -1)
                                        : status.equals("0003") ? 3 : -1;
                                // Resulting indicators: 0 sets left on and right off; 1 sets left
                                // off and right on; both then clear the case. 2 clears both
                                // earbuds and sets the case. 3 clears all three. -1 changes
                                // nothing.
                                if (statusIndex != 0) {
                                    if (statusIndex != 1) {
                                        if (statusIndex == 2) {
                                            ((HeadsetFindFragment) findFragmentById).setLeftState(false);
                                            ((HeadsetFindFragment) findFragmentById).setRightState(false);
                                            ((HeadsetFindFragment) findFragmentById).setCaseState(true);
                                            // Returns before the shared setCaseState(false) below,
                                            // which would otherwise undo the case indicator just
                                            // set.
                                            return;
                                        }
                                        if (statusIndex != 3) {
                                            return;
                                        }
                                        ((HeadsetFindFragment) findFragmentById).setLeftState(false);
                                        ((HeadsetFindFragment) findFragmentById).setRightState(false);
                                    } else {
                                        ((HeadsetFindFragment) findFragmentById).setLeftState(false);
                                        ((HeadsetFindFragment) findFragmentById).setRightState(true);
                                    }
                                } else {
                                    ((HeadsetFindFragment) findFragmentById).setLeftState(true);
                                    ((HeadsetFindFragment) findFragmentById).setRightState(false);
                                }
                                ((HeadsetFindFragment) findFragmentById).setCaseState(false);
                                return;
                            }
                            return;
                        }
                        return;
                    }
                    // Reached on a 16-field record when the fragment was replaced or has no status
                    // view; the record is dropped, not queued.
                    Log.d("M8MiHeadsetFindFrag", "no MiuiHeadsetFindDeviceFragment no refresh");
                }
            } else if (findFragmentById instanceof FitFragment) {
                ((FitFragment) findFragmentById).getClass();
                // Fit fragment: only field 15 of a 16-field record is used. A non-empty value is
                // sent to the fragment's handler as message 101 with the text as its object, so it
                // is handled on that handler's looper.
                Log.d("M8MiHeadsetFitFrag", "refreshStatus: " + callbackData);
                String[] fields = callbackData.split("\\,", -1);
                if (fields.length == 16) {
                    String fitValue = fields[15];
                    if (!TextUtils.isEmpty(fitValue)) {
                        Handler handler = ((FitFragment) findFragmentById).handler;
                        handler.sendMessage(handler.obtainMessage(101, fitValue));
                    }
                }
            } else if (findFragmentById instanceof HeadsetFragment) {
                ((HeadsetFragment) findFragmentById).getClass();
                // Main headset fragment. Errors anywhere in this try go to ErrorLogger under the
                // fragment's log tag, and the store event after the try runs either way.
                try {
                    Log.d("M8MiHeadsetFragment", "refreshStatus: " + callbackData);
                    // Prefix tests run in order and the first match wins. "Intelligentpickfree"
                    // tags go to a helper that is created on demand, and "FIRST_INFOS" data is
                    // posted as dispatch task 18 after 10 ms.
                    if (address.startsWith("Intelligentpickfree")) {
                        ((HeadsetFragment) findFragmentById).initFuncKeyHelper();
                        ((HeadsetFragment) findFragmentById).funcKeyHelper.onAddressMatch(address, callbackData);
                    } else if (address.startsWith("ONLINEVERSION")) {
                        // The data is JSON. "version" is read as hexadecimal, so "1a" gives 26. A
                        // missing key gives an empty string from optString; parseInt then throws,
                        // the catch logs it, and handleOtaInfo2 is not called.
                        JSONObject jsonObject = new JSONObject(callbackData);
                        ((HeadsetFragment) findFragmentById).onlineVersionName = jsonObject.optString("versionDisplayName");
                        ((HeadsetFragment) findFragmentById).onlineVersionCode = Integer.parseInt(jsonObject.optString("version"), 16);
                        ((HeadsetFragment) findFragmentById).productCode = jsonObject.optString("url");
                        ((HeadsetFragment) findFragmentById).clientId = jsonObject.optString("versionDisplayDescription");
                        ((HeadsetFragment) findFragmentById).handleOtaInfo2(address.replace("ONLINEVERSION", ""));
                    } else if (address.startsWith("SERVER_NOT_ACCESSIBLE")) {
                        ((HeadsetFragment) findFragmentById).handleOtaInfo2(address.replace("SERVER_NOT_ACCESSIBLE", ""));
                    } else if (address.startsWith("FIRST_INFOS")) {
                        ((HeadsetFragment) findFragmentById).uiHandler.postDelayed(new DispatchTask(18, (HeadsetFragment) findFragmentById, callbackData), 10L);
                    } else {
                        // Only GYR_CTRL and unprefixed callbacks go on to the status array
                        boolean statusCallback = true;
                        // Head-tracking tag: it is acted on only if the text after the prefix
                        // equals the fragment's device address ignoring case, head tracking is
                        // supported and the UI handler exists. "1" posts OtaCheckTask and any
                        // other value posts HeadsetSyncTask, each after 10 ms.
                        if (address.startsWith("GYR_CTRL")) {
                            if (((HeadsetFragment) findFragmentById).bluetoothDevice.getAddress().equalsIgnoreCase(address.replace("GYR_CTRL", ""))) {
                                if (((HeadsetFragment) findFragmentById).headTrackSupported && ((HeadsetFragment) findFragmentById).uiHandler != null) {
                                    if (!callbackData.equals("1")) {
                                        ((HeadsetFragment) findFragmentById).uiHandler.postDelayed(new HeadsetSyncTask((HeadsetFragment) findFragmentById, 2), 10L);
                                    } else {
                                        ((HeadsetFragment) findFragmentById).uiHandler.postDelayed(new OtaCheckTask((HeadsetFragment) findFragmentById, 2), 10L);
                                    }
                                }
                            }
                        } else if (address.startsWith("WIND_NOISE") || address.startsWith("AUTOANCSTATE")) {
                            ((HeadsetFragment) findFragmentById).initAncController();
                            ((HeadsetFragment) findFragmentById).ancController.onWindNoiseEvent(address, callbackData);
                            // Wind noise and auto ANC tags stop once the ANC controller, created
                            // first if needed, has the unchanged tag and data; they never reach
                            // the status record.
                            statusCallback = false;
                        } else if (address.startsWith("HOTWORDSTATE")) {
                            address.replace("HOTWORDSTATE", "").equalsIgnoreCase(((HeadsetFragment) findFragmentById).bluetoothDevice.getAddress());
                            statusCallback = false;
                        } else if (address.startsWith("SPACE_SOUND_SURPPORT")) {
                            statusCallback = false;
                        } else if (address.startsWith("SPACE_SOUND_STATE")) {
                            // The raw data is written to the global setting
                            // "mi_headset_spatial_audio". Writing Settings.Global needs
                            // WRITE_SECURE_SETTINGS, and a SecurityException goes to the catch
                            // below.
                            Settings.Global.putString(((HeadsetFragment) findFragmentById).getContext().getContentResolver(), "mi_headset_spatial_audio", callbackData);
                            statusCallback = false;
                        } else if (address.startsWith("SILENT_UPGRADE_STATE")) {
                            ((HeadsetFragment) findFragmentById).initFirmwareUpdater();
                            AutoUpgradeState upgradeState = ((HeadsetFragment) findFragmentById).firmwareUpdater;
                            // The tag must equal the prefix plus the updater's device address
                            // exactly, letter case included, and a preference must be bound. "00"
                            // unchecks the switch; any other value, such as "01", checks it.
                            if (("SILENT_UPGRADE_STATE" + upgradeState.device.getAddress()).equals(address) && upgradeState.preference != null) {
                                TwoStatePreference switchPreference;
                                boolean checked;
                                if ("00".equals(callbackData)) {
                                    switchPreference = upgradeState.preference;
                                    checked = false;
                                } else {
                                    switchPreference = upgradeState.preference;
                                    checked = true;
                                }
                                switchPreference.setChecked(checked);
                            }
                            statusCallback = false;
                        } else if (address.startsWith("Virtual_Surround_Sound")) {
                            statusCallback = false;
                        }
                        if (statusCallback) {
                            // The status record is applied only while a headset proxy is present;
                            // otherwise only this log line is written.
                            if (((HeadsetFragment) findFragmentById).headsetProxy == null) {
                                Log.d("M8MiHeadsetFragment", "mBluetoothHfp null");
                            } else {
                                String[] fields = callbackData.split("\\,", -1);
                                // A mismatched address is logged and the array is not applied.
                                if (!address.equalsIgnoreCase(((HeadsetFragment) findFragmentById).bluetoothDevice.getAddress())) {
                                    Log.d("M8MiHeadsetFragment", "callback data is not belong to this device");
                                }
                                // Field use: 3 is passed to applyVidPidVersion with fields 4 and
                                // 5; 7 goes to the ANC controller; 8 is the in-ear flag; 9 and 12
                                // go to DeviceTask; 11, 13 and 14 go to postReceiverMessage with
                                // codes 1, 3 and 4. A prefixed tag such as GYR_CTRL fails this
                                // test and reaches only the log above.
                                if (fields.length == 16 && address.equalsIgnoreCase(((HeadsetFragment) findFragmentById).bluetoothDevice.getAddress())) {
                                    TextUtils.isEmpty(fields[0]);
                                    TextUtils.isEmpty(fields[1]);
                                    TextUtils.isEmpty(fields[2]);
                                    boolean hasVersion = !TextUtils.isEmpty(fields[3]);
                                    TextUtils.isEmpty(fields[4]);
                                    TextUtils.isEmpty(fields[5]);
                                    TextUtils.isEmpty(fields[6]);
                                    boolean hasAncValue = !TextUtils.isEmpty(fields[7]);
                                    boolean hasInEarStatus = !TextUtils.isEmpty(fields[8]);
                                    boolean hasField9 = !TextUtils.isEmpty(fields[9]);
                                    TextUtils.isEmpty(fields[10]);
                                    boolean hasField11 = !TextUtils.isEmpty(fields[11]);
                                    boolean hasField12 = !TextUtils.isEmpty(fields[12]);
                                    boolean hasField13 = !TextUtils.isEmpty(fields[13]);
                                    boolean hasField14 = !TextUtils.isEmpty(fields[14]);
                                    HeadsetBatteryController headsetBatteryController = ((HeadsetFragment) findFragmentById).otaStatusChecker;
                                    if (headsetBatteryController != null) {
                                        // The battery controller gets the whole record, empty
                                        // fields included, before any other field is applied.
                                        headsetBatteryController.onBatteryArray(fields);
                                    }
                                    if (hasVersion) {
                                        ((HeadsetFragment) findFragmentById).applyVidPidVersion(fields[4], fields[5], fields[3]);
                                    }
                                    if (hasAncValue) {
                                        ((HeadsetFragment) findFragmentById).initAncController();
                                        ((HeadsetFragment) findFragmentById).ancController.onAncLevelExist(fields[7]);
                                    }
                                    if (hasField9) {
                                        String value9 = fields[9];
                                        Handler handler2 = ((HeadsetFragment) findFragmentById).uiHandler;
                                        if (handler2 != null) {
                                            // Fields 9 and 12 both post DeviceTask mode 5 after 10
                                            // ms: field 9 goes in the first slot and field 12 in
                                            // the second, with an empty string in the other slot.
                                            handler2.postDelayed(new DeviceTask((HeadsetFragment) findFragmentById, value9, "", 5), 10L);
                                        }
                                    }
                                    if (hasInEarStatus) {
                                        // parseBoolean is true only for "true" in any letter case;
                                        // "1" or "01" gives false.
                                        boolean parseBoolean = Boolean.parseBoolean(fields[8]);
                                        Log.e("M8MiHeadsetFragment", "get in ear status succeed: " + parseBoolean);
                                        Handler handler3 = ((HeadsetFragment) findFragmentById).uiHandler;
                                        if (handler3 != null) {
                                            handler3.postDelayed(new DeferredToggleTask((HeadsetFragment) findFragmentById, parseBoolean, 0), 10L);
                                        }
                                    }
                                    if (hasField11) {
                                        String value11 = fields[11];
                                        ((HeadsetFragment) findFragmentById).postReceiverMessage(1, value11);
                                    }
                                    if (hasField12) {
                                        String value12 = fields[12];
                                        Handler handler4 = ((HeadsetFragment) findFragmentById).uiHandler;
                                        if (handler4 != null) {
                                            handler4.postDelayed(new DeviceTask((HeadsetFragment) findFragmentById, "", value12, 5), 10L);
                                        }
                                    }
                                    if (hasField13) {
                                        String value13 = fields[13];
                                        ((HeadsetFragment) findFragmentById).postReceiverMessage(3, value13);
                                    }
                                    if (hasField14) {
                                        String value14 = fields[14];
                                        ((HeadsetFragment) findFragmentById).postReceiverMessage(4, value14);
                                    }
                                }
                            }
                        }
                    }
                } catch (Exception e2) {
                    ErrorLogger.logError("error to refresh status ", e2, "M8MiHeadsetFragment");
                }
                // Sent after every callback that reaches the main fragment, including ones that
                // failed or were ignored above.
                AutoAncStore store2 = activity.autoAncStore;
                if (store2 != null) {
                    store2.sendEvent(activity, "NEWFWCODEFOREROS");
                }
            } else if (findFragmentById instanceof SpatialAudioFragment) {
                ((SpatialAudioFragment) findFragmentById).getClass();
                // Spatial audio fragment: GYR_CTRL handling uses the same checks as the main
                // fragment, but "1" posts HeadsetRefreshTask and other values post
                // VolumeUpdateRunnable 16. The spatial state is written to the same global setting
                // through the host activity.
                try {
                    Log.d("M8HeadsetSoundFrg", "refreshStatus: " + callbackData);
                    if (address.startsWith("GYR_CTRL")) {
                        if (((SpatialAudioFragment) findFragmentById).device.getAddress().equalsIgnoreCase(address.replace("GYR_CTRL", ""))) {
                            if (((SpatialAudioFragment) findFragmentById).headTrackEnabled && ((SpatialAudioFragment) findFragmentById).handler != null) {
                                if (!callbackData.equals("1")) {
                                    ((SpatialAudioFragment) findFragmentById).handler.postDelayed(new VolumeUpdateRunnable(16, (SpatialAudioFragment) findFragmentById), 10L);
                                } else {
                                    ((SpatialAudioFragment) findFragmentById).handler.postDelayed(new HeadsetRefreshTask((SpatialAudioFragment) findFragmentById, 2), 10L);
                                }
                            }
                        }
                    } else if (address.startsWith("HOTWORDSTATE")) {
                        address.replace("HOTWORDSTATE", "").equalsIgnoreCase(((SpatialAudioFragment) findFragmentById).device.getAddress());
                        // These returns leave onCallbackReceived itself; nothing follows this
                        // branch, so no later step is skipped.
                        return;
                    } else if (address.startsWith("SPACE_SOUND_SURPPORT")) {
                        return;
                    } else if (address.startsWith("SPACE_SOUND_STATE")) {
                        Settings.Global.putString(((SpatialAudioFragment) findFragmentById).hostActivity.getContentResolver(), "mi_headset_spatial_audio", callbackData);
                        return;
                    } else if (address.startsWith("Virtual_Surround_Sound")) {
                        return;
                    }
                    // Anything else, GYR_CTRL included, is only checked and logged here; this
                    // fragment never reads the status record.
                    if (((SpatialAudioFragment) findFragmentById).headsetProfile == null) {
                        Log.d("M8HeadsetSoundFrg", "mBluetoothHfp null");
                    } else if (!address.equalsIgnoreCase(((SpatialAudioFragment) findFragmentById).device.getAddress())) {
                        Log.d("M8HeadsetSoundFrg", "callback data is not belong to this device");
                    }
                } catch (Exception e3) {
                    ErrorLogger.logError("error to refresh status ", e3, "M8HeadsetSoundFrg");
                }
            } else if (findFragmentById instanceof HeadsetMoreSettingsFragment) {
                ((HeadsetMoreSettingsFragment) findFragmentById).refreshStatus(address, callbackData);
            }
        }
    }
}
