/*
 * Handles the result of one headset command, with commandType picking the branch in both onError
 * and onResponse. Failures are logged, and for types 4, 7 and 8 a failure with a known device also
 * triggers queryKeyConfig on the MmaManager; a success of type 9 or of any type outside 0 to 9
 * does the same. Type 2 turns device config frames into hex strings and pushes them to the headset
 * handler's AIDL callbacks, and type 5 pushes a run-state flag. Type 6 pushes and caches battery
 * and version data, starts a DispatchTask thread, sends an analytics event and stores the color
 * type.
 */
package app.bluetooth;

import callback.CommandCallback;
import app.dispatch2.DispatchTask;
import app.dispatch2.ErrorLogger;
import app.headset.FragmentCommandSender;
import app.headset.HeadsetMessageHandler;
import app.headset.mma.MmaManager;
import app.settings.DeviceSettings;
import app.ui.AppProvider;
import bluetooth.BluetoothDeviceExt;
import com.microsoft.appcenter.analytics.Analytics;
import protocol.BaseError;
import protocol.CommandBase;
import command.CommandFrame;
import protocol.payload.DeviceConfigResponse;
import protocol.payload.RunInfo;
import protocol.payload.TargetInfo;
import command.ConfigResponse;
import command.RunInfoResponse;
import command.TargetInfoResponse;

import android.text.TextUtils;
import android.util.Log;

import java.util.HashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class MmaCommandCallback implements CommandCallback {
    /**
     * Set when the callback is built. Values 0 to 9 have their own branches, and any other value
     * falls to default in both methods.
     */
    public final int commandType;
    /**
     * Provides queryKeyConfig, and also helper, which the response branches cast to
     * FragmentCommandSender to reach its handler.
     */
    public final MmaManager commandTools;

    public MmaCommandCallback(MmaManager commandTools, int i) {
        this.commandType = i;
        this.commandTools = commandTools;
    }

    @Override // callback.CommandCallback
    public final void onError(BluetoothDeviceExt bluetoothDeviceExt, BaseError baseError) {
        int i = this.commandType;
        MmaManager mmaManager = this.commandTools;
        // Only cases 4, 7 and 8 act beyond logging: with a non-null device they re-query the key
        // config. Cases 1 and 3 log the same text, and default logs under the function key map
        // label for every type outside 0 to 9.
        switch (i) {
            case 0:
                Log.e("M8MmaCommandTools", "tryTo set hot word failed " + baseError);
                return;
            case 1:
                Log.d("M8MmaCommandTools", "setDeviceConfig failed " + baseError);
                return;
            case 2:
                Log.d("M8MmaCommandTools", "getDeviceConfig failed " + baseError);
                return;
            case 3:
                Log.d("M8MmaCommandTools", "setDeviceConfig failed " + baseError);
                return;
            case 4:
                Log.e("M8MmaCommandTools", "tryToSetInEarStatus " + baseError);
                if (bluetoothDeviceExt != null) {
                    mmaManager.queryKeyConfig(bluetoothDeviceExt);
                    return;
                }
                return;
            case 5:
                Log.e("M8MmaCommandTools", "tryToGetRunInfo " + baseError);
                return;
            case 6:
                Log.e("M8MmaCommandTools", "tryToGetTargetInfo " + baseError);
                return;
            case 7:
                Log.e("M8MmaCommandTools", "tryToSetAncStatue " + baseError);
                if (bluetoothDeviceExt != null) {
                    mmaManager.queryKeyConfig(bluetoothDeviceExt);
                    return;
                }
                return;
            case 8:
                Log.e("M8MmaCommandTools", "tryToSetAncStatue " + baseError);
                if (bluetoothDeviceExt != null) {
                    mmaManager.queryKeyConfig(bluetoothDeviceExt);
                    return;
                }
                return;
            case 9:
                Log.e("M8MmaCommandTools", "tryToSetFindDevice " + baseError);
                return;
            default:
                Log.e("M8MmaCommandTools", "tryToSetFunKeyMap " + baseError);
                return;
        }
    }

    @Override // callback.CommandCallback
    public final void onResponse(BluetoothDeviceExt bluetoothDeviceExt, CommandBase commandBase) {
        String str;
        boolean z;
        int i = this.commandType;
        MmaManager mmaManager = this.commandTools;
        // A null device makes cases 0, 2, 4 to 9 and default do nothing, while cases 1 and 3 log
        // the response either way.
        switch (i) {
            case 0:
                if (bluetoothDeviceExt != null) {
                    Log.d("M8MmaCommandTools", "set hot word succeed");
                    return;
                }
                return;
            case 1:
                Log.d("M8MmaCommandTools", "setDeviceConfig response " + commandBase);
                return;
            case 2:
                if (bluetoothDeviceExt != null) {
                    // Requires the response to be a ConfigResponse; any other class throws
                    // ClassCastException here. A null payload skips the frame loop.
                    ConfigResponse configResponse = (ConfigResponse) commandBase;
                    DeviceConfigResponse deviceConfigResponse = (DeviceConfigResponse) configResponse.response2;
                    if (deviceConfigResponse != null) {
                        // Frames are handled one by one, and each notifyAidlCallbacks call sits in
                        // its own try, so a failing notify is logged and the remaining frames
                        // still run.
                        for (CommandFrame commandFrame : deviceConfigResponse.frames) {
                            byte[] bArr = commandFrame.data;
                            if (bArr == null) {
                                str = null;
                            } else {
                                // upper-case hex encoding of the frame payload
                                char[] cArr2 = "0123456789ABCDEF".toCharArray();
                                char[] cArr = new char[bArr.length * 2];
                                int i2 = 0;
                                for (byte b : bArr) {
                                    int i3 = i2 * 2;
                                    // Masking with 255 keeps the high-nibble index within 0 to 15
                                    // for negative bytes. For example, byte 0xA5 (-91) gives
                                    // indexes 10 and 5 and is written as "A5". A zero-length array
                                    // gives an empty string, which the branches below treat like
                                    // null and do not send.
                                    cArr[i3] = cArr2[(b & 255) >>> 4];
                                    cArr[i3 + 1] = cArr2[b & 15];
                                    i2++;
                                }
                                str = new String(cArr);
                            }
                            // Frame types 1 to 4, 10 and 11 put the hex string into one field of a
                            // 16-field comma-separated row keyed by the device address, with every
                            // other field empty. Type 1 fills zero-based field 11, type 2 field
                            // 12, type 3 field 13, type 4 field 14, type 10 field 9 and type 11
                            // field 7.
                            int i4 = commandFrame.type;
                            if (i4 == 1) {
                                FragmentCommandSender fragmentCommandSender = (FragmentCommandSender) mmaManager.helper;
                                try {
                                    if (!TextUtils.isEmpty(str)) {
                                        fragmentCommandSender.handler.notifyAidlCallbacks(bluetoothDeviceExt.getAddress(), ",,,,,,,,,,," + str + ",,,,");
                                    }
                                } catch (Exception e) {
                                    ErrorLogger.logError("aidl callback ", e, "M8FragmentHandler");
                                }
                            } else if (i4 == 2) {
                                FragmentCommandSender fragmentCommandSender2 = (FragmentCommandSender) mmaManager.helper;
                                try {
                                    if (!TextUtils.isEmpty(str)) {
                                        fragmentCommandSender2.handler.notifyAidlCallbacks(bluetoothDeviceExt.getAddress(), ",,,,,,,,,,,," + str + ",,,");
                                    }
                                } catch (Exception e2) {
                                    ErrorLogger.logError("aidl callback ", e2, "M8FragmentHandler");
                                }
                            } else if (i4 == 3) {
                                FragmentCommandSender fragmentCommandSender3 = (FragmentCommandSender) mmaManager.helper;
                                try {
                                    if (!TextUtils.isEmpty(str)) {
                                        fragmentCommandSender3.handler.notifyAidlCallbacks(bluetoothDeviceExt.getAddress(), ",,,,,,,,,,,,," + str + ",,");
                                    }
                                } catch (Exception e3) {
                                    ErrorLogger.logError("aidl callback ", e3, "M8FragmentHandler");
                                }
                            } else if (i4 == 4) {
                                FragmentCommandSender fragmentCommandSender4 = (FragmentCommandSender) mmaManager.helper;
                                try {
                                    if (!TextUtils.isEmpty(str)) {
                                        fragmentCommandSender4.handler.notifyAidlCallbacks(bluetoothDeviceExt.getAddress(), ",,,,,,,,,,,,,," + str + ",");
                                    }
                                } catch (Exception e4) {
                                    ErrorLogger.logError("aidl callback ", e4, "M8FragmentHandler");
                                }
                            } else if (i4 == 10) {
                                FragmentCommandSender fragmentCommandSender5 = (FragmentCommandSender) mmaManager.helper;
                                try {
                                    if (!TextUtils.isEmpty(str)) {
                                        fragmentCommandSender5.handler.notifyAidlCallbacks(bluetoothDeviceExt.getAddress(), ",,,,,,,,," + str + ",,,,,,");
                                    }
                                } catch (Exception e5) {
                                    ErrorLogger.logError("aidl callback ", e5, "M8FragmentHandler");
                                }
                            } else if (i4 == 11) {
                                FragmentCommandSender fragmentCommandSender6 = (FragmentCommandSender) mmaManager.helper;
                                try {
                                    if (!TextUtils.isEmpty(str)) {
                                        fragmentCommandSender6.handler.notifyAidlCallbacks(bluetoothDeviceExt.getAddress(), ",,,,,,," + str + ",,,,,,,,");
                                        Log.e("M8FragmentHandler", "aresponseAncLevelMod: " + str);
                                    }
                                } catch (Exception e6) {
                                    ErrorLogger.logError("aidl callback ", e6, "M8FragmentHandler");
                                }
                            } else if (i4 == 13) {
                                ((FragmentCommandSender) mmaManager.helper).sendCommonCommand(1, str, bluetoothDeviceExt);
                            } else if (i4 != 15) {
                                if (i4 != 36) {
                                    if (i4 == 37) {
                                        ((FragmentCommandSender) mmaManager.helper).sendCommonCommand(2, str, bluetoothDeviceExt);
                                    } else {
                                        // Frame types not handled above are only logged with their
                                        // type and hex string.
                                        Log.d("M8MmaCommandTools", "Got response for type = " + i4 + " -> " + str);
                                    }
                                } else {
                                    FragmentCommandSender fragmentCommandSender7 = (FragmentCommandSender) mmaManager.helper;
                                    try {
                                        if (!TextUtils.isEmpty(str)) {
                                            // Types 36 and 15 use a key made of a fixed prefix
                                            // plus the address, and send the bare hex string
                                            // rather than a comma row.
                                            fragmentCommandSender7.handler.notifyAidlCallbacks("Virtual_Surround_Sound" + bluetoothDeviceExt.getAddress(), str);
                                        }
                                    } catch (Exception e7) {
                                        ErrorLogger.logError("aidl callback ", e7, "M8FragmentHandler");
                                    }
                                }
                            } else {
                                FragmentCommandSender fragmentCommandSender8 = (FragmentCommandSender) mmaManager.helper;
                                try {
                                    if (!TextUtils.isEmpty(str)) {
                                        fragmentCommandSender8.handler.notifyAidlCallbacks("WIND_NOISE" + bluetoothDeviceExt.getAddress(), str);
                                        Log.d("M8FragmentHandler", "wind noise aresponseAncLevelMod: " + str);
                                    }
                                } catch (Exception e8) {
                                    ErrorLogger.logError("aidl callback ", e8, "M8FragmentHandler");
                                }
                            }
                        }
                    }
                }
                return;
            case 3:
                Log.d("M8MmaCommandTools", "setDeviceConfig response " + commandBase);
                return;
            case 4:
                if (bluetoothDeviceExt != null) {
                    Log.d("M8MmaCommandTools", "set inear succeed");
                    return;
                }
                return;
            case 5:
                if (bluetoothDeviceExt != null) {
                    // Requires a RunInfoResponse. Nothing is sent when the run info or its data is
                    // null.
                    RunInfo runInfo = (RunInfo) ((RunInfoResponse) commandBase).response2;
                    if (runInfo != null && ((byte[]) runInfo.data) != null) {
                        Log.d("M8MmaCommandTools", "tryToGetRunInfo response : " + runInfo.toString());
                        HeadsetMessageHandler headsetMessageHandler = ((FragmentCommandSender) mmaManager.helper).handler;
                        try {
                            CopyOnWriteArrayList copyOnWriteArrayList = headsetMessageHandler.headsetService.listeners;
                            // Sending needs at least one registered listener and a value other
                            // than -1. Value 0 maps to true and any other value to false, so value
                            // 0 sends ",,,,,,,,true,,,,,,," with the flag in zero-based field 8.
                            if (copyOnWriteArrayList != null && copyOnWriteArrayList.size() > 0) {
                                int i5 = runInfo.value;
                                if (i5 != -1) {
                                    if (i5 == 0) {
                                        z = true;
                                    } else {
                                        z = false;
                                    }
                                    headsetMessageHandler.notifyAidlCallbacks(bluetoothDeviceExt.getAddress(), ",,,,,,,," + z + ",,,,,,,");
                                }
                            }
                        } catch (Exception e9) {
                            ErrorLogger.logError("error ", e9, "M8FragmentHandler");
                        }
                    }
                }
                return;
            case 6:
                if (bluetoothDeviceExt != null) {
                    TargetInfo targetInfo = (TargetInfo) ((TargetInfoResponse) commandBase).response2;
                    if (targetInfo != null && ((byte[]) targetInfo.data) != null) {
                        Log.d("M8MmaCommandTools", "-tryToGetTargetInfo- response : " + targetInfo.toString());
                        FragmentCommandSender fragmentCommandSender9 = (FragmentCommandSender) mmaManager.helper;
                        try {
                            // Integer.toHexString gives lowercase hex without padding; for
                            // example, a vendorId of 0x0A1B becomes "a1b".
                            int[] iArr = targetInfo.batteryLevels;
                            String hexString = Integer.toHexString(targetInfo.vendorId);
                            String hexString2 = Integer.toHexString(targetInfo.productId);
                            HeadsetMessageHandler headsetMessageHandler2 = fragmentCommandSender9.handler;
                            try {
                                // Exactly three battery levels and a non-empty listener list are
                                // needed. The levels are then saved as "a,b,c" for the BLE device
                                // and sent in a 16-field row.
                                if (iArr != null && iArr.length == 3) {
                                    CopyOnWriteArrayList copyOnWriteArrayList2 = headsetMessageHandler2.headsetService.listeners;
                                    if (!(copyOnWriteArrayList2 == null || copyOnWriteArrayList2.size() == 0)) {
                                        Log.d("M8FragmentHandler", "cacheBatteryLevel e: " + iArr[0] + "," + iArr[1] + "," + iArr[2]);
                                        headsetMessageHandler2.saveLastBatteryLevel(iArr[0] + "," + iArr[1] + "," + iArr[2], bluetoothDeviceExt.bleDevice, false);
                                        // The row holds the three levels, versionCode plus "+"
                                        // plus versionName, vendor hex, product hex, versionName
                                        // without dots ("1.2.3" becomes "123"), and then nine
                                        // empty fields. The cached row below matches this one
                                        // except that field 3 holds versionName alone.
                                        headsetMessageHandler2.notifyAidlCallbacks(bluetoothDeviceExt.getAddress(), iArr[0] + "," + iArr[1] + "," + iArr[2] + "," + targetInfo.versionCode + "+" + targetInfo.versionName + "," + hexString + "," + hexString2 + "," + targetInfo.versionName.replace(".", "") + ",,,,,,,,,");
                                    }
                                }
                                // The status is cached even when no listener is registered. It sits
                                // in the same try block, so an exception here is only logged.
                                headsetMessageHandler2.headsetService.statusCache.put(bluetoothDeviceExt, iArr[0] + "," + iArr[1] + "," + iArr[2] + "," + targetInfo.versionName + "," + hexString + "," + hexString2 + "," + targetInfo.versionName.replace(".", "") + ",,,,,,,,,");
                            } catch (Exception e10) {
                                ErrorLogger.logError("error ", e10, "M8FragmentHandler");
                            }
                        } catch (Exception e11) {
                            ErrorLogger.logError("error ", e11, "M8FragmentHandler");
                        }
                        // This line and the analytics and color-type steps below run whatever the
                        // two try blocks above threw. DispatchTask 21 gets a new thread of its
                        // own, along with the device and the target info.
                        new Thread(new DispatchTask(21, bluetoothDeviceExt, targetInfo)).start();
                        // The event name uses the same lowercase hex ids; for example, vendor
                        // 0x1a2b and product 0x3c4d give "Device - 1a2b:3c4d".
                        String str2 = "Device - " + Integer.toHexString(targetInfo.vendorId) + ":" + Integer.toHexString(targetInfo.productId);
                        HashMap hashMap = new HashMap();
                        // An exception while filling the map is swallowed and leaves only the keys
                        // added so far. The event is still tracked with that partial map.
                        try {
                            hashMap.put("name", targetInfo.name);
                            hashMap.put("versionCode", String.valueOf(targetInfo.versionCode));
                            hashMap.put("versionName", targetInfo.versionName);
                            hashMap.put("vendorID", String.valueOf(targetInfo.vendorId));
                            hashMap.put("productID", String.valueOf(targetInfo.productId));
                            hashMap.put("mandatoryUpgradeFlag", String.valueOf(targetInfo.mandatoryUpgrade));
                            hashMap.put("ubootVersionCode", String.valueOf(targetInfo.ubootVersionCode));
                            hashMap.put("ubootVersionName", targetInfo.ubootVersionName);
                            hashMap.put("codecType", String.valueOf(targetInfo.codecType));
                            hashMap.put("supportPowerMode", String.valueOf(targetInfo.supportPowerMode));
                            hashMap.put("supportFunctionKey", String.valueOf(targetInfo.supportFunctionKey));
                            hashMap.put("supportHotWord", String.valueOf(targetInfo.supportHotWord));
                            hashMap.put("charsetType", String.valueOf(targetInfo.charsetType));
                            hashMap.put("colorType", String.valueOf(targetInfo.colorType));
                            hashMap.put("bleName", bluetoothDeviceExt.bleName);
                            hashMap.put("edrName", bluetoothDeviceExt.edrName);
                            hashMap.put("exName", bluetoothDeviceExt.getName());
                        } catch (Exception e12) {
                        }
                        Analytics.trackEvent(str2, hashMap);
                        DeviceSettings.setColorType(AppProvider.getApp(), targetInfo.colorType, bluetoothDeviceExt.getAddress());
                    }
                }
                return;
            case 7:
                if (bluetoothDeviceExt != null) {
                    Log.d("M8MmaCommandTools", "set anc succeed");
                    return;
                }
                return;
            case 8:
                if (bluetoothDeviceExt != null) {
                    Log.d("M8MmaCommandTools", "set anc succeed");
                    return;
                }
                return;
            // A success of type 9, or of any type outside 0 to 9, re-queries the key config for a
            // non-null device, just as failures of types 4, 7 and 8 do in onError.
            case 9:
                if (bluetoothDeviceExt != null) {
                    mmaManager.queryKeyConfig(bluetoothDeviceExt);
                    return;
                }
                return;
            default:
                if (bluetoothDeviceExt != null) {
                    mmaManager.queryKeyConfig(bluetoothDeviceExt);
                    return;
                }
                return;
        }
    }
}
