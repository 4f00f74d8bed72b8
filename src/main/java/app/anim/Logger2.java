/*
 * Info logging under one fixed tag that does nothing until the shared enabled flag is set true;
 * loading the class also starts a HandlerThread.
 */
package app.anim;

import android.util.Log;

import android.os.HandlerThread;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class Logger2 {

    public static final AtomicBoolean enabled = new AtomicBoolean(false);

    static {
        new HandlerThread("M8SDK_anim").start();
    }

    public static void log(String str, Object... args) {
        if (enabled.get()) {
            if (args.length > 0) {
                // Arguments follow the message, comma-separated: log("start", 1, "a") prints
                // "start, 1, a".
                StringBuilder sb = new StringBuilder(", ");
                int length = sb.length();
                for (Object obj : args) {
                    if (sb.length() > length) {
                        sb.append(", ");
                    }
                    sb.append(obj);
                }
                Log.i("M8SDK_anim", new StringBuilder(str).append(sb.toString()).toString());
                return;
            }
            Log.i("M8SDK_anim", str);
        }
    }
}
