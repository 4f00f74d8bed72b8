/*
 * Sets up process-wide state when the app starts. It stores itself in a not-null delegate for
 * later context lookups, applies a saved UI language, and on API 28+ registers hidden API
 * exemptions. It also observes the process lifecycle: it flips inForeground and starts or stops a
 * logcat collection coroutine whose Job is kept in LogFiles.scope. The static service field holds
 * the command sender that other components, such as the notification receiver, read and may find
 * null.
 */
package bz.zaa.mibudsm8;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.os.LocaleListCompat;

import app.logcat.LogFiles;
import app.logcat.LogcatCollector;
import app.logcat.LogcatStopper;

import app.ui.AppProvider;

import kotlin.jvm.internal.Intrinsics;
import kotlin.properties.Delegates;
import kotlin.properties.ReadWriteProperty;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.Job;
import kotlinx.coroutines.SupervisorKt;
import kotlin.coroutines.EmptyCoroutineContext;

import android.app.Application;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwner;

import java.util.Arrays;
import java.util.HashSet;

import headsetapi.CommandSenderBase;

import app.util2.AppUtils;

import org.lsposed.hiddenapibypass.HiddenApiBypass;

/**
 * Application entry point
 */
public final class MiBudsApp extends Application implements LifecycleEventObserver
{
    
    /**
     * Delegates.notNull throws IllegalStateException if this is read before onCreate sets it.
     */
    public static final ReadWriteProperty<Object, Object> contextHolder = Delegates.INSTANCE.notNull();

    public static CommandSenderBase service;

    @Override
    public final void onStateChanged(LifecycleOwner view, Lifecycle.Event its)
    {
        // Stop, pause and destroy count as background, while start, create and resume count as
        // foreground. Any other event only logs.
        switch(its)
        {
            case ON_STOP:
            case ON_PAUSE:
            case ON_DESTROY: {
                MiBudsApp.inForeground = false;

                Job job = LogFiles.scope;
                // A stopper is launched unless a collector job exists and has already finished, so
                // it also runs when no job was ever stored.
                if (job != null && !job.isActive()) {
                    Log.d("M8LogcatHelper", "===> stopCollectingLogcat - logcat collector is already stopped <===");
                } else {
                    // Runs on the IO dispatcher in a fresh scope, keeping the stop work off the
                    // main thread.
                    BuildersKt.launch(CoroutineScopeKt.CoroutineScope(SupervisorKt.SupervisorJob(null).plus(Dispatchers.getIO())), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new LogcatStopper(2, null));
                }
                break;
            }
            case ON_START:
            case ON_CREATE:
            case ON_RESUME: {
                MiBudsApp.inForeground = true;

                Job job = LogFiles.scope;
                // Starts a collector only when none is active. Storing the returned Job lets later
                // events check whether it is still running.
                if (job != null && job.isActive()) {
                    Log.d("M8LogcatHelper", "===> startCollectingLogcat - logcat collector is already running <===");
                } else {
                    LogFiles.scope = BuildersKt.launch(CoroutineScopeKt.CoroutineScope(SupervisorKt.SupervisorJob(null).plus(Dispatchers.getIO())), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new LogcatCollector(2, null));
                }
                break;
            }
            default:
                break;
        }
        
        Log.d("MiBudsM8", "Lifecycle event " + its + ", isAppInForeground " + MiBudsApp.inForeground);
    }

    @Override
    public final void onCreate() {
        super.onCreate();
        MiBudsApp.delegates.getClass();
        contextHolder.getClass();
        Intrinsics.checkNotNullParameter(AppProvider.PROPERTIES[0], "property");
        // Set first during startup so that later reads through the delegate do not throw.
        contextHolder.setValue(null, AppProvider.PROPERTIES[0], this);
        // Lifecycle events then arrive through onStateChanged.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);

        // An empty saved language leaves the system locale in effect. Otherwise the saved value is
        // parsed as BCP 47 language tags.
        if (!TextUtils.isEmpty(AppUtils.getStringPref("key_ui_language", ""))) {
            LocaleListCompat myLocale = LocaleListCompat.forLanguageTags(AppUtils.getStringPref("key_ui_language", ""));
            Intrinsics.checkNotNullExpressionValue(myLocale, "forLanguageTags(...)");
            AppCompatDelegate.setApplicationLocales(myLocale);
        }

        
        // Hidden API restrictions began with API 28, so earlier versions skip this step.
        if (Build.VERSION.SDK_INT >= 28)
        {
            // An empty prefix exempts every hidden API signature
            String[] exemptions = {""};
            // The library merges the entries with the prefixes it already holds, and the whole set is
            // handed over as one array.
            HashSet prefixes = new HashSet();
            prefixes.addAll(Arrays.asList(exemptions));
            String[] prefixArray = new String[prefixes.size()];
            prefixes.toArray(prefixArray);
            HiddenApiBypass.addHiddenApiExemptions(prefixArray);
        }
        

    }

    public static final AppProvider delegates = new AppProvider();
    
    /**
     * Written only by onStateChanged.
     */
    public static boolean inForeground;
    
}
