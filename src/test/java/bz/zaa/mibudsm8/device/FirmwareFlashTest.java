package bz.zaa.mibudsm8.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Button;
import app.util2.AppUtils;
import bz.zaa.mibudsm8.R;
import bz.zaa.mibudsm8.ui.activities.MiuiHeadsetActivity;
import bz.zaa.viewm8.preference.PreferenceRightArrow;
import com.android.bluetooth.ble.app.headset.ota.FirmwareUpdateActivity;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.stream.Collectors;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.ShadowToast;
import standin.Earbud;
import standin.LocalWebServer;

/** The online check, download and flash of a firmware update from the main page, a local file, the region-CN check. */
@RunWith(RobolectricTestRunner.class)
public class FirmwareFlashTest {
    @Rule public final Phone phone = new Phone();
    /**
     * Set only by the tests that publish firmware online.
     */
    private LocalWebServer server;
    private Earbud buds;
    /** What the update screen's button said, in order. */
    private final List<String> button = new ArrayList<>();

    @After
    public void tearDown() {
        // The file-pick test never creates a server, hence the null check.
        if (server != null) {
            server.close();
        }
    }

    private static PreferenceRightArrow row(MiuiHeadsetActivity activity) {
        return activity.findViewById(R.id.firmware_upgrade);
    }

    /** Earbuds connected before the app's start (the everyday order), then their command link. */
    private MiuiHeadsetActivity openAppWithBuds() throws Exception {
        buds = phone.buds();
        return phone.openAppWith(buds);
    }

    /** The update screen the app starts, as the system creates it; its button's texts are kept. */
    private FirmwareUpdateActivity updateScreen() throws Exception {
        Intent[] started = new Intent[1];
        // Polls until the app has started an activity. Once an intent is found it is held in the
        // array, and the short-circuit stops any later started intent from replacing it.
        phone.await(() -> started[0] != null || (started[0] = shadowOf(phone.app).getNextStartedActivity()) != null);
        // The started intent is not run on its own here, so the screen is built from it and set up
        // through its lifecycle.
        FirmwareUpdateActivity screen = Robolectric.buildActivity(FirmwareUpdateActivity.class, started[0]).setup().get();
        screen.dialog.actionButton.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable text) {
                // Every text change is recorded, repeats included, so the list holds the button's
                // full history in order.
                button.add(text.toString());
            }
        });
        return screen;
    }

    /** The update commands the earbuds received, a run of block transfers (0xE5) shown once. */
    private List<Integer> updateCommands() {
        // Only opcodes from 0xE1 to 0xE6 are kept, so any other traffic the earbuds receive is
        // dropped.
        List<Integer> codes = buds.receivedOpCodes().stream().filter(op -> op >= 0xE1 && op <= 0xE6).collect(Collectors.toList());
        List<Integer> runs = new ArrayList<>();
        for (int op : codes) {
            // Only a 0xE5 directly after another 0xE5 is skipped. The run E1, E2, E3, E5, E5, E5,
            // E6 becomes E1, E2, E3, E5, E6, while an E5 after any other opcode still counts.
            if (runs.isEmpty() || op != 0xE5 || runs.get(runs.size() - 1) != 0xE5) {
                runs.add(op);
            }
        }
        return runs;
    }

    @Test
    public void theRowFlashesTheNewerFirmwareAndThePageShowsTheVersionTheEarbudsReportAfterTheirRestart() throws Exception {
        server = new LocalWebServer("YOUR_APP_ID", "YOUR_SIGN_KEY");
        phone.connectToInternet();
        // These preferences point the app's online check and its report at the local server.
        AppUtils.putBooleanPref("key_alternative_server", true);
        AppUtils.putStringPref("key_alternative_server_url", server.url(LocalWebServer.OTA));
        AppUtils.putStringPref("key_ota_report_url", server.url(LocalWebServer.OTA_REPORT));
        byte[] payload = new byte[3000];
        // A fixed seed gives the same payload bytes on every run.
        new Random(5).nextBytes(payload);
        server.publishFirmware("2717", "506c", 0x1301, "Better ANC", Earbud.firmwareImage(0x2717, 0x506C, 0x1301, payload));
        MiuiHeadsetActivity activity = openAppWithBuds();
        // the page's own check found the newer firmware: the row shows the update dot
        phone.await(() -> row(activity).remindText.getAlpha() == 1f);
        assertEquals("Current version: 1.2.0.3", row(activity).subtitle.getText().toString());

        row(activity).performClick();
        Button update = updateScreen().dialog.actionButton;
        update.performClick();
        phone.await(() -> "ok".equals(update.getTag()));

        assertEquals("Complete", update.getText().toString());
        // The first four texts are fixed. After them, Syncing 100% and at least one two-digit
        // syncing percent must appear, but the other steps are not pinned.
        assertEquals(Arrays.asList("Download...", "Downloading 100%", "Updating", "Syncing 0%"), button.subList(0, 4));
        assertTrue(button.contains("Syncing 100%"));
        assertTrue(button.stream().anyMatch(text -> text.matches("Syncing [1-9][0-9]%")));
        // open, header check, update mode, the blocks the buds asked for, the result
        assertEquals(Arrays.asList(0xE1, 0xE2, 0xE3, 0xE5, 0xE6), updateCommands());

        // the buds restart into the new firmware and come back; the page shows what they report
        phone.await(() -> "Current version: 1.3.0.1".equals(row(activity).subtitle.getText().toString()));
        assertEquals(0x1301, buds.firmwareVersion);
        // Once the earbuds report the new version, the reminder fades to alpha 0 again.
        phone.await(() -> row(activity).remindText.getAlpha() == 0f);
        assertEquals("ok", update.getTag());
    }

    @Test
    public void aPickedFileThatIsNoImageForTheseEarbudsIsRefusedAndTheUpdateFails() throws Exception {
        MiuiHeadsetActivity activity = openAppWithBuds();
        File picked = new File(phone.app.getCacheDir(), "other-buds.bin");
        // The picked image carries product id 0x5035, while these earbuds are checked as 506c
        // elsewhere, so the image does not fit them.
        Files.write(picked.toPath(), Earbud.firmwareImage(0x2717, 0x5035, 0x1301, new byte[2000]));

        activity.findViewById(R.id.function_key_settings).performClick();
        Intent picker = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        // The picker is answered with the file's URI, as if the user had chosen it.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        Button update = updateScreen().dialog.actionButton;
        phone.await(() -> "error".equals(update.getTag()));

        assertEquals("This firmware does not fit the earbuds", ShadowToast.getTextOfLatestToast());
        assertEquals("Reconnect failed", update.getText().toString());
        // Only the opening command and the header check are sent before the refusal, and the
        // earbuds keep version 0x1203.
        assertEquals(Arrays.asList(0xE1, 0xE2), updateCommands());
        assertEquals(0x1203, buds.firmwareVersion);
    }

    @Test
    public void inRegionCnTheCheckAsksTheHttpsServiceWithTheAccountToken() throws Exception {
        server = new LocalWebServer("YOUR_APP_ID", "YOUR_SIGN_KEY");
        phone.connectToInternet();
        // With the region property set to CN, the check must go to the firmware-info URL over
        // HTTPS with the stored account token, and never to the OTA path.
        ShadowSystemProperties.override("ro.miui.region", "CN");
        AppUtils.putStringPref("key_ota_report_url", server.url(LocalWebServer.OTA_REPORT));
        phone.cache().edit().putString("TOKEN", "account-token").apply();
        AppUtils.putStringPref("key_firmware_info_url", server.httpsUrl(LocalWebServer.FIRMWARE_INFO));
        server.publishFirmware("2717", "506c", 0x1301, "Better ANC", new byte[64]);
        MiuiHeadsetActivity activity = openAppWithBuds();

        phone.await(() -> row(activity).remindText.getAlpha() == 1f);
        LocalWebServer.Received asked = server.received(LocalWebServer.FIRMWARE_INFO).get(0);
        assertEquals("2717", asked.form.get("vid"));
        assertEquals("506c", asked.form.get("pid"));
        assertEquals("1.2.0.3", asked.form.get("firewareVersion"));
        assertTrue(asked.authorization.endsWith("access_token:account-token"));
        assertFalse(server.received.stream().anyMatch(r -> r.path.equals(LocalWebServer.OTA)));
    }
}
