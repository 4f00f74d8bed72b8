package app.headset.ui2;

import android.app.Application;
import android.database.ContentObserver;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;

import com.microsoft.appcenter.analytics.Analytics;
import com.microsoft.appcenter.crashes.Crashes;

import app.util2.CrashHandler;
import app.dispatch2.ActivityBase;
import dispatch.ActivityHelper;
import logging.AppLog;
import tasks.NavBarObserver;
import telemetry.AppCenterManager;

public abstract class BaseActivity extends ActivityBase
{

    public static final int NONE = 0;
    public ActivityHelper helper;
    public ContentObserver navBarObserver;

    public final String appSecret = "<APP_SECRET>";


    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Installs a process-wide handler. Each onCreate replaces it with one bound to the newest
        // activity.
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));
        setContentView(this.getLayoutId());
        this.helper = new ActivityHelper(this);
        // The observer posts to the main looper. Calling onChange(false) once applies the current
        // setting now, because registering only reports later changes.
        this.navBarObserver = new NavBarObserver(this, new Handler(Looper.getMainLooper()), 1);
        getContentResolver().registerContentObserver(Settings.Global.getUriFor("force_fsg_nav_bar"), false, this.navBarObserver);
        this.navBarObserver.onChange(false);

        if(!AppCenterManager.getInstance().isStoreFlavor())
        {
            Log.d("M8BaseActivity", "BuildConfig.FLAVOR = store");
            Application app = getApplication();
            String secret = this.appSecret;
            Class[] services = {Analytics.class, Crashes.class};
            AppCenterManager manager = AppCenterManager.getInstance();
            // Holding the manager's lock means activities created at the same time call
            // startServices one at a time.
            synchronized(manager)
            {
                // An empty or null secret only logs an error, and no services start.
                if(secret != null && !secret.isEmpty())
                {
                    manager.startServices(app, secret, services);
                }
                else
                {
                    AppLog.error("AppCenter", "appSecret may not be null or empty.");
                }
            }
        }
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();

        // Any failure here is logged and swallowed so onDestroy always finishes.
        try
        {
            getContentResolver().unregisterContentObserver(this.navBarObserver);
        }
        catch(Exception e)
        {
            Log.w("M8BaseActivity", "error " + e);
        }
    }



    /**
     * Subclasses supply the layout. It is set before the helper and observer are created.
     */
    public abstract int getLayoutId();

}
