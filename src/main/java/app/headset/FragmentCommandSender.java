/*
 * Turns a fragment's command into a callback notification. It casts the device object and checks
 * both it and the value. It then picks a key prefix from the type code and passes prefix plus
 * device address, with the value, to the shared HeadsetMessageHandler.
 */
package app.headset;

import android.text.TextUtils;
import android.util.Log;

import app.dispatch2.ErrorLogger;
import bluetooth.BluetoothDeviceExt;

public final class FragmentCommandSender {
    public final HeadsetMessageHandler handler;

    public FragmentCommandSender(HeadsetMessageHandler headsetMessageHandler) {
        this.handler = headsetMessageHandler;
    }

    public final void sendCommonCommand(int i, String str, Object obj) {
        BluetoothDeviceExt bluetoothDeviceExt;
        String str2 = "";
        if (obj == null || str == null) {
            bluetoothDeviceExt = null;
        } else {
            try {
                bluetoothDeviceExt = (BluetoothDeviceExt) obj;
            } catch (Exception e) {
                ErrorLogger.logError("aidl callback ", e, "M8FragmentHandler");
                return;
            }
        }
        // A null object, or a null or empty value, ends here without logging or notifying.
        if (bluetoothDeviceExt == null || TextUtils.isEmpty(str)) {
            return;
        }
        StringBuilder sb = new StringBuilder("commonCommad, type: ");
        sb.append(i);
        sb.append(", value=");
        sb.append(str);
        Log.d("M8FragmentHandler", sb.toString());
        // Any type other than 1 or 2 keeps the empty prefix, so the key is the bare address. Type
        // 1 gives "Intelligentpickfree" followed directly by the address, with no separator.
        if (i == 1) {
            str2 = "Intelligentpickfree";
        } else if (i == 2) {
            str2 = "AUTOANCSTATE";
        }
        this.handler.notifyAidlCallbacks(new StringBuilder(str2).append(bluetoothDeviceExt.getAddress()).toString(), str);
    }
}
