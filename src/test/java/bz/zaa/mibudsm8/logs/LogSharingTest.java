/*
 * Tests of log collection, log sharing and crash reporting. Process lifecycle events are fed by
 * hand to the application object: a start begins collection into LogFiles.logFile, and a pause
 * ends it, which clears LogFiles.scope. The settings screen's menu then shares that file through a
 * chooser. For crashes, a screen is opened so the app's uncaught-exception handler sits in front
 * of a recording one. The crash is then handed to the default handler, which writes a report file
 * and uploads it to the URL in key_crash_upload_url. The file is deleted after an accepted upload
 * and kept after a refused one, and the throwable is passed on. The JVM-wide default handler is
 * shared state, so it is restored after every test.
 */
package bz.zaa.mibudsm8.logs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ProcessLifecycleOwner;
import app.logcat.LogFiles;
import app.util2.AppUtils;
import bz.zaa.mibudsm8.Host;
import bz.zaa.mibudsm8.MiBudsApp;
import bz.zaa.mibudsm8.R;
import bz.zaa.mibudsm8.ui.activities.SettingsActivity;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import standin.LocalWebServer;

/** The log file and its header, sharing it, and the crash report with its upload. */
@RunWith(RobolectricTestRunner.class)
public class LogSharingTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Captured when the test instance is built, before any test replaces it, so tearDown can
     * restore the real one.
     */
    private final Thread.UncaughtExceptionHandler hostHandler = Thread.getDefaultUncaughtExceptionHandler();
    private LocalWebServer server;

    @Before
    public void setUp() throws Exception {
        // One local server per test; Host.pointWebAt sends the app's web addresses to it.
        server = new LocalWebServer("app", "key");
        Host.pointWebAt(server);
    }

    @After
    public void tearDown() {
        Thread.setDefaultUncaughtExceptionHandler(hostHandler);
        server.close();
    }

    @Test
    public void collectedLogIsWrittenWithItsHeaderAndSharedAsAFileByEmail() throws Exception {
        // This cached entry is expected in the log header, just before the logcat section.
        app.getSharedPreferences("DeviceIdCached", 0).edit().putString("savedAA:BB:CC:DD:EE:01", "0102").commit();
        // The host's process lifecycle (its startup provider does not run here) tells the app that
        // it comes to the foreground: the app collects what logcat (the stand-in) prints.
        MiBudsApp process = (MiBudsApp) app;
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // ON_START starts collection; waiting for logFile ensures the file exists before the next
        // event.
        process.onStateChanged(ProcessLifecycleOwner.get(), Lifecycle.Event.ON_START);
        Host.await(() -> LogFiles.logFile != null);
        // ON_RESUME produces the app's own lifecycle log line that is checked later in the file.
        process.onStateChanged(ProcessLifecycleOwner.get(), Lifecycle.Event.ON_RESUME);
        // Cancel, the menu's last row, only closes it.
        settings.findViewById(R.id.faq).performClick();
        AlertDialog cancelled = (AlertDialog) ShadowDialog.getLatestDialog();
        // Row 3 is Cancel: no activity may start and the dialog must close.
        cancelled.getListView().performItemClick(null, 3, 3);
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(cancelled.isShowing());
        settings.findViewById(R.id.faq).performClick();
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        menu.getListView().performItemClick(null, 0, 0);
        Intent chooser = shadowOf(app).getNextStartedActivity();
        // The chooser carries the actual send intent in EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The chooser covers the app, which stops collecting.
        process.onStateChanged(ProcessLifecycleOwner.get(), Lifecycle.Event.ON_PAUSE);
        // Waiting for scope to clear means collection has stopped, so the file is complete before
        // it is read.
        Host.await(() -> LogFiles.scope == null);

        String log = new String(java.nio.file.Files.readAllBytes(LogFiles.logFile.toPath()), StandardCharsets.UTF_8);
        // The name carries a date as year_month_day with four, two and two digits.
        assertTrue(LogFiles.logFile.getName().matches("mibudsm8_log_\\d{4}_\\d\\d_\\d\\d\\.log"));
        assertTrue(log.startsWith("**** App information ****\nApp version: 1.15.0 (125001)\n"));
        assertTrue(log.contains("\nsavedAA:BB:CC:DD:EE:01: 0102\n**** Logcat ****\n"));
        // What the app itself logged while it collected.
        assertTrue(log.contains("\nD/MiBudsM8: Lifecycle event ON_RESUME, isAppInForeground true\n"));
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("feedback@mail.example", send.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The file is shared as a content URI under the provider's logs path, not as a file path.
        assertEquals("content://bz.zaa.mibudsm8.provider/logs/" + LogFiles.logFile.getName(), stream.toString());
    }

    @Test
    public void crashIsSavedUploadedAndHandedOnToTheFormerHandler() throws Exception {
        AppUtils.putStringPref("key_crash_upload_url", server.url(LocalWebServer.CRASH_UPLOAD));
        Throwable crash = crash();
        // Blocks until the server receives an upload; the uploaded_file entry holds the file's
        // path at index 0 and its content at index 1.
        List<LocalWebServer.Received> uploads = server.await(LocalWebServer.CRASH_UPLOAD);
        String[] file = uploads.get(0).files.get("uploaded_file");

        assertTrue(new File(file[0]).getName().startsWith("mibudsm8_crash_"));
        assertTrue(file[1].startsWith("**** Device information ****"));
        assertTrue(file[1].contains("App version: 1.15.0 (125001)") && file[1].contains("IllegalStateException: boom"));
        // Deletion after an accepted upload happens off this thread, so the test polls for up to
        // 50 × 20 ms.
        for (int i = 0; i < 50 && new File(file[0]).exists(); i++) {
            Thread.sleep(20);
        }
        assertFalse(new File(file[0]).exists());
        // The very same throwable must reach the former handler.
        assertSame(crash, handedOn.get());
    }

    @Test
    public void crashReportStaysWhenTheServerRefusesIt() throws Exception {
        AppUtils.putStringPref("key_crash_upload_url", server.url("/refused"));
        crash();
        String file = server.await("/refused").get(0).files.get("uploaded_file")[0];
        // A fixed 200 ms gives any deletion time to happen, so a file still present shows it was
        // kept.
        Thread.sleep(200);
        assertTrue(new File(file).exists());
    }

    /**
     * Records what the recording handler installed in crash() receives.
     */
    private final AtomicReference<Throwable> handedOn = new AtomicReference<>();

    /**
     * A handler standing for the runtime's own is in place when a screen opens (BaseActivity puts
     * the app's in front of it); then the runtime hands a crash to the default handler.
     */
    private Throwable crash() {
        // Installed before the screen opens, so the app's handler is placed in front of it and
        // passes crashes on to it.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> handedOn.set(e));
        Robolectric.buildActivity(SettingsActivity.class).setup();
        Throwable crash = new IllegalStateException("boom");
        // Calls whatever is now the default handler, the app's, on the test thread.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
        return crash;
    }
}
