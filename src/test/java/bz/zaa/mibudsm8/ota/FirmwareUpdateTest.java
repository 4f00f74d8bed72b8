/*
 * Exercises the online firmware check through the headset service's binder, and the launch path of
 * the update screen. Each test clears the engine singletons and starts a local server with a given
 * app id and signing key. It then stores the server's OTA and report URLs in the preferences that
 * select an alternative server. checkOnline drives command 103 on the service and collects every
 * callback into a map. It returns only after the server has seen the report, so the map is
 * complete when the test reads it. The parser test calls the two response parsers directly, with
 * no service or server.
 */
package bz.zaa.mibudsm8.ota;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import app.headset.mma.MmaManager;
import app.headset.mma.MmaRegisterManager;
import bluetooth.BluetoothDeviceExt;
import bz.zaa.mibudsm8.R;
import com.android.bluetooth.ble.app.headset.ota.FirmwareUpdateActivity;
import org.robolectric.shadows.ShadowToast;
import app.headset.HeadsetBinder;
import app.headset.HeadsetNotifications;
import app.ota.OtaRequestUtil;
import app.util2.AppUtils;
import com.android.bluetooth.ble.app.headset.BluetoothHeadsetService;
import headsetapi.ServiceCallback;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import standin.LocalWebServer;

/** The online firmware check's refusals and rules, and the update screen without earbuds. */
@RunWith(RobolectricTestRunner.class)
public class FirmwareUpdateTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private static final String MAC = "AA:BB:CC:DD:EE:01";
    private LocalWebServer server;

    @Before
    public void setUp() throws Exception {
        // Each test is a fresh process: no engine singletons bound to an earlier test's Application.
        MmaManager.instance = null;
        MmaRegisterManager.sInstance = null;
        // Requests pass with this id and key; the refusal test restarts the server with another
        // key to make them fail.
        server = new LocalWebServer("YOUR_APP_ID", "YOUR_SIGN_KEY");
        pointAppAtServer();
    }

    private void pointAppAtServer() {
        // Turns on the alternative server so the check goes to the stored URL, while the report
        // after each check goes to the second URL.
        AppUtils.putBooleanPref("key_alternative_server", true);
        AppUtils.putStringPref("key_alternative_server_url", server.url(LocalWebServer.OTA));
        AppUtils.putStringPref("key_ota_report_url", server.url(LocalWebServer.OTA_REPORT));
    }

    @After
    public void tearDown() {
        server.close();
    }

    @Test
    public void modelWithoutFirmwareIsReportedAsServerNotAccessible() throws Exception {
        // A model with no firmware on the server yields a SERVER_NOT_ACCESSIBLE callback for this
        // device, with an empty value.
        Map<String, String> seen = checkOnline("2717,5035,1.2.0,INTL");
        assertEquals("", seen.get("SERVER_NOT_ACCESSIBLE" + MAC));
    }

    @Test
    public void refusedSignatureClearsTheTokenAndReportsNothing() throws Exception {
        // The first server is closed and a new one with a different key takes its place; its URL
        // can differ, so the preferences are pointed at it again.
        server.close();
        server = new LocalWebServer("YOUR_APP_ID", "another key");
        pointAppAtServer();
        Map<String, String> seen = checkOnline("2717,506a,1.2.0,INTL");

        // The check is sent exactly once, with no retry after the refusal, and no callback is
        // keyed to this device.
        assertEquals(1, server.received(LocalWebServer.OTA).size());
        assertTrue(seen.keySet().stream().noneMatch(k -> k.endsWith(MAC)));
        // The cached token is left as an empty string rather than removed.
        assertEquals("", app.getSharedPreferences("DeviceIdCached", 0).getString("TOKEN", null));
    }

    @Test
    public void serverAnswersAreCheckedForCodeStatusAndCompleteEntries() {
        String entry = "{\"versionDisplayName\":\"1.2\",\"version\":\"1.2.0\",\"url\":\"u\",\"versionDisplayDescription\":\"d\"}";
        // Code 10000 with a complete entry returns that entry's JSON unchanged.
        assertEquals(entry, HeadsetNotifications.parseFirmwareInfo("{\"code\":\"10000\",\"result\":[" + entry + "]}"));
        // A code other than 10000 returns ERROR_TOKEN.
        assertEquals("ERROR_TOKEN", HeadsetNotifications.parseFirmwareInfo("{\"code\":\"1\"}"));
        // An entry that lacks its display name, URL or description gives an empty string.
        assertEquals("", HeadsetNotifications.parseFirmwareInfo("{\"code\":\"10000\",\"result\":[{\"version\":\"1.2.0\"}]}"));
        // The upgrade parser also needs status "1"; with "0" it reports ERROR_TOKEN even for a
        // valid entry.
        assertEquals("ERROR_TOKEN", OtaRequestUtil.parseUpgradeResponse("{\"code\":\"10000\",\"status\":\"0\",\"result\":[" + entry + "]}"));
        assertEquals(entry, OtaRequestUtil.parseUpgradeResponse("{\"code\":\"10000\",\"status\":\"1\",\"result\":[" + entry + "]}"));
    }

    /** Asks the headset service for the online version as the main screen does (binder 103). */
    private Map<String, String> checkOnline(String request) throws InterruptedException {
        shadowOf(app).grantPermissions(AppUtils.bluetoothPermissions);
        BluetoothHeadsetService service = Robolectric.buildService(BluetoothHeadsetService.class).create().get();
        Map<String, String> seen = new ConcurrentHashMap<>();
        // Each callback's two strings are stored as key and value, so for a repeated key the last
        // value wins.
        service.listeners.add((ServiceCallback) seen::put);
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(MAC);
        ((HeadsetBinder) service.onBind(null)).handleCommand(103, device, request);
        // Runs the command queued on the service's Bluetooth handler looper, which sends the check
        // to the server.
        shadowOf(service.btHandler.getLooper()).idle();
        server.await(LocalWebServer.OTA_REPORT); // the report that follows every check
        return seen;
    }

    @Test
    public void updateScreenWithoutEarbudsSaysSoAndCloses() {
        // No device is passed, so the screen has no earbuds to update.
        FirmwareUpdateActivity activity = openUpdateScreen(null, server.url("/firmware/none.bin"));
        assertEquals(app.getString(R.string.ota_no_device), ShadowToast.getTextOfLatestToast());
        // The activity finishes itself right after showing the toast.
        assertTrue(activity.isFinishing());
    }

    private FirmwareUpdateActivity openUpdateScreen(BluetoothDeviceExt device, String url) {
        MmaManager.getInstance(app).startFirmwareUpdate(device, url, "Better ANC", "{\"OnlineVersion\":\"1.3\",\"OnlineVersionCode\":130}");
        // Robolectric records started activities instead of launching them, so the test takes the
        // intent and builds the activity from it.
        Intent intent = shadowOf(app).getNextStartedActivity();
        return Robolectric.buildActivity(FirmwareUpdateActivity.class, intent).setup().get();
    }
}
