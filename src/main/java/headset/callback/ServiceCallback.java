/*
 * Callback contract with one method that receives a device address and name.
 */
package headset.callback;

public interface ServiceCallback {
    void onPair(String deviceAddress, String deviceName);
}
