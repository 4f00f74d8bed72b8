package app.dispatch2;

import android.content.Context;

import androidx.profileinstaller.ProfileInstaller;

/**
 * Writes the app's baseline profile for the runtime (kind 2), on a background thread.
 */
public final class InstallTask implements Runnable {
    public final Context context;
    public final int kind;

    public InstallTask(Context context, int kind) {
        this.context = context;
        this.kind = kind;
    }

    @Override
    public void run() {
        new Thread(() -> ProfileInstaller.writeProfile(this.context)).start();
    }
}
