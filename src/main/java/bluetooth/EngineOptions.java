package bluetooth;

import java.util.HashMap;
import java.util.Map;

/**
 * Options the Bluetooth engine is built with, by key: "rcsp.comm.way" (preferred channel),
 * "rcsp.log.level", "rcsp.log.callback", "rcsp.ble.virtualAddress" (4 bytes) and the like.
 */
public final class EngineOptions {
    public final Map<String, Object> options;

    public EngineOptions(int initialCapacity) {
        this.options = new HashMap<>(initialCapacity);
    }

    public void put(Object value, String key) {
        options.put(key, value);
    }

    /** The option as an int, 0 when it is missing or not a number. */
    public int getInt(String key) {
        Object value = options.get(key);
        return value instanceof Number ? ((Number) value).intValue() : 0;
    }

    /** Virtual address used when the phone's own address cannot be read: the configured one, else 4 zero bytes. */
    public byte[] getDefaultAddress() {
        Object value = options.get("rcsp.ble.virtualAddress");
        return value instanceof byte[] && ((byte[]) value).length >= 4 ? (byte[]) value : new byte[4];
    }
}
