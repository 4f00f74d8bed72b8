/*
 * Checks the remote-config message flow end to end against a local web server. Messages fetched at
 * startup are stored under the "remote_messages" preference and filtered by their validity window.
 * The current ones are shown in a dialog list opened from the settings screen, and they drive an
 * unread dot on the main screen. Each test starts from a cleared AppConfig and a fresh server
 * whose config URL setUp writes into the preferences, so the first screen built reads that URL.
 * The cache test writes the config file before any screen starts, and the stored-messages test
 * works on the preference alone.
 */
package bz.zaa.mibudsm8.messages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import app.messages.RemoteMessage;
import app.util2.AppUtils;
import bz.zaa.mibudsm8.Host;
import bz.zaa.mibudsm8.R;
import bz.zaa.mibudsm8.ui.activities.MiuiHeadsetActivity;
import bz.zaa.mibudsm8.ui.activities.SettingsActivity;
import bz.zaa.viewm8.preference.PreferenceRightArrow;
import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import remoteconfig.AppConfig;
import standin.LocalWebServer;

/** The developer's messages from the remote config, their list and the unread dot. */
@RunWith(RobolectricTestRunner.class)
public class RemoteMessagesTest {
    /**
     * One day in milliseconds; the tests pass multiples of it to day() to place validity windows
     * around the present.
     */
    private static final long DAY = 86_400_000L;
    private final Application app = RuntimeEnvironment.getApplication();
    private LocalWebServer server;

    @Before
    public void setUp() throws Exception {
        AppConfig.instance = null; // a fresh process: no config bound to an earlier test's files
        server = new LocalWebServer("app", "key");
        Host.pointWebAt(server);
        AppUtils.putStringPref(AppConfig.KEY_CONFIG_URL, server.url(LocalWebServer.CONFIG));
        // Permissions and the agreement flag are set before any activity is built, because setup()
        // runs the activity's creation at once.
        shadowOf(app).grantPermissions(AppUtils.bluetoothPermissions);
        AppUtils.putBooleanPref("is_user_agree", true);
    }

    @After
    public void tearDown() {
        server.close();
    }

    private static String day(long offsetMs) {
        // Formats now plus the offset in the default time zone, with no zone suffix; for example,
        // day(-DAY) is this moment yesterday and day(-1000) is one second ago.
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).format(new Date(System.currentTimeMillis() + offsetMs));
    }

    private ActivityController<MiuiHeadsetActivity> startMainScreen() throws InterruptedException {
        ActivityController<MiuiHeadsetActivity> main = Robolectric.buildActivity(MiuiHeadsetActivity.class).setup();
        // Polls up to 100 times, 50 ms apart (about 5 seconds), running the main looper until the
        // fetched messages land in the preference; if they never do, it returns anyway and the
        // callers' assertions fail instead.
        for (int i = 0; i < 100 && AppUtils.getStringPref("remote_messages", "").isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        return main;
    }

    @Test
    public void messagesFromTheServerShowAnUnreadDotUntilTheListIsOpened() throws Exception {
        // Message 1 spans yesterday to tomorrow, message 2 ended two days ago and message 3 starts
        // tomorrow, so only message 1 is current.
        server.postMessage(1, "New firmware soon", day(-DAY), day(DAY));
        server.postMessage(2, "Old news", day(-3 * DAY), day(-2 * DAY));
        server.postMessage(3, "Not yet", day(DAY), day(2 * DAY));
        ActivityController<MiuiHeadsetActivity> main = startMainScreen();
        // Cycling the activity gives it a resume after the messages were stored, and the dot is
        // read after that.
        main.pause().resume();
        View dot = main.get().findViewById(R.id.iv);
        assertEquals(View.VISIBLE, dot.getVisibility());

        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        PreferenceRightArrow row = settings.findViewById(R.id.use_manual);
        row.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        RecyclerView list = dialog.findViewById(R.id.dialog_list);
        // Only the current message reaches the list, so the adapter holds exactly one item.
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("New firmware soon", ((TextView) list.getChildAt(0).findViewById(R.id.tv_body)).getText().toString());
        dialog.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        // Once the dialog is closed, the settings row's remind text is disabled, which marks the
        // messages as read.
        assertFalse(row.getRemindTextView().isEnabled());

        main.pause().resume();
        // Another resume of the main screen now hides the dot, as INVISIBLE rather than GONE.
        assertEquals(View.INVISIBLE, dot.getVisibility());
    }

    @Test
    public void aConfigCachedWithinFourHoursIsUsedWithoutAskingTheServer() throws Exception {
        // A config with one message valid from yesterday to tomorrow, written where the app caches
        // its remote config; the file has just been written, so it falls inside the four-hour
        // window.
        String cached = "{\"messages\":[{\"id\":7,\"message\":\"From cache\",\"validFrom\":\"" + day(-DAY) + "\",\"expireOn\":\"" + day(DAY) + "\"}]}";
        Files.write(new File(app.getFilesDir(), "remote_config.json").toPath(), cached.getBytes());
        startMainScreen();

        List<RemoteMessage> messages = AppUtils.getRemoteMessages();
        assertEquals("From cache", messages.get(0).getMessage());
        // No config request reached the server, so the message came from the file.
        assertTrue(server.received(LocalWebServer.CONFIG).isEmpty());
    }

    @Test
    public void storedMessagesOutsideTheirDatesOrUnreadableAreLeftOut() {
        AppUtils.putStringPref("remote_messages", "[{\"id\":1,\"message\":\"a\",\"validFrom\":\"" + day(-DAY) + "\",\"expireOn\":\"" + day(-1000)
                + "\"},{\"id\":2,\"message\":\"b\",\"validFrom\":\"" + day(-DAY) + "\",\"expireOn\":\"" + day(DAY) + "\"}]");
        // The first entry expired one second ago and is dropped, which leaves message 2 at index
        // 0.
        assertEquals(2, AppUtils.getRemoteMessages().get(0).getId());
        AppUtils.putStringPref("remote_messages", "[{\"id\":1,");
        // A cut-off JSON array yields an empty list rather than an exception.
        assertTrue(AppUtils.getRemoteMessages().isEmpty());
    }
}
