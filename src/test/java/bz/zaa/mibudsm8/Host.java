package bz.zaa.mibudsm8;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import androidx.work.Configuration;
import app.headset.mma.MmaManager;
import app.headset.mma.MmaRegisterManager;
import app.util2.AppUtils;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.WorkManagerImplExtKt;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;
import com.microsoft.appcenter.AppCenter;
import com.microsoft.appcenter.analytics.Analytics;
import com.microsoft.appcenter.crashes.Crashes;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.concurrent.Callable;
import standin.LocalWebServer;
import unnamed.DeviceStore;

/** What Android does for the app that Robolectric leaves out. */
public final class Host {
    private Host() {
    }

    /**
     * A fresh process for each test: the app's process-wide singletons (device store, MMA engine
     * and its managers, the headset service's binder, App Center and its services) do not outlive
     * the application of an earlier test.
     */
    public static void freshProcess() throws Exception {
        MmaRegisterManager.sInstance = null;
        MmaManager.instance = null;
        MmaManager.mmaService = null;
        MiBudsApp.service = null;
        Field instance = DeviceStore.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        for (Class<?> sdk : new Class<?>[] {AppCenter.class, Analytics.class, Crashes.class}) {
            Method unset = sdk.getDeclaredMethod("unsetInstance");
            unset.setAccessible(true);
            unset.invoke(null);
        }
    }

    /**
     * WorkManager as the manifest's startup provider makes it when the app's main process (named
     * after the package) starts; made afresh for each test's application.
     */
    public static void startWorkManager(Application app) {
        app.getApplicationInfo().processName = app.getPackageName();
        Configuration config = new Configuration.Builder().build();
        WorkManagerImpl.setDelegate(WorkManagerImplExtKt.createWorkManager(
                app, config, new WorkManagerTaskExecutor(config.getTaskExecutor())));
    }

    /**
     * The phone's web addresses that the app takes from its settings lead to the local web stand-in:
     * App Center's log batches, the device-info upload, the firmware check and its report.
     */
    public static void pointWebAt(LocalWebServer web) throws Exception {
        AppUtils.putStringPref("key_appcenter_log_url", web.httpsUrl(LocalWebServer.APP_CENTER));
        AppUtils.putStringPref("key_device_info_url", web.url(LocalWebServer.DEVICE_INFO));
        AppUtils.putStringPref("key_ota_report_url", web.url(LocalWebServer.OTA_REPORT));
        AppUtils.putBooleanPref("key_alternative_server", true);
        AppUtils.putStringPref("key_alternative_server_url", web.url(LocalWebServer.OTA));
    }

    /** Lets time pass on the main thread and in the background until done, for up to 10 s. */
    public static void await(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 200 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        assertTrue(done.call());
    }
}
