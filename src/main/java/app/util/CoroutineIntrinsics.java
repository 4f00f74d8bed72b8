package app.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import app.ui.AppProvider;
import bz.zaa.mibudsm8.work.MiBudsWidgetUpdateWorker;

/**
 * Small app-wide helpers: firmware info cache, error code text, widget update scheduling and
 * read-only lists.
 */
public final class CoroutineIntrinsics {
    /** Unique name of the periodic widget refresh; MiBudsWidgetCharge cancels it by this name. */
    public static final String WIDGET_UPDATE_WORK = "job::mibudsm8_widget_update";

    private CoroutineIntrinsics() {
    }

    /**
     * Caches the firmware info answered for one vid/pid/firmware/region query in the
     * "DeviceIdCached" preferences, under "fw_info" followed by the four query values.
     */
    public static void saveFirmwareInfo(String vid, String pid, String firmwareVersion, String region, String firmwareInfo) {
        String key = "fw_info" + vid + "_" + pid + "_" + firmwareVersion + "_" + region;
        try {
            SharedPreferences preferences = AppProvider.getApp().getSharedPreferences("DeviceIdCached", 0);
            preferences.edit().putString(key, firmwareInfo).apply();
        } catch (IllegalStateException e) {
            Log.w("M8MiHeadSetAccount", "FW info not saved: " + e.getMessage());
        }
    }

    /** Both codes in hex, appended to an error's message, for example " (0x5, 0x5001)". */
    public static String describeCodes(int code, int subCode) {
        return String.format(Locale.ROOT, " (0x%X, 0x%X)", code, subCode);
    }

    /**
     * Schedules the periodic widget refresh, replacing the period of an existing schedule so the
     * next run is counted from now.
     */
    public static void scheduleUpdates(Context context) {
        PeriodicWorkRequest request = new PeriodicWorkRequest.Builder(MiBudsWidgetUpdateWorker.class, 30, TimeUnit.MINUTES).build();
        WorkManager.getInstance(context.getApplicationContext())
                .enqueueUniquePeriodicWork(WIDGET_UPDATE_WORK, ExistingPeriodicWorkPolicy.UPDATE, request);
    }

    /** A read-only copy of the list. */
    public static <T> List<T> immutable(List<T> list) {
        return Collections.unmodifiableList(new ArrayList<>(list));
    }
}
