package app.common;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Message callbacks of the messenger clients, by the key their messages carry. */
public final class ClientRegistry {
    public static final Map<String, Object> clients = new ConcurrentHashMap<>();

    private ClientRegistry() {
    }
}
