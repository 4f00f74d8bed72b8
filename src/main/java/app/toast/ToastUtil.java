package app.toast;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import app.ui.AppProvider;

import java.lang.ref.WeakReference;

/**
 * Shows short messages as toasts of the application context, on the main thread. The toast shown
 * last is kept in {@link #toastRef} so a caller can cancel it before showing a new one.
 */
public final class ToastUtil {
    public static final ToastUtil INSTANCE = new ToastUtil();

    /** The toast shown last (may be null or cleared). */
    public static WeakReference<Toast> toastRef;

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private ToastUtil() {
    }

    /** Shows text for the given Toast duration (Toast.LENGTH_SHORT or Toast.LENGTH_LONG). */
    public static void show(CharSequence text, int duration) {
        Runnable task = () -> {
            Toast toast = Toast.makeText(AppProvider.getApp(), text, duration);
            toastRef = new WeakReference<>(toast);
            toast.show();
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            mainHandler.post(task);
        }
    }

    /** Same as {@link #show(CharSequence, int)}. */
    public final void showToast(CharSequence text, int duration) {
        show(text, duration);
    }
}
