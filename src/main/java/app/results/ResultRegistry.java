package app.results;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Activity-result bookkeeping: the key of each request code, the callback of each key, the keys
 * launched and waiting for a result, and results that arrived before their callback.
 */
public class ResultRegistry {
    public final Map<Integer, String> keysByRequestCode = new HashMap<>();
    public final Map<String, CallbackHolder> callbacksByKey = new HashMap<>();
    public final ArrayList<String> launchedKeys = new ArrayList<>();
    public final Map<String, Object> parsedPendingResults = new HashMap<>();
    public final Map<String, Object> pendingResults = new HashMap<>();
}
