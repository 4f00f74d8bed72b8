package app.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import ble.HexUtil;

/**
 * What the app keeps per earbud address in the "DeviceIdCached" preferences: the device id the
 * earbuds reported ("saved"), its feature flags ("feature") and the colour ("colorType").
 */
public final class DeviceSettings {
    public static final String PREFS = "DeviceIdCached";

    private DeviceSettings() {
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** Device id cached for the address, "" when none. */
    public static String getSavedModelId(Context context, String address) {
        return prefs(context).getString("saved" + address, "");
    }

    /** Same value as getSavedModelId: the id the earbuds reported. */
    public static String getDeviceId(Context context, String address) {
        return getSavedModelId(context, address);
    }

    /** "id,flags" when both the id and the feature flags are cached, else "". */
    public static String getDeviceSupport(Context context, String address) {
        SharedPreferences prefs = prefs(context);
        String id = prefs.getString("saved" + address, "");
        String feature = prefs.getString("feature" + address, "");
        if (TextUtils.isEmpty(id) || TextUtils.isEmpty(feature)) {
            return "";
        }
        return id + "," + feature;
    }

    public static void setColorType(Context context, int colorType, String address) {
        prefs(context).edit().putInt("colorType" + address, colorType).apply();
    }

    /** Bytes of a hex string such as "0A1B". */
    public static byte[] hexToBytes(String hex) {
        return HexUtil.toBytes(hex);
    }
}
