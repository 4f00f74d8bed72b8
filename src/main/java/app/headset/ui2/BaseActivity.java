/*
 * Abstract base activity that, on creation, installs a process-wide crash handler and sets the
 * layout returned by the subclass's getLayoutId(). It also watches one global setting through
 * navBarObserver and starts the App Center Analytics and Crashes services when App Center is not
 * yet configured. The observer is registered in onCreate and unregistered in onDestroy, so the two
 * methods share the navBarObserver field and depend on that order.
 */
package app.headset.ui2;

import android.app.Application;
import android.database.ContentObserver;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.microsoft.appcenter.AppCenter;
import com.microsoft.appcenter.analytics.Analytics;
import com.microsoft.appcenter.crashes.Crashes;

import app.util2.AppUtils;
import app.util2.CrashHandler;
import dispatch.ActivityHelper;
import common.Checks;
import tasks.NavBarObserver;

public abstract class BaseActivity extends AppCompatActivity
{

    public static final int NONE = 0;
    public ActivityHelper helper;
    public ContentObserver navBarObserver;

    public final String appSecret = "<APP_SECRET>";


    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // Android requires this super call, and it runs before any view or content-resolver work
        // below.
        super.onCreate(savedInstanceState);

        // The default handler is global to the process, so each subclass creation replaces it and
        // the most recently created activity is the one passed to CrashHandler.
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));
        setContentView(this.getLayoutId());
        this.helper = new ActivityHelper(this);
        // The Handler on the main looper makes the observer's change callbacks arrive on the main
        // thread.
        this.navBarObserver = new NavBarObserver(this, new Handler(Looper.getMainLooper()), 1);
        // With notifyForDescendants set to false, only changes to this exact setting URI are
        // reported.
        getContentResolver().registerContentObserver(Settings.Global.getUriFor("force_fsg_nav_bar"), false, this.navBarObserver);
        // Calling onChange once by hand applies the setting's current value at creation, because
        // the observer otherwise reacts only to later changes.
        this.navBarObserver.onChange(false);

        // Once App Center is configured, this block is skipped, so later activities reuse the
        // existing SDK setup.
        if(!AppCenter.isConfigured())
        {
            Log.d("M8BaseActivity", "BuildConfig.FLAVOR = store");
            Application app = getApplication();
            String secret = this.appSecret;
            Class[] services = {Analytics.class, Crashes.class};
            synchronized(AppCenter.class)
            {
                // A null or empty secret never starts the SDK; it is reported through Checks.error
                // instead.
                if(secret != null && !secret.isEmpty())
                {
                    // Where the SDK sends its logs, when the setting names one (else its own host).
                    String logUrl = AppUtils.getStringPref("key_appcenter_log_url", null);
                    if(logUrl != null)
                    {
                        AppCenter.setLogUrl(logUrl);
                    }
                    // Starts Analytics and Crashes together with the secret held in appSecret.
                    AppCenter.start(app, secret, services);
                }
                else
                {
                    Checks.error("AppCenter", "appSecret may not be null or empty.");
                }
            }
        }
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();

        // Any exception from unregistering is only logged, so onDestroy completes whatever state
        // the observer is in.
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
     * This is the layout passed to setContentView in onCreate, and it is read before helper and
     * navBarObserver are created, so implementations must not rely on them.
     */
    public abstract int getLayoutId();

}
