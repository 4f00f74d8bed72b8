package app.device;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.SystemProperties;
import android.text.TextUtils;
import android.util.Log;

import app.headset.mma.MmaManager;
import headset.database.BaseHeadsetPage;
import headset.database.DeviceRegistry;

/**
 * Device support and connection helpers. A device is supported when its model is in the
 * registry's catalog; it is connected (for the pages and the notification) when the MMA link to
 * it is up, or, for isConnected, when the system reports the ACL link.
 */
public final class DeviceUtils {
    private static final String TAG = "DeviceUtils";

    private DeviceUtils() {
    }

    /** True when device is a catalog model. A null device is not supported. */
    public static boolean isDeviceSupported(BluetoothDevice device) {
        return device != null && DeviceRegistry.findByDevice(device) != null;
    }

    /** Same as isDeviceSupported. */
    public static boolean isSupported(BluetoothDevice device) {
        return isDeviceSupported(device);
    }

    /** Same as isDeviceSupported. */
    public static boolean isSupportedDevice(BluetoothDevice device) {
        return isDeviceSupported(device);
    }

    /** True when the MMA link to device is up. */
    public static boolean isBleMmaConnected(Context context, BluetoothDevice device) {
        if (context == null || device == null) {
            return false;
        }
        return MmaManager.getInstance(context).getDeviceInfo(device) != null;
    }

    /** Same as isBleMmaConnected. */
    public static boolean isDeviceConnected(Context context, BluetoothDevice device) {
        return isBleMmaConnected(context, device);
    }

    /** Same as isBleMmaConnected. */
    public static boolean isSupported(Context context, BluetoothDevice device) {
        return isBleMmaConnected(context, device);
    }

    /** Same as isBleMmaConnected. */
    public static boolean checkDevice(Context context, BluetoothDevice device) {
        return isBleMmaConnected(context, device);
    }

    /** Same as isBleMmaConnected. */
    public static boolean hasHeadsetSupport(Context context, BluetoothDevice device) {
        return isBleMmaConnected(context, device);
    }

    /** True when the system reports an ACL connection to device. */
    public static boolean isConnected(BluetoothDevice device) {
        if (device == null) {
            return false;
        }
        try {
            return device.isConnected();
        } catch (Exception e) {
            Log.e(TAG, "isConnected " + e);
            return false;
        }
    }

    /** The user-set alias of device, or its name when there is none. */
    public static String getAlias(BluetoothDevice device) {
        if (device == null) {
            return "";
        }
        String alias = null;
        try {
            alias = device.getAlias();
        } catch (SecurityException e) {
            Log.e(TAG, "getAlias " + e);
        }
        return TextUtils.isEmpty(alias) ? device.getName() : alias;
    }

    /** The name device reports. */
    public static String getDeviceName(BluetoothDevice device) {
        return device == null ? "" : device.getName();
    }

    /** Title of the device pages: the alias, else the catalog model name, else the device name. */
    public static String getDeviceTitle(BluetoothDevice device) {
        String alias = getAlias(device);
        if (!TextUtils.isEmpty(alias)) {
            return alias;
        }
        BaseHeadsetPage model = device == null ? null : DeviceRegistry.findByDevice(device);
        return model != null && !TextUtils.isEmpty(model.name) ? model.name : getDeviceName(device);
    }

    /** The phone's region: ro.miui.region, else ro.product.locale.region, "" when unknown. */
    public static String getRegion() {
        String region;
        try {
            region = SystemProperties.get("ro.miui.region", "");
            if ("".equals(region)) {
                region = SystemProperties.get("ro.product.locale.region", "");
            }
        } catch (Exception e) {
            Log.e(TAG, "getRegion Exception: ", e);
            region = "";
        }
        return region;
    }

    /** True when the active network offers internet access. */
    public static boolean isNetworkActive(Context context) {
        ConnectivityManager manager = context == null ? null : context.getSystemService(ConnectivityManager.class);
        if (manager == null) {
            return false;
        }
        Network network = manager.getActiveNetwork();
        NetworkCapabilities capabilities = network == null ? null : manager.getNetworkCapabilities(network);
        return capabilities != null && capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
    }
}
