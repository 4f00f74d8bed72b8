package bz.zaa.mibudsm8.work;

import config.ConfigHolder;

import android.content.Context;
import android.util.Log;

import androidx.work.CoroutineWorker;
import androidx.work.WorkerParameters;

import app.bluetooth.widget.WidgetUpdater;

import app.work.p_2;

public final class MiBudsWidgetUpdateWorker extends CoroutineWorker {
    public final String tag;

    public MiBudsWidgetUpdateWorker(Context appContext, WorkerParameters params) {
        super(appContext, params);
        this.tag = "M8WidgetUpdateWorker";
    }

    /**
     * Refreshes every widget through the worker's own context and builds the result only after
     * updateAllWidgets has returned, so completion is reported after the refresh.
     */
    @Override // androidx.work.CoroutineWorker
    public final p_2 f() {
        Log.d(this.tag, "Updating the widget...");
        ConfigHolder configHolder = WidgetUpdater.scope;
        Context applicationContext = this.e;
        WidgetUpdater.updateAllWidgets(applicationContext);
        return new p_2(r0.g_2.c);
    }
}
