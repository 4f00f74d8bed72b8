/*
 * Runs headset commands on the thread of the Looper passed to the constructor. Each Message code
 * takes the target BluetoothDevice from message.obj, either directly or from a DeviceInfo,
 * PendingCommand or OnlineVersionRequest wrapper, and maps it to a cached BluetoothDeviceExt
 * through ConnectManager. The branch then sends MMA commands, starts or cancels firmware upgrades,
 * or shows notifications. The ConnectManager and MmaManager are created lazily on the first
 * message and share the FragmentCommandSender callback. Per-device state is kept in the
 * "DeviceIdCached" SharedPreferences under a key prefix plus the device address, and
 * getDeviceCachedInfos joins part of it into one '|'-separated string for the registered
 * ServiceCallback listeners.
 */
package app.headset;

import packet.ReadCommandPacket;
import packet.BytePacket;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.android.bluetooth.ble.app.headset.BluetoothHeadsetService;
import com.android.bluetooth.ble.app.headset.ota.FirmwareUpdateActivity;

import app.dispatch2.ErrorLogger;

import app.util.FragmentViewUtils;

import app.bluetooth.ConnectManager;
import app.bluetooth.MmaCommandCallback;
import app.ota.FirmwareUpdateController;
import app.headset.mma.MmaManager;
import app.headset.mma.MmaRegisterManager;
import app.ble.callback.BluetoothEngineImpl;
import bluetooth.BluetoothDeviceExt;
import headsetapi.ServiceCallback;
import command.CommandFrame;

import java.util.concurrent.ConcurrentHashMap;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

public final class HeadsetMessageHandler extends Handler {
    /**
     * Source of the "DeviceIdCached" preferences, the listener list, the device state map and the
     * battery fields that this handler writes.
     */
    public final BluetoothHeadsetService headsetService;
    public String cacheKeyPrefix = "";
    /**
     * Supplies the bonded-device set that removeStaleCache compares cached addresses against.
     */
    public final BluetoothAdapter bluetoothAdapter;
    public AudioManager audioManager = null;
    /**
     * Created on the first handleMessage call and reused afterwards; it stays null until then, so
     * methods that dereference it assume at least one message has been handled.
     */
    public ConnectManager deviceManager = null;
    /**
     * Built right after deviceManager because its constructor takes deviceManager.engine;
     * reversing the two null checks in handleMessage would dereference a null manager.
     */
    public MmaManager commandSender = null;
    public boolean upgradeRunning = false;
    /** Wind-noise mode last reported by the device (notify type 15), re-applied with an ANC level. */
    public String windNoiseMode = "00";
    /** Sent with the noise-monitor intent: whether the device reduces noise. */
    public boolean noiseReduceSupport = false;
    /**
     * Maps a device address string to its running FirmwareUpdateController. startSilentUpgrade
     * adds entries and refuses a second upgrade for an address already present; messages 112 and
     * 131 cancel and remove them.
     */
    public final ConcurrentHashMap upgradeControllers = new ConcurrentHashMap();
    /**
     * Shared callback object handed to both ConnectManager and MmaManager when handleMessage
     * creates them.
     */
    public final FragmentCommandSender callback = new FragmentCommandSender(this);
    public HeadsetMessageHandler(Looper looper, BluetoothHeadsetService service, BluetoothAdapter bluetoothAdapter, AudioManager audioManager) {
        super(looper);
        this.headsetService = service;
        this.bluetoothAdapter = bluetoothAdapter;
        this.audioManager = audioManager;
    }

    // Reads a little-endian IEEE 754 float starting at offset.
    public static float bytesToFloat(HeadsetMessageHandler handler, byte[] src, int offset) {
        // Each byte is shifted into its lane and masked, so a negative byte does not sign-extend
        // over the higher lanes; for example {0x00, 0x00, 0x80, 0x3F} assembles to 0x3F800000,
        // which is 1.0f.
        return Float.intBitsToFloat(src[offset] & 0xFF | src[offset + 1] << 8 & 0xFF00 | src[offset + 2] << 16 & 0xFF0000 | src[offset + 3] << 24 & 0xFF000000);
    }

    /**
     * Turns a message code into a readable name for logging only; no branch depends on the
     * returned text.
     */
    public static String getMessageName(int what) {
        // The array holds 32 names that map to codes 100 through 131 by position, so index = what
        // - 100; for example 107 gives index 7, "MSG_START_OTA", and 131 gives index 31,
        // "SILENT_UPGRADE_STATUS_UPDATE".
        String[] names = {"MSG_DELETE_LOCAL_CACHED", "MSG_LOCAL_CACHED", "MSG_CONNECT", "MSG_FETCH_STATUS",
                "MSG_CHANGE_FUNKEY", "MSG_CHANGE_PLAY", "MSG_GET_INEAR_STATUS", "MSG_START_OTA", "MSG_QUIT",
                "MSG_PARSE_AT_COMMAND", "MSG_STOP_DISCOVERY", "MSG_CHANGE_ANC_LEVEL", "MSG_DISCONNECT",
                "MSG_TWSHEADSET_CLOUD", "MSG_LOCAL_OTA", "MSG_GET_DEVICE_INFOS", "MSG_SET_DEVICE_MODE",
                "MSG_START_TIMING", "MSG_FITNESS_CHECK_CMD", "MSG_FETCH_ONLINE_VERSION_CMD", "MSG_GET_TARGET_INFO",
                "MSG_SET_FIND_DEVICE_CMD", "MSG_CHANGE_ANC_MODE", "MSG_PENDDING_CAHNE_CODE", "MSG_GET_DEVICE_CONFIG",
                "MSG_SAVE_DEVICE_ANC_CONFIG ", "MSG_SAVE_DEVICE_BATTERY_CONFIG", "MSG_INIT_CLOUD_PLUGIN",
                "MSG_SET_HD_AUDIO", "MSG_GET_HD_AUDIO", "MSG_SET_HOT_WORD", "SILENT_UPGRADE_STATUS_UPDATE"};
        // The bounds match the array length exactly, so codes 100..131 never index out of range.
        if (what < 132 && what >= 100) {
            return names[what - 100];
        }
        // Any code outside 100..131, such as 99 or 132, falls back to "error code " joined with
        // the number instead of throwing.
        return FragmentViewUtils.concatWithInt("error code ", what);
    }


    /**
     * Stores a wind-noise level under "ANC_WINDNOISE_CACHED_CONFIG" plus the address given as
     * str2. getDeviceCachedInfos later reads it back as the fourth '|' field, and removeStaleCache
     * deletes it.
     */
    public final void saveLastWindNoiseAncLevel(String level, String str2) {
        // Only a two-character level such as "01" is stored; an empty or wrong-length level, or an
        // empty address, returns without writing anything.
        if (TextUtils.isEmpty(level) || level.length() != 2 || TextUtils.isEmpty(str2)) {
            return;
        }
        try {
            SharedPreferences sharedPreferences = this.headsetService.getSharedPreferences("DeviceIdCached", 0);
            if (sharedPreferences == null) {
                Log.d("M8FragmentHandler", " sharedpreference is null! ");
                return;
            }
            SharedPreferences.Editor edit = sharedPreferences.edit();
            edit.putString("ANC_WINDNOISE_CACHED_CONFIG" + str2, level);
            edit.apply();
        } catch (Exception e) {
            // A failure while writing is logged and swallowed, so the caller is not told that
            // nothing was stored.
            ErrorLogger.logError("saveLastWindNoiseAncLevel error ", e, "M8FragmentHandler");
        }
    }

    /**
     * Shows the anti-lost notification for a device, but only when three conditions hold: the
     * service has a state Record for it, its "anti_lost" preference equals "1", and the record's
     * flag byte matches one of the first five entries of HeadsetNotifications.flagBytes.
     */
    public final void showAntiLostNotification(BluetoothDevice device) {
        String address;
        BluetoothHeadsetService headsetService = this.headsetService;
        if (headsetService != null && headsetService.deviceStates != null) {
            Record record = (Record) headsetService.deviceStates.get(device);
            if (record != null) {
                // An address with no stored switch reads as "", which counts as off, so no
                // notification is shown until "1" has been saved.
                String sharedPreferences = headsetService.getSharedPreferences("DeviceIdCached", 0).getString("anti_lost"+device.getAddress(), "");
                Log.d("M8FragmentHandler", "anti-lost switch: " + "1".equals(sharedPreferences));
                byte b = record.flag;
                if ("1".equals(sharedPreferences)) {
                    byte[] bArr = HeadsetNotifications.flagBytes;
                    // Scans only the first five entries, returning on the first match so the
                    // notification is posted at most once per call.
                    for (int i = 0; i < 5; i++) {
                        if (bArr[i] == b) {
                            Log.d("M8HeadsetLostNotify", "headset is fit anti-lost state, show notification: " + ((int) b));
                            address = "show anti-lost notification in: " + System.currentTimeMillis();
                            Log.d("M8FragmentHandler", address);
                            // The record's count and the service are passed along so
                            // HeadsetNotifications can build the notification for this device.
                            HeadsetNotifications.showAntiLostNotification(record.count, device, headsetService);
                            return;
                        }
                    }
                    Log.d("M8HeadsetLostNotify", "headset state is: " + ((int) b) + ", not show notification.");
                }
            }
        }
    }

    /**
     * Caches a single-character ANC mode under "ANC_CACHED_CONFIG" plus the address str2, or
     * removes that key when z is true. notifyFirstInfos requires this key before it notifies
     * listeners.
     */
    public final void saveLastAncConfig(String str, String str2, boolean z) {
        try {
            if (TextUtils.isEmpty(str2)) {
                return;
            }
            SharedPreferences.Editor edit = this.headsetService.getSharedPreferences("DeviceIdCached", 0).edit();
            Log.d("M8FragmentHandler", "add last anc to local cache " + str + " " + str2);
            // Removal ignores str entirely, so a call with z true and a null mode still clears the
            // cached mode.
            if (z) {
                edit.remove("ANC_CACHED_CONFIG"+str2);
                edit.apply();
                return;
            }
            // Only a one-character mode is stored; saveLastAncLevel supplies it as the second
            // character of a four-character level, for example "1" from "0102".
            if (!TextUtils.isEmpty(str) && str.length() == 1) {
                Log.d("M8FragmentHandler", "add last anc to local cache " + str + " " + str2);
                edit.putString("ANC_CACHED_CONFIG"+str2, str);
                edit.apply();
            }
        } catch (Exception e) {
            ErrorLogger.logError("error ", e, "M8FragmentHandler");
        }
    }

    /**
     * Keeps a three-entry ANC level list, one entry per mode prefix "00", "01" and "02", under
     * "ANC_LEVEL_CACHED_CONFIG" plus the address. It replaces only the entry whose prefix matches
     * the new four-character level, then caches the mode through saveLastAncConfig.
     */
    public final void saveLastAncLevel(String str, String str2) {
        try {
            // The level must be exactly four characters; its first two characters pick the slot
            // and the second character becomes the cached mode.
            if (!TextUtils.isEmpty(str) && str.length() == 4 && !TextUtils.isEmpty(str2)) {
                SharedPreferences sharedPreferences = this.headsetService.getSharedPreferences("DeviceIdCached", 0);
                SharedPreferences.Editor edit = sharedPreferences.edit();
                Log.d("M8FragmentHandler", "add last anc level to local cache " + str + " " + str2);
                String string = sharedPreferences.getString("ANC_LEVEL_CACHED_CONFIG"+str2, "");
                // With nothing cached yet, the two other slots are filled with defaults; for
                // example "0102" is stored as "0102;0000;0200". A prefix other than 00, 01 or 02
                // is stored alone, with no defaults.
                if (TextUtils.isEmpty(string)) {
                    StringBuilder sb = new StringBuilder();
                    sb.append(str);
                    if (str.startsWith("00")) {
                        sb.append(";0100;0200");
                    } else if (str.startsWith("01")) {
                        sb.append(";0000;0200");
                    } else if (str.startsWith("02")) {
                        sb.append(";0000;0100");
                    }
                    edit.putString("ANC_LEVEL_CACHED_CONFIG"+str2, sb.toString());
                } else {
                    // A cached value that does not split into exactly three parts is left
                    // unchanged, although the mode is still saved below.
                    String[] split = string.split("\\;");
                    if (split != null && split.length == 3) {
                        StringBuilder sb2 = new StringBuilder();
                        for (String str3 : split) {
                            // For example, with cache "0000;0100;0200" and level "0103", only the
                            // middle entry starts with "01", so the builder yields
                            // "0000;0103;0200;".
                            if (str3.startsWith(str.substring(0, 2))) {
                                sb2.append(str);
                            } else {
                                sb2.append(str3);
                            }
                            sb2.append(";");
                        }
                        // Three four-character entries with two separators total 14 characters, so
                        // cutting at 14 drops the trailing ';' the loop appended.
                        edit.putString("ANC_LEVEL_CACHED_CONFIG"+str2, sb2.toString().substring(0, 14));
                    }
                }
                edit.apply();
                // With "0103", substring(1, 2) is "1", which saveLastAncConfig accepts as a
                // one-character mode.
                saveLastAncConfig(str.substring(1, 2), str2, false);
            }
        } catch (Exception e) {
            ErrorLogger.logError("error ", e, "M8FragmentHandler");
        }
    }


    /**
     * Caches a battery string under "BATTERY_LEVEL_CACHED_CONFIG" plus the device address, or
     * removes it when z is true. When storing, it also copies the left, right and case levels into
     * the service's fields.
     */
    public final void saveLastBatteryLevel(String str, BluetoothDevice bluetoothDevice, boolean z) {
        if (bluetoothDevice != null) {
            try {
                SharedPreferences.Editor edit = this.headsetService.getSharedPreferences("DeviceIdCached", 0).edit();
                if (z) {
                    edit.remove("BATTERY_LEVEL_CACHED_CONFIG"+bluetoothDevice.getAddress());
                } else if (!TextUtils.isEmpty(str)) {
                    Log.d("M8FragmentHandler", "add last battery to local cache " + str + " " + bluetoothDevice.getAddress());
                    edit.putString("BATTERY_LEVEL_CACHED_CONFIG"+bluetoothDevice.getAddress(), str);
                    // The service keeps the raw levels for the status notification (binder 111).
                    String[] levels = str.split(",");
                    // str must hold at least three comma-separated integers, such as "80,75,60".
                    // Fewer parts or a non-number throw before edit.apply(), so the catch logs the
                    // failure and the cached string is not written either.
                    this.headsetService.leftEarBoxState = Integer.parseInt(levels[0]);
                    this.headsetService.rightEarBoxState = Integer.parseInt(levels[1]);
                    this.headsetService.caseBoxState = Integer.parseInt(levels[2]);
                }
                // Reached on both paths, so a removal is applied here as well; a null device skips
                // everything.
                edit.apply();
            } catch (Exception e) {
                ErrorLogger.logError("error ", e, "M8FragmentHandler");
            }
        }
    }

    /**
     * Delivers a key/value pair to every ServiceCallback registered on the service, for example
     * the "FIRST_INFOS" or "ONLINEVERSION" keys built elsewhere in this handler.
     */
    public final void notifyAidlCallbacks(String str, String str2) {
        CopyOnWriteArrayList<ServiceCallback> copyOnWriteArrayList;
        BluetoothHeadsetService headsetService = this.headsetService;
        // A null service, a null listener list or an empty list only logs an error, so events sent
        // before any listener registers are dropped.
        if (headsetService == null || (copyOnWriteArrayList = headsetService.listeners) == null || copyOnWriteArrayList.size() <= 0) {
            Log.e("M8FragmentHandler", "aidl callback or service is null");
            return;
        }
        // Iterating a CopyOnWriteArrayList walks a snapshot, so removing a failed listener inside
        // the loop does not break the iteration.
        Iterator<ServiceCallback> it = headsetService.listeners.iterator();
        while (it.hasNext()) {
            ServiceCallback serviceCallback = (ServiceCallback) it.next();
            try {
                serviceCallback.onCallbackReceived(str, str2);
            } catch (Exception e) {
                // A listener whose callback throws is dropped for good and receives no later
                // events.
                headsetService.listeners.remove(serviceCallback);
                Log.e("M8FragmentHandler", "aidl callback " + e);
            }
        }
    }

    /**
     * Sends the cached state string for an address to listeners under "FIRST_INFOS" plus the
     * address. It sends nothing until both a battery reading and an ANC mode have been cached.
     */
    public final void notifyFirstInfos(String str) {
        if (TextUtils.isEmpty(str)) {
            return;
        }
        SharedPreferences sharedPreferences = this.headsetService.getSharedPreferences("DeviceIdCached", 0);
        String string = sharedPreferences.getString("BATTERY_LEVEL_CACHED_CONFIG"+str, "");
        String string2 = sharedPreferences.getString("ANC_CACHED_CONFIG"+str, "");
        // The ANC level and wind-noise entries are not checked here, so they may appear empty in
        // the delivered string.
        if (TextUtils.isEmpty(string) || TextUtils.isEmpty(string2)) {
            return;
        }
        notifyAidlCallbacks(FragmentViewUtils.concatStrings("FIRST_INFOS", str), getDeviceCachedInfos(str));
    }

    /**
     * Returns the "saved" preference for an address, or "" when unset; message 124 forwards it as
     * the feature argument of requestFeatureSupport.
     */
    public final String getSavedInfo(String str) {
        SharedPreferences sharedPreferences = this.headsetService.getSharedPreferences("DeviceIdCached", 0);
        if (sharedPreferences != null) {
            return sharedPreferences.getString("saved"+str, "");
        }
        return "";
    }


    /**
     * Dispatches one message: it first ensures both managers exist, then extracts the device and
     * branches on the code. Every exception in any branch is caught by the outer handler and
     * logged, so a bad message never propagates to the Looper.
     */
    @Override
    public final void handleMessage(Message message) {
        SharedPreferences sharedPreferences;
        BluetoothDevice bluetoothDevice;
        String string;
        try {
            // The lazy creation happens inside the try, so a failing constructor is logged and
            // retried on the next message.
            if (this.deviceManager == null) {
                this.deviceManager = new ConnectManager(this.callback);
            }
            if (this.commandSender == null) {
                this.commandSender = new MmaManager(this.deviceManager.engine, this.callback, this.headsetService);
            }
            int i = message.what;
            // Message 101 always ends in the error log below.
            if (i == 101) {
                FragmentViewUtils.throwIfNonNullCast(message.obj);
                throw null;
            }
            // What message.obj holds depends on the code: a DeviceInfo for 107, a
            // PendingCommand for 116, an OnlineVersionRequest for 119, and a BluetoothDevice for all
            // others. Any other type, or a null obj for these three, throws, and the catch at the
            // end logs it.
            if (i == 107) {
                DeviceInfo silentUpgradeInfo = (DeviceInfo) message.obj;
                bluetoothDevice = silentUpgradeInfo.device;
            } else if (i == 116) {
                bluetoothDevice = ((PendingCommand) message.obj).device;
            } else if (i == 119) {
                OnlineVersionRequest deviceEventMessage = (OnlineVersionRequest) message.obj;
                bluetoothDevice = deviceEventMessage.device;
            } else {
                bluetoothDevice = (BluetoothDevice) message.obj;
            }
            // The address lookup result is used only by codes 124 and 130; the other branches
            // resolve the device with findCachedDevice instead.
            BluetoothDeviceExt cachedDevice = null;
            if (bluetoothDevice != null && this.deviceManager != null) {
                cachedDevice = this.deviceManager.findCachedDeviceByAddress(bluetoothDevice.getAddress());
            }
            // Fetched once here for use by the branches that read per-device settings, such as 107
            // and 131.
            sharedPreferences = this.headsetService.getSharedPreferences("DeviceIdCached", 0);
            Log.d("M8FragmentHandler", "receiver " + getMessageName(i) + "; bluetoothDevice " + bluetoothDevice);

            switch (i) {
                // A device whose "silentUpgradeConfig" preference is exactly "true" is upgraded
                // silently; any other value, including unset, starts the regular update through
                // MmaManager. info.productCode is passed as the path, clientId as the name and
                // payload as the version JSON.
                case 107: {
                    DeviceInfo info = (DeviceInfo) message.obj;
                    SharedPreferences finalSharedPreferences = sharedPreferences;
                    if (info == null || finalSharedPreferences == null || bluetoothDevice == null) {
                        return;
                    }
                    boolean b = "true".equals(finalSharedPreferences.getString("silentUpgradeConfig"+bluetoothDevice.getAddress(), ""));
                    String deviceName = info.clientId;
                    String filePath = info.productCode;
                    String versions = info.payload;
                    if (!b) {
                        this.commandSender.startFirmwareUpdate(this.deviceManager.findCachedDevice(bluetoothDevice), filePath, deviceName, versions);
                    } else {
                        Log.d("M8FragmentHandler", "info.mVersion :" + versions);
                        startSilentUpgrade(this.deviceManager.findCachedDevice(bluetoothDevice), filePath, deviceName, versions);
                    }
                    return;
                }
                // Both codes connect the same way, forwarding arg1 and arg2 unchanged to
                // ConnectManager.
                case 102:
                case 103:
                    if (bluetoothDevice != null) {
                        this.deviceManager.connectDevice(message.arg1, message.arg2, bluetoothDevice);
                    }
                    return;
                // arg1 and arg2 carry the key function values, passed straight to setKeyFunction.
                case 104: {
                    int keyArg1 = message.arg1;
                    int keyArg2 = message.arg2;
                    if (bluetoothDevice != null) {
                        this.commandSender.setKeyFunction(this.deviceManager.findCachedDevice(bluetoothDevice), keyArg1, keyArg2);
                    }
                    return;
                }
                // Sends the play command directly through the MmaManager's engine; nothing is sent
                // when the engine or the cached device is missing.
                case 105: {
                    int playCommand = message.arg1;
                    if (bluetoothDevice != null) {
                        MmaManager mmaManager = this.commandSender;
                        BluetoothDeviceExt deviceExt = this.deviceManager.findCachedDevice(bluetoothDevice);
                        BluetoothEngineImpl engine = (BluetoothEngineImpl) mmaManager.payload;
                        if (engine != null && deviceExt != null) {
                            // Only the low byte of arg1 is sent, so for example 257 becomes 1.
                            BytePacket packet = new BytePacket(new byte[]{2, 6, (byte) (playCommand & 0xff)});
                            // The command goes out asynchronously on MmaManager.executor, and the
                            // reply reaches MmaCommandCallback with selector 4; the message
                            // handler does not wait for it.
                            engine.sendCommandAsync(deviceExt, engine.executeCommand(deviceExt, 8, packet), 2000, new MmaCommandCallback(mmaManager, 4), MmaManager.executor);
                        }
                    }
                    return;
                }
                // Deletes cached entries for devices that are no longer bonded; see
                // removeStaleCache.
                case 100:
                    removeStaleCache();
                    return;
                // Tears down the ConnectManager, but the field keeps the instance, so later
                // messages reuse it rather than creating a new one.
                case 108:
                    this.deviceManager.destroy();
                    return;
                case 120:
                    if (bluetoothDevice != null) {
                        this.commandSender.queryTargetInfo(this.deviceManager.findCachedDevice(bluetoothDevice));
                    }
                    return;
                case 122:
                    if (bluetoothDevice != null) {
                        this.commandSender.trySetAncMode(this.deviceManager.findCachedDevice(bluetoothDevice), message.arg1);
                    }
                    return;
                // The feature argument comes from the "saved" preference; the device argument is
                // the address-based lookup, which may be null when the device is not cached.
                case 124:
                    if (bluetoothDevice != null) {
                        String deviceFeature = getSavedInfo(bluetoothDevice.getAddress());
                        this.commandSender.requestFeatureSupport(cachedDevice, deviceFeature);
                    }
                    return;
                case 121: {
                    int command = message.arg1;
                    if (bluetoothDevice != null) {
                        this.commandSender.trySetFindDevice(this.deviceManager.findCachedDevice(bluetoothDevice), command);
                    }
                    return;
                }
                // The level is read from the message Bundle under "ANC_LEVEL" rather than from
                // arg1; a missing entry passes null to trySetAncLevel.
                case 111:
                    if (bluetoothDevice != null) {
                        this.commandSender.trySetAncLevel(this.deviceManager.findCachedDevice(bluetoothDevice), message.getData().getString("ANC_LEVEL"));
                    }
                    return;
                // Opens FirmwareUpdateActivity for the device; FLAG_ACTIVITY_NEW_TASK is required
                // because the start uses a non-Activity context.
                case 114: {
                    MmaManager mmaManager = this.commandSender;
                    BluetoothDeviceExt deviceExt = this.deviceManager.findCachedDevice(bluetoothDevice);
                    Intent intent = new Intent((Context) mmaManager.owner, FirmwareUpdateActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("android.bluetooth.device.extra.DEVICE", deviceExt);
                    ((Context) mmaManager.owner).startActivity(intent);
                    return;
                }
                // arg1 carries the enable flag sent by sendEnableFlag, and the target is the
                // address-based lookup.
                case 130:
                    Log.e("M8FragmentHandler", "set hot word");
                    if (bluetoothDevice != null) {
                        this.commandSender.sendEnableFlag(cachedDevice, message.arg1);
                    }
                    return;
                // Turns the PendingCommand's code and payload into command frames and sends them
                // as command 242, with replies going to callback selector 3.
                case 116: {
                    MmaManager mmaManager = this.commandSender;
                    PendingCommand pendingCommand = (PendingCommand) message.obj;
                    int code = pendingCommand.command;
                    String payload = pendingCommand.payload;
                    BluetoothDeviceExt deviceExt = this.deviceManager.findCachedDevice(bluetoothDevice);
                    if ((BluetoothEngineImpl) mmaManager.payload != null && deviceExt != null) {
                        CommandFrame[] frames = MmaManager.buildDeviceConfigParameters(code, payload);
                        BluetoothEngineImpl engine = (BluetoothEngineImpl) mmaManager.payload;
                        engine.sendCommandAsync(deviceExt, engine.executeCommand(deviceExt, 242, new ReadCommandPacket(frames)), 2000, new MmaCommandCallback(mmaManager, 3), MmaManager.executor);
                    }
                    return;
                }
                // Pushes the stored silent-upgrade setting to the device as config 35: "true"
                // becomes "010000" and anything else becomes "000000". If the setting is now
                // "false", it also cancels and drops that device's running silent upgrade.
                case 131:
                    if (bluetoothDevice != null && sharedPreferences != null) {
                        String address = bluetoothDevice.getAddress();
                        String str = sharedPreferences.getString("silentUpgradeConfig"+address, "");
                        if ("true".equals(str)) {
                            string = "01";
                        } else {
                            string = "00";
                        }
                        MmaManager mmaManager = this.commandSender;
                        string = string + "0000";
                        BluetoothDeviceExt deviceExt = this.deviceManager.findCachedDevice(bluetoothDevice);
                        if ((BluetoothEngineImpl) mmaManager.payload != null && deviceExt != null) {
                            CommandFrame[] frames = MmaManager.buildDeviceConfigParameters(35, string);
                            BluetoothEngineImpl engine = (BluetoothEngineImpl) mmaManager.payload;
                            engine.sendCommandAsync(deviceExt, engine.executeCommand(deviceExt, 242, new ReadCommandPacket(frames)), 2000, new MmaCommandCallback(mmaManager, 1), MmaManager.executor);
                        }

                        ConcurrentHashMap concurrentHashMap = upgradeControllers;
                        FirmwareUpdateController firmwareUpdateController = (FirmwareUpdateController) concurrentHashMap.get(address);
                        // Only the exact string "false" cancels; an unset preference leaves a
                        // running controller in place.
                        if ("false".equals(str) && firmwareUpdateController != null) {
                            firmwareUpdateController.cancelUpdate();
                            Log.d("M8FragmentHandler", "controllerConcurrentHashMap remove address :" + address);
                            concurrentHashMap.remove(address);
                            return;
                        }
                        return;
                    }
                    return;
                // Handles a device leaving: it unregisters the device from MmaRegisterManager,
                // then cancels and removes any silent upgrade keyed by its address, so a later
                // startSilentUpgrade for that address is no longer refused.
                case 112: {
                    if (bluetoothDevice != null) {
                        MmaRegisterManager.getDefault().unregister(bluetoothDevice);
                    }
                    FirmwareUpdateController firmwareUpdateController;
                    if (bluetoothDevice != null && (firmwareUpdateController = (FirmwareUpdateController) upgradeControllers.get(bluetoothDevice.getAddress())) != null) {
                        firmwareUpdateController.cancelUpdate();
                        Log.d("M8FragmentHandler", "controllerConcurrentHashMap remove address :" + bluetoothDevice.getAddress());
                        upgradeControllers.remove(bluetoothDevice.getAddress());
                        return;
                    }
                    return;
                }
                // Drops any queued code-123 messages that have not run yet; the current one is
                // already being handled.
                case 123:
                    removeMessages(123);
                    return;
                // Shows the anti-lost notification if due, then asks the service to schedule the
                // next delayed check, so the check repeats while the service keeps scheduling it.
                case 117:
                    if (bluetoothDevice != null) {
                        showAntiLostNotification(bluetoothDevice);
                        headsetService.scheduleNextDelayedMessage(bluetoothDevice);
                    }
                    return;
                // Queries the firmware version using the model, software version, hardware version
                // and channel carried in the request.
                case 119: {
                    OnlineVersionRequest deviceEventMessage = (OnlineVersionRequest) message.obj;
                    String versionInfo = HeadsetNotifications.requestFirmwareInfo(this.headsetService, deviceEventMessage.model, deviceEventMessage.softwareVersion, deviceEventMessage.hardwareVersion, deviceEventMessage.channel);

                    // "ERROR_TOKEN" clears the stored "TOKEN" preference and returns without
                    // notifying listeners.
                    if ("ERROR_TOKEN".equals(versionInfo)) {
                        SharedPreferences sharedPreferences3 = this.headsetService.getSharedPreferences("DeviceIdCached", 0);
                        if (sharedPreferences3 != null) {
                            SharedPreferences.Editor edit = sharedPreferences3.edit();
                            edit.putString("TOKEN","");
                            edit.apply();
                            return;
                        }
                        return;
                    }
                    String keyPrefix;
                    // An empty reply is reported under "SERVER_NOT_ACCESSIBLE" plus the address
                    // with the empty value, so listeners can tell a failed query apart from a real
                    // version.
                    if (TextUtils.isEmpty(versionInfo)) {
                        Log.e("M8FragmentHandler", "notifyOnlineVersion() versionInfo is null!");
                        keyPrefix = "SERVER_NOT_ACCESSIBLE";
                    } else {
                        keyPrefix = "ONLINEVERSION";
                    }
                    notifyAidlCallbacks(keyPrefix + bluetoothDevice.getAddress(), versionInfo);
                    return;
                }
                // These codes are recognized but only logged; any other unlisted code falls to
                // default and does nothing.
                case 106:
                case 109:
                case 110:
                case 113:
                case 115:
                case 118:
                case 125:
                case 126:
                case 127:
                case 128:
                case 129:
                    Log.d("M8FragmentHandler", "handle message " + i);
                    return;
                default:
            }
        } catch (Exception e) {
            // Also catches the ClassCastException or NullPointerException raised when message.obj
            // does not match its code.
            ErrorLogger.logError("handler message  ", e, "M8FragmentHandler");
        }
    }

    /**
     * Builds "mode|levels|battery|windnoise" from the four cached keys for the address, with
     * missing keys as empty fields; for example "1|0000;0103;0200|80,75,60|01". An empty address
     * or any read failure returns "".
     */
    public final String getDeviceCachedInfos(String address) {
        try {
            if (TextUtils.isEmpty(address)) {
                return "";
            }
            SharedPreferences sharedPreferences = this.headsetService.getSharedPreferences("DeviceIdCached", 0);
            StringBuilder sb = new StringBuilder();
            sb.append(sharedPreferences.getString("ANC_CACHED_CONFIG"+address, ""));
            sb.append("|");
            sb.append(sharedPreferences.getString("ANC_LEVEL_CACHED_CONFIG"+address, ""));
            sb.append("|");
            sb.append(sharedPreferences.getString("BATTERY_LEVEL_CACHED_CONFIG"+address, ""));
            sb.append("|");
            sb.append(sharedPreferences.getString("ANC_WINDNOISE_CACHED_CONFIG"+address, ""));
            return sb.toString();
        } catch (Exception e) {
            ErrorLogger.logError("error ", e, "M8FragmentHandler");
            return "";
        }
    }

    /**
     * Returns the cached "1" or "0" gyro switch for an address, defaulting to "0" when the
     * preference is unset.
     */
    public final String getGyroEnable(String str) {
        SharedPreferences sharedPreferences = this.headsetService.getSharedPreferences("DeviceIdCached", 0);
        if (sharedPreferences == null) {
            return "0";
        }
        return sharedPreferences.getString("gyr_enable"+str, "0");
    }

    /**
     * Prunes the per-device cache against the adapter's bonded devices; when none are bonded, it
     * clears the whole "DeviceIdCached" file.
     */
    public final void removeStaleCache() {
        SharedPreferences sharedPreferences = this.headsetService.getSharedPreferences("DeviceIdCached", 0);
        Map<String,?> all = sharedPreferences.getAll();
        Set<BluetoothDevice> bondedDevices =  this.bluetoothAdapter.getBondedDevices();
        // A null or empty bonded set skips the loop and falls through to the full clear below,
        // which also erases entries that are not per-device, such as "TOKEN".
        if (bondedDevices != null && bondedDevices.size() != 0) {
            outer:
            for (Map.Entry<String,?> entry : all.entrySet()) {
                String str = entry.getKey();
                // Keys of 17 characters or fewer cannot end in a prefix plus an address, so they
                // are only logged and kept.
                if (!TextUtils.isEmpty(str) && str.length() > 17) {
                    // Cache keys end with the 17-character device address.
                    String substring = str.substring(str.length() - 17);
                    Log.d("M8FragmentHandler", "try to check need remove " + substring);
                    Iterator<BluetoothDevice> it = bondedDevices.iterator();
                    while (true) {
                        if (it.hasNext()) {
                            BluetoothDevice bluetoothDevice = it.next();
                            // A match with any bonded address keeps the key; the reassigned str is
                            // logged once the loop exits.
                            if (substring.equals(bluetoothDevice.getAddress())) {
                                str = "donot remove from local cached " + bluetoothDevice.getAddress();
                                break;
                            }
                        } else {
                            Log.d("M8FragmentHandler", "remove from local cached " + substring);
                            SharedPreferences.Editor edit = sharedPreferences.edit();
                            // An unmatched address loses this fixed set of ten per-device keys at
                            // once; continue outer skips the keep-log, and later keys for the same
                            // address simply repeat the same removals.
                            edit.remove("feature"+substring);
                            edit.remove("saved"+substring);
                            edit.remove("anti_lost"+substring);
                            edit.remove("version_code"+substring);
                            edit.remove("pressKeyConfig"+substring);
                            edit.remove("ANC_CACHED_CONFIG"+substring);
                            edit.remove("ANC_LEVEL_CACHED_CONFIG"+substring);
                            edit.remove("ANC_WINDNOISE_CACHED_CONFIG"+substring);
                            edit.remove("BATTERY_LEVEL_CACHED_CONFIG"+substring);
                            edit.remove("gyr_enable"+substring);
                            edit.apply();
                            continue outer;
                        }
                    }
                } else {
                    str = "no need handler " + str;
                }
                Log.d("M8FragmentHandler", str);
            }
            return;
        }
        // Reached only when the bonded set is null or empty.
        Log.d("M8FragmentHandler", "remove all from local cached");
        SharedPreferences.Editor edit2 = sharedPreferences.edit();
        edit2.clear();
        edit2.apply();

    }

    /**
     * Stores true as "1" and false as "0" under "gyr_enable" plus the address, the form
     * getGyroEnable reads back.
     */
    public final void saveGyroEnable(String str, boolean z) {
        SharedPreferences.Editor edit = this.headsetService.getSharedPreferences("DeviceIdCached", 0).edit();
        edit.putString(FragmentViewUtils.concatStrings("gyr_enable", str), z ? "1" : "0");
        edit.apply();
    }

    /**
     * Starts a silent firmware upgrade for a device unless one is already registered for its
     * address. The controller is stored in the map before it is notified, so a repeated start
     * message for the same address returns early.
     */
    public final void startSilentUpgrade(BluetoothDeviceExt deviceExt, String path, String name, String version) {
        try {
            Log.d("M8FragmentHandler", "startSilentUpgrade  deviceExt:" + deviceExt.getAddress());
            if (upgradeControllers.containsKey(deviceExt.getAddress())) {
                Log.d("M8FragmentHandler", "The silent upgrade is already in progress\uff01");
                return;
            }
            FirmwareUpdateController firmwareUpdateController = new FirmwareUpdateController(this.headsetService, deviceExt, path, name, version);
            upgradeControllers.put(deviceExt.getAddress(), firmwareUpdateController);
            // version must be a JSON object; its "OnlineVersion" value has its dots removed, so
            // "1.2.3" becomes "123". Invalid JSON throws into the catch below.
            String optString = new JSONObject(version).optString("OnlineVersion").replace(".", "");
            // The notification string is the silent-upgrade flag followed by the version digits,
            // for example "01123" when the setting is "true".
            firmwareUpdateController.notifySilentUpgrade(("true".equals(headsetService.getSharedPreferences("DeviceIdCached", 0).getString("silentUpgradeConfig"+ deviceExt.getAddress(), "")) ? "01" : "00") + optString, deviceExt);

        } catch (Exception e2) {
            ErrorLogger.logError("startSilentUpgrade error  ", e2, "M8FragmentHandler");
        }
    }
}
