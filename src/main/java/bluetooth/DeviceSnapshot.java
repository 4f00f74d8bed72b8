/*
 * Plain data holder with five public fields and no behavior.
 */
package bluetooth;

public final class DeviceSnapshot {
    public boolean autoReconnect;
    public DeviceExtra state;
    public int retryLimit;
    public int sequenceNo;
    public int timeoutMs;
}
