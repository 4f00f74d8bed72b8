package headsetapi;

/**
 * Listener the headset service notifies with tagged device data, for example
 * "BATTERY_LEVEL<mac>" with its comma-separated values.
 */
public interface ServiceCallback {
    /** Called with a tag (usually a key followed by the device address) and its data. */
    void onCallbackReceived(String tag, String data);
}
