package app.headset.mma;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;

/**
 * Log sink of the Bluetooth engine: keeps its last lines in memory.
 */
public final class LogCallback {
    private static final int MAX_LINES = 200;
    private final ArrayDeque<String> lines = new ArrayDeque<>();

    /** One engine log line at an android.util.Log priority. */
    public synchronized void onLog(int level, String tag, String message) {
        if (this.lines.size() >= MAX_LINES) {
            this.lines.removeFirst();
        }
        this.lines.addLast(level + " " + tag + ": " + message);
    }

    /** The kept lines, oldest first. */
    public synchronized List<String> recentLines() {
        return new ArrayList<>(this.lines);
    }
}
