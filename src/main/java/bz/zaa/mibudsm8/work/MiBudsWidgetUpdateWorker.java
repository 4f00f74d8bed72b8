/*
 * Runs as a WorkManager coroutine job: it logs a debug message, passes the application context to
 * WidgetUpdater.updateAllWidgets, and then returns success without checking any outcome of that
 * call.
 */
package bz.zaa.mibudsm8.work;

import kotlin.Lazy;
import kotlin.coroutines.Continuation;

import android.content.Context;
import android.util.Log;

import androidx.work.CoroutineWorker;
import androidx.work.ListenableWorker;
import androidx.work.WorkerParameters;

import app.bluetooth.widget.WidgetUpdater;

public final class MiBudsWidgetUpdateWorker extends CoroutineWorker {
    public final String tag;

    public MiBudsWidgetUpdateWorker(Context appContext, WorkerParameters params) {
        super(appContext, params);
        this.tag = "M8WidgetUpdateWorker";
    }

    @Override // androidx.work.CoroutineWorker
    public final Object doWork(Continuation<? super ListenableWorker.Result> continuation) {
        Log.d(this.tag, "Updating the widget...");
        Lazy configHolder = WidgetUpdater.scope;
        Context applicationContext = getApplicationContext();
        WidgetUpdater.updateAllWidgets(applicationContext);
        return ListenableWorker.Result.success();
    }
}
