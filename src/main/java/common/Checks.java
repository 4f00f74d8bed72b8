package common;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import app.headset.mma.LogCallback;

/**
 * Logger of the Bluetooth layer, with the main-thread handler and the application context that
 * layer shares. Levels are android.util.Log priorities (2 verbose ... 6 error). A message below
 * logLevel is dropped; every other one goes to logcat and, when set, to logCallback.
 */
public final class Checks {
    /** Handler on the main looper; the connection base replaces it once it has a context. */
    public static Handler mainHandler = new Handler(Looper.getMainLooper());

    /** Application context, set by the connection base when the engine starts. */
    public static Context appContext;

    /** Receives every message that passes logLevel, in addition to logcat. */
    public static LogCallback logCallback;

    /** Lowest priority that is written. */
    public static int logLevel = Log.VERBOSE;

    private Checks() {
    }

    public static void log(int level, String tag, String message) {
        if (level < logLevel) {
            return;
        }
        String text = message == null ? "null" : message;
        Log.println(level, tag, text);
        LogCallback callback = logCallback;
        if (callback != null) {
            callback.onLog(level, tag, text);
        }
    }

    public static void println(int level, String tag, String message) {
        log(level, tag, message);
    }

    public static void log(String tag, String message) {
        log(Log.DEBUG, tag, message);
    }

    public static void logMessage(String tag, String message) {
        log(Log.INFO, tag, message);
    }

    public static void logWarn(String tag, String message) {
        log(Log.WARN, tag, message);
    }

    public static void logError(String tag, String message) {
        log(Log.ERROR, tag, message);
    }

    public static void error(String tag, String message) {
        log(Log.ERROR, tag, message);
    }

    public static void logError(String tag, String message, Throwable throwable) {
        logThrowable(Log.ERROR, tag, message, throwable);
    }

    public static void logException(String tag, String message, Throwable throwable) {
        logThrowable(Log.ERROR, tag, message, throwable);
    }

    /** Writes the message followed by the throwable's stack trace. */
    public static void logThrowable(int level, String tag, String message, Throwable throwable) {
        log(level, tag, message + '\n' + Log.getStackTraceString(throwable));
    }

    /** Null check of a lambda's captured argument, as kotlin.jvm.internal.Intrinsics does. */
    public static void checkParam(Object value, String name) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(value, name);
    }

    /** Null check of an expression's value, as kotlin.jvm.internal.Intrinsics does. */
    public static void checkExpression(Object value, String expression) {
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(value, expression);
    }

    /** Throws a NullPointerException when value is null. */
    public static void checkNotNull(Object value) {
        kotlin.jvm.internal.Intrinsics.checkNotNull(value);
    }
}
