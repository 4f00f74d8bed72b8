/*
 * Static helpers over one private SharedPreferences file, named from the app's package, hold the
 * app's settings. Typed get and put helpers read and write that file. The SPP UUID choice is saved
 * as one of three string keys and mapped back to a UUID. Remote messages are stored as a JSON list
 * that Gson parses. Bluetooth and notification permissions are checked or requested through
 * CompatUtils only on API levels that have them; on lower levels nothing is requested.
 */
package app.util2;

import android.app.Activity;
import android.content.SharedPreferences;

import androidx.fragment.app.FragmentActivity;

import app.ui.AppProvider;
import app.work.CompatUtils;

import bluetooth.BleUuids;

import bz.zaa.mibudsm8.MiBudsApp;

import java.util.UUID;

import app.messages.RemoteMessage;

import app.requests.PermissionRequest;

import kotlin.jvm.internal.Intrinsics;

import kotlin.text.StringsKt;

public abstract class AppUtils {

    /**
     * The three runtime Bluetooth permissions that exist from API 31 on. Callers pass copies of
     * this array, never the array itself.
     */
    public static final java.lang.String[] bluetoothPermissions = new java.lang.String[] {

            "android.permission.BLUETOOTH_SCAN",
            "android.permission.BLUETOOTH_ADVERTISE",
            "android.permission.BLUETOOTH_CONNECT"
    };
    /**
     * The only permission in this array exists from API 33 on, which is why
     * requestNotificationPermission checks that level.
     */
    public static final java.lang.String[] notificationPermissions = new java.lang.String[] {

            "android.permission.POST_NOTIFICATIONS"
    };

    /**
     * Reads a boolean from the shared settings file and falls back to def when the preferences
     * object is null or the key is absent.
     */
    public static boolean getBooleanPref(java.lang.String key, boolean def) {
        app.ui.AppProvider appProvider = bz.zaa.mibudsm8.MiBudsApp.delegates;
        android.content.SharedPreferences prefs = AppProvider.getApp().getSharedPreferences(getPreferencesName(AppProvider.getApp()), android.content.Context.MODE_PRIVATE);
        if (prefs != null) {
            return prefs.getBoolean(key, def);
        }
        return def;
    }

    /**
     * Package name plus "_preferences" is the file name Android's default PreferenceManager uses,
     * so these helpers and preference screens share one store.
     */
    public static java.lang.String getPreferencesName(bz.zaa.mibudsm8.MiBudsApp obj) {
        return obj.getPackageName() + "_preferences";
    }

    /**
     * Returns def when the key is absent, so a caller passing null as def can get null back.
     */
    public static java.lang.String getStringPref(java.lang.String str, java.lang.String def) {
        app.ui.AppProvider appProvider = bz.zaa.mibudsm8.MiBudsApp.delegates;
        android.content.SharedPreferences prefs = AppProvider.getApp().getSharedPreferences(getPreferencesName(AppProvider.getApp()), android.content.Context.MODE_PRIVATE);
        if (prefs != null) {
            return prefs.getString(str, def);
        }
        return def;
    }

    /**
     * Below API 31 this returns true without checking, because none of these permissions are
     * granted at runtime there.
     */
    public static final boolean hasBluetoothPermissions() {
        boolean flag = true;
        if (android.os.Build.VERSION.SDK_INT >= 31) {
            app.ui.AppProvider appProvider = MiBudsApp.delegates;
            appProvider.getClass();
            bz.zaa.mibudsm8.MiBudsApp context = app.ui.AppProvider.getApp();
            String[] arr = bluetoothPermissions;
            // A fresh copy is passed so CompatUtils cannot change the shared static array.
            java.lang.String[] permissions = java.util.Arrays.copyOf(arr, arr.length);
            flag = app.work.CompatUtils.hasPermissions(context, permissions);
        }
        return flag;
    }

    /**
     * Maps the stored key back to a UUID. Missing keys and unknown strings both fall to the
     * default branch. saveSppUuid writes the matching inverse keys.
     */
    public static final UUID getSppUuid() {
        UUID uuidSppMiui;
        String value = getStringPref("key_bluetooth_spp_uuid", "bluetooth_spp_xiaomi");

        // getStringPref can return null, and a switch on a null String would throw
        // NullPointerException.
        value = null != value ? value : "bluetooth_spp_xiaomi";
        switch (value) {
            case "bluetooth_spp_std_default":
                uuidSppMiui = BleUuids.UUID_SPP;
                Intrinsics.checkNotNullExpressionValue(uuidSppMiui, "UUID_SPP");
                break;
            case "bluetooth_spp_std_xiaomi":
                uuidSppMiui = BleUuids.UUID_SPP_XIAOAI;
                Intrinsics.checkNotNullExpressionValue(uuidSppMiui, "UUID_SPP_XIAOAI");
                break;
            default:
                uuidSppMiui = BleUuids.UUID_SPP_MIUI;
                Intrinsics.checkNotNullExpressionValue(uuidSppMiui, "UUID_SPP_MIUI");
                break;
        }
        return uuidSppMiui;
    }

    /**
     * Switches between the two non-standard SPP UUIDs used as alternates. Any other input,
     * including UUID_SPP or null, yields the UUID that the first branch compares against.
     */
    public static final java.util.UUID getOtherSppUuid(java.util.UUID value) {

        UUID uuidSppMiui;

        if (Intrinsics.areEqual(value, BleUuids.UUID_SPP_XIAOAI)) {
            uuidSppMiui = BleUuids.UUID_SPP_MIUI;
            Intrinsics.checkNotNullExpressionValue(uuidSppMiui, "UUID_SPP_MIUI");
        } else if (Intrinsics.areEqual(value, BleUuids.UUID_SPP_MIUI)) {
            uuidSppMiui = BleUuids.UUID_SPP_XIAOAI;
            Intrinsics.checkNotNullExpressionValue(uuidSppMiui, "UUID_SPP_XIAOAI");
        } else
            uuidSppMiui = BleUuids.UUID_SPP_XIAOAI;

        return uuidSppMiui;
    }

    /**
     * Null or empty input yields the current time instead of throwing. Text in the wrong format
     * still throws ParseException.
     */
    public static final java.util.Date parseDate(java.lang.String str) throws java.text.ParseException {
        if (str != null && str.length() != 0) {
            // The pattern has no zone, so the text is read in the device's default time zone.
            // Characters after the seconds field are ignored, because parse(String) need not
            // consume the whole string.
            java.util.Date date = new java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", java.util.Locale.US).parse(str);
            return date == null ? new java.util.Date() : date;
        }
        return new java.util.Date();
    }

    /**
     * Returns a new list each call: empty when nothing is stored, when the JSON fails to parse or
     * when anything in the loop throws, and otherwise only the elements whose isValid() is true.
     */
    public static final java.util.ArrayList<RemoteMessage> getRemoteMessages() {
        java.lang.String str = getStringPref("remote_messages", "");
        Intrinsics.checkNotNull(str);
        java.util.ArrayList arrayList = new java.util.ArrayList<>();
        // An empty string is the stored default and means no messages are saved.
        if (str.length() == 0) {
            return arrayList;
        } else {
            java.lang.reflect.Type type = new com.google.gson.reflect.TypeToken<java.util.ArrayList<RemoteMessage>>() {}.getType();
            try {
                com.google.gson.Gson gson = new com.google.gson.Gson();
                java.lang.Object object = gson.fromJson(str, type);
                // JSON text "null" makes fromJson return null. This check then throws inside the
                // try, so the caller gets the empty list.
                Intrinsics.checkNotNullExpressionValue(object, "fromJson(...)");
                java.lang.Iterable iterable = (java.lang.Iterable) object;
                // keep only the messages that pass their own check
                java.util.ArrayList filtered = new java.util.ArrayList<>();
                for (java.lang.Object obj : iterable) {
                    RemoteMessage remoteMessage = (RemoteMessage) obj;
                    if (remoteMessage.isValid()) {
                        filtered.add(obj);
                    }
                }
                // The list is replaced only after the whole loop succeeds, so a failure part way
                // through never returns a partly filtered list.
                arrayList = filtered;
            } catch (java.lang.Exception ignored) {
            }
        }
        return arrayList;
    }

    /**
     * apply() changes the in-memory value at once and writes to disk in the background, so a read
     * right after sees the new value.
     */
    public static void putBooleanPref(java.lang.String key, boolean value) {
        app.ui.AppProvider appProvider = bz.zaa.mibudsm8.MiBudsApp.delegates;
        android.content.SharedPreferences prefs = AppProvider.getApp().getSharedPreferences(getPreferencesName(AppProvider.getApp()), android.content.Context.MODE_PRIVATE);
        if (prefs != null) {
            android.content.SharedPreferences.Editor ed = prefs.edit();
            if (ed != null) {
                ed = ed.putBoolean(key, value);
                if (ed != null) {
                    ed.apply();
                }
            }
        }
    }

    /** Same as putBooleanPref. */
    public static void putBoolean(java.lang.String key, boolean value) {
        putBooleanPref(key, value);
    }

    /**
     * Writes to the same file the getters read. A null value removes the key, as putString does.
     */
    public static void putStringPref(String str, String value) {
        app.ui.AppProvider appProvider = MiBudsApp.delegates;
        SharedPreferences prefs = AppProvider.getApp().getSharedPreferences(getPreferencesName(AppProvider.getApp()), android.content.Context.MODE_PRIVATE);
        if (prefs != null) {
            android.content.SharedPreferences.Editor ed = prefs.edit();
            if (ed != null) {
                ed = ed.putString(str, value);
                if (ed != null) {
                    ed.apply();
                }
            }
        }
    }

    /**
     * Below API 31 this does nothing. The caller's code is passed through as requestCode, so it
     * can match the permission result.
     */
    public static final void requestBluetoothPermissions(Activity activity, int code) {
        Intrinsics.checkNotNullParameter(activity, "host");
        if (android.os.Build.VERSION.SDK_INT >= 31) {
            // permission rationale string resource
            java.lang.String rationale = activity.getString(2131952020);
            java.lang.String positiveButton = activity.getString(android.R.string.ok);
            java.lang.String negativeButton = activity.getString(android.R.string.cancel);
            String[] arr = bluetoothPermissions;
            java.lang.String[] permissions = java.util.Arrays.copyOf(arr, arr.length);
            Intrinsics.checkNotNullParameter(permissions, "perms");
            PermissionRequest config = new PermissionRequest();
            config.theme = 0;
            config.requestCode = code;
            config.perms = permissions;
            config.rationale = rationale;
            config.positiveButtonText = positiveButton;
            config.negativeButtonText = negativeButton;
            app.work.CompatUtils.requestPermissions(activity, config);
        }
    }

    /**
     * A no-op below API 33.
     */
    public static final void requestNotificationPermission(FragmentActivity f) {
        Intrinsics.checkNotNullParameter(f, "host");
        if (android.os.Build.VERSION.SDK_INT >= 33) {
            // permission rationale string resource
            java.lang.String rationale = f.getString(2131952020);
            java.lang.String positiveButton = f.getString(android.R.string.ok);
            String negativeButton = f.getString(android.R.string.cancel);
            String[] arr = notificationPermissions;
            String[] permissions = java.util.Arrays.copyOf(arr, arr.length);
            Intrinsics.checkNotNullParameter(permissions, "perms");
            PermissionRequest config = new PermissionRequest();
            config.theme = 0;
            // Unlike requestBluetoothPermissions, this uses a fixed request code (0x469 = 1129),
            // so result handling must look for that number.
            config.requestCode = 0x469;
            config.perms = permissions;
            config.rationale = rationale;
            config.positiveButtonText = positiveButton;
            config.negativeButtonText = negativeButton;
            CompatUtils.requestPermissions(f, config);
        }
    }

    /**
     * Inverse of getSppUuid: each known UUID is stored as the key that getSppUuid maps back to it.
     * An unknown UUID or null returns early and leaves the stored choice as it was.
     */
    public static final void saveSppUuid(UUID uuid) {
        String value;
        if (Intrinsics.areEqual(uuid, BleUuids.UUID_SPP)) {
            value = "bluetooth_spp_std_default";
        } else if (Intrinsics.areEqual(uuid, BleUuids.UUID_SPP_XIAOAI)) {
            value = "bluetooth_spp_std_xiaomi";
        } else if (Intrinsics.areEqual(uuid, BleUuids.UUID_SPP_MIUI)) {
            value = "bluetooth_spp_xiaomi";
        } else {
            return;
        }
        putStringPref("key_bluetooth_spp_uuid", value);
    }

    public static final void saveLanguage(String value) {
        // Null or empty stores an empty string. Otherwise the value goes through
        // StringsKt.replace with "_" and "-" before saving.
        if (value == null || value.length() == 0) {
            value = "";
        } else {
            // Only underscores are replaced, case-sensitively, so "pt_BR" is stored as "pt-BR".
            value = StringsKt.replace(value, "_", "-", false);
        }
        AppUtils.putStringPref("key_ui_language", value);
    }
}
