/*
 * Checks three telemetry paths against a LocalWebServer whose endpoints are named by preferences
 * set before each action. The first path is App Center being configured when the settings screen
 * is built. The second is the device-info upload started by a DispatchTask, and the third is the
 * report sent after an online firmware check. Uploads happen off the test thread, so the tests
 * read them through server.await, which gives the requests one endpoint received. A server is
 * created before each test and closed after it.
 */
package bz.zaa.mibudsm8.telemetry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.ContextWrapper;
import app.dispatch2.DispatchTask;
import app.headset.HeadsetNotifications;
import app.util2.AppUtils;
import bluetooth.BluetoothDeviceExt;
import bz.zaa.mibudsm8.Host;
import bz.zaa.mibudsm8.ui.activities.SettingsActivity;
import com.microsoft.appcenter.AppCenter;
import com.microsoft.appcenter.analytics.Analytics;
import com.microsoft.appcenter.crashes.Crashes;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import protocol.payload.TargetInfo;
import standin.LocalWebServer;

/** App Center from the first screen, the device-info upload and the report after each OTA check. */
@RunWith(RobolectricTestRunner.class)
public class TelemetryTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private LocalWebServer server;

    @Before
    public void setUp() throws Exception {
        server = new LocalWebServer("YOUR_APP_ID", "YOUR_SIGN_KEY");
    }

    @After
    public void tearDown() {
        server.close();
    }

    @Test
    public void firstScreenStartsAppCenterWithAnalyticsAndCrashes() throws Exception {
        // A fresh process: App Center is a process-wide singleton that earlier tests may have started.
        Host.freshProcess();
        // as on a phone whose settings point the app's telemetry at the local stand-in
        AppUtils.putStringPref("key_appcenter_log_url", server.httpsUrl(LocalWebServer.APP_CENTER));
        // App Center starts unconfigured here, so being configured below can only come from
        // building the screen.
        assertFalse(AppCenter.isConfigured());
        Robolectric.buildActivity(SettingsActivity.class).setup();
        assertTrue(AppCenter.isConfigured());
        // isEnabled returns a future; get waits for its value.
        assertTrue(Analytics.isEnabled().get());
        assertTrue(Crashes.isEnabled().get());
    }

    @Test
    public void deviceInfoFromTheEarbudsIsUploaded() throws Exception {
        // The upload URL is stored before the task starts.
        AppUtils.putStringPref("key_device_info_url", server.url(LocalWebServer.DEVICE_INFO));
        // A raw target-info payload as the earbuds send it; the assertions below pin the fields
        // the upload carries from it.
        TargetInfo info = new TargetInfo(new byte[] {5, 0, 'B', 'u', 'd', 's', 3, 1, 0x12, 0x03, 5, 3, 0x27, 0x17, 0x50, 0x6a, 4, 7, 80, 90, 100});
        BluetoothDeviceExt earbuds = new BluetoothDeviceExt(BluetoothAdapter.getDefaultAdapter().getRemoteDevice("AA:BB:CC:DD:EE:01"));
        // As the reply to the target-info query starts it (MmaCommandCallback case 6).
        new Thread(new DispatchTask(21, earbuds, info)).start();

        // The first request to the device-info endpoint carries a "device" field whose decoded
        // value is a JSON object.
        JSONObject device = new JSONObject(server.await(LocalWebServer.DEVICE_INFO).get(0).decoded("device"));
        assertEquals("Buds", device.getString("name"));
        assertEquals(0x2717, device.getInt("vendorID"));
        assertEquals(0x506a, device.getInt("productID"));
        assertEquals("1.2.0.3", device.getString("versionName"));
        assertEquals("[80,90,100]", device.getString("mulQuantity"));
    }

    @Test
    public void eachOnlineCheckIsReportedWithTheFirmwareFound() throws Exception {
        // The server offers firmware for these vendor and product ids, and the check below asks
        // for the same ids.
        server.publishFirmware("2717", "506a", 0x1301, "Better ANC", new byte[] {9, 9});
        // With the alternative server on, the check goes to the server's OTA endpoint and its
        // report goes to the report endpoint.
        AppUtils.putBooleanPref("key_alternative_server", true);
        AppUtils.putStringPref("key_alternative_server_url", server.url(LocalWebServer.OTA));
        AppUtils.putStringPref("key_ota_report_url", server.url(LocalWebServer.OTA_REPORT));
        // requestFirmwareInfo returns the firmware it found as a JSON string; the report comes
        // afterwards, so it is awaited.
        JSONObject found = new JSONObject(HeadsetNotifications.requestFirmwareInfo(new ContextWrapper(app), "2717", "506a", "1.2.0", "INTL"));

        JSONObject report = new JSONObject(server.await(LocalWebServer.OTA_REPORT).get(0).decoded("firmware"));
        assertEquals(found.getString("id"), report.getString("id"));
        assertEquals(found.getString("md5"), report.getString("md5"));
        assertEquals("506a", report.getString("productID"));
        // The report names the URL that was checked, here the alternative server set above.
        assertEquals(server.url(LocalWebServer.OTA), report.getString("checkUrl"));
    }
}
