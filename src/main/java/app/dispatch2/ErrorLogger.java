package app.dispatch2;

import android.util.Log;

import androidx.work.WorkInfo;

/**
 * Logs a caught exception with a message under the caller's tag.
 */
public final class ErrorLogger {

    private ErrorLogger() {
    }

    /** Logs message and throwable at error level under tag. */
    public static void log(String message, Throwable throwable, String tag) {
        Log.e(tag, message + throwable, throwable);
    }

    /** Same as {@link #log(String, Throwable, String)}. */
    public static void logError(String message, Throwable throwable, String tag) {
        log(message, throwable, tag);
    }

    /** Same as {@link #log(String, Throwable, String)}. */
    public static void logException(String message, Throwable throwable, String tag) {
        log(message, throwable, tag);
    }

    /**
     * Name of a work state held as an int: the state's ordinal plus one, with 0 for no state.
     */
    public static String stateName(int state) {
        WorkInfo.State[] states = WorkInfo.State.values();
        if (state < 1 || state > states.length) {
            return "null";
        }
        return states[state - 1].name();
    }
}
