package compat;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

/**
 * Hidden framework members used to recreate an activity without the old instance's onStop
 * arriving after the new one starts: the activity's main thread and token, the thread's
 * performStopActivity (3- or 2-argument form) and, on API 26 and 27, requestRelaunchActivity.
 * Each is null when not found.
 */
public final class RecreateReflection {
    public static final Handler handler = new Handler(Looper.getMainLooper());
    public static final Class<?> threadClass = findThreadClass();
    /** Activity.mMainThread. */
    public static final Field activityField = findField("mMainThread");
    /** Activity.mToken. */
    public static final Field tokenField = findField("mToken");
    /** ActivityThread.performStopActivity(IBinder, boolean, String). */
    public static final Method pendingField = findMethod("performStopActivity", IBinder.class, boolean.class, String.class);
    /** ActivityThread.performStopActivity(IBinder, boolean). */
    public static final Method stateField = findMethod("performStopActivity", IBinder.class, boolean.class);
    /** ActivityThread.requestRelaunchActivity, looked up on API 26 and 27 only. */
    public static final Method invokeMethod = Build.VERSION.SDK_INT == 26 || Build.VERSION.SDK_INT == 27
            ? findMethod("requestRelaunchActivity", IBinder.class, List.class, List.class, int.class, boolean.class,
                    Configuration.class, Configuration.class, boolean.class, boolean.class)
            : null;

    private RecreateReflection() {
    }

    private static Class<?> findThreadClass() {
        try {
            return Class.forName("android.app.ActivityThread");
        } catch (Throwable t) {
            return null;
        }
    }

    private static Field findField(String name) {
        try {
            Field field = Activity.class.getDeclaredField(name);
            field.setAccessible(true);
            return field;
        } catch (Throwable t) {
            return null;
        }
    }

    private static Method findMethod(String name, Class<?>... parameterTypes) {
        if (threadClass == null) {
            return null;
        }
        try {
            Method method = threadClass.getDeclaredMethod(name, parameterTypes);
            method.setAccessible(true);
            return method;
        } catch (Throwable t) {
            return null;
        }
    }
}
