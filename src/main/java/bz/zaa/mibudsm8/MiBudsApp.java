package bz.zaa.mibudsm8;

import locales.Locale2;

import app.logcat.LogFiles;
import app.logcat.LogcatCollector;
import app.logcat.LogcatStopper;

import app.ui.AppProvider;

import runtime.Checks;

import app.protocol.CommandCodec;

import android.app.Application;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.T_2;

import holder.AppContextHolder;

import java.util.Arrays;
import java.util.HashSet;

import async.IoDispatchers;
import async.LogcatJob;

import commands.CommandSenderBase;

import app.util2.AppUtils;

import app.dispatch2.AppLocaleManager;

import org.lsposed.hiddenapibypass.i_2;

/**
 * Application entry point
 */
public final class MiBudsApp extends Application implements LifecycleEventObserver
{
    
    public static final AppContextHolder contextHolder = new AppContextHolder();

    public static CommandSenderBase service;

    /**
     * Keeps inForeground in step with the lifecycle and starts or stops logcat collection to
     * match.
     */
    @Override
    public final void onStateChanged(LifecycleOwner view, Lifecycle.Event its)
    {
        switch(its)
        {
            case ON_STOP:
            case ON_PAUSE:
            case ON_DESTROY: {
                MiBudsApp.inForeground = false;

                // A stop is launched unless a collector job exists and is already inactive. With
                // no job at all, the stopper still runs.
                LogcatJob job = LogFiles.scope;
                if (job != null && !job.isActive()) {
                    Log.d("M8LogcatHelper", "===> stopCollectingLogcat - logcat collector is already stopped <===");
                } else {
                    CommandCodec.startCoroutine(CommandCodec.createScope(Checks.plus(Checks.getDefaultContext(), IoDispatchers.io)), null, new LogcatStopper(2, null), 3);
                }
                break;
            }
            case ON_START:
            case ON_CREATE:
            case ON_RESUME: {
                MiBudsApp.inForeground = true;

                // The new job is stored in LogFiles.scope so later events can tell whether
                // collection is running and avoid starting a second collector.
                LogcatJob job = LogFiles.scope;
                if (job != null && job.isActive()) {
                    Log.d("M8LogcatHelper", "===> startCollectingLogcat - logcat collector is already running <===");
                } else {
                    LogFiles.scope = CommandCodec.startCoroutine(CommandCodec.createScope(Checks.plus(Checks.getDefaultContext(), IoDispatchers.io)), null, new LogcatCollector(2, null), 3);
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
        Checks.checkNotNullParameter(AppProvider.PROPERTIES[0], "property");
        // Set before the preference reads below.
        contextHolder.app = this;
        T_2.m.j.a(this);

        // An empty language preference keeps the system locale.
        if (!TextUtils.isEmpty(AppUtils.getStringPref("key_ui_language", ""))) {
            Locale2 myLocale = Locale2.forLanguageTags(AppUtils.getStringPref("key_ui_language", ""));
            Checks.checkNotNullExpressionValue(myLocale, "forLanguageTags(...)");
            AppLocaleManager.setLocale(myLocale);
        }

        
        // Non-SDK interface restrictions begin with API 28, so earlier versions skip this.
        if (Build.VERSION.SDK_INT >= 28)
        {
            // An empty prefix exempts every hidden API signature
            String[] exemptions = {""};
            // The entries are merged with the set already held in i_2.f, and the whole set is
            // handed over as one array.
            HashSet prefixes = i_2.f;
            prefixes.addAll(Arrays.asList(exemptions));
            String[] prefixArray = new String[prefixes.size()];
            prefixes.toArray(prefixArray);
            i_2.b(prefixArray);
        }
        

    }

    public static final AppProvider delegates = new AppProvider();
    
    public static boolean inForeground;
    
}
