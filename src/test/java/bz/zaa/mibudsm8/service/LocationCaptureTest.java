/*
 * Tests the service that records where earbuds were when they disconnected. It saves their last
 * GPS latitude, longitude and a timestamp in the DeviceIdCached preferences, under LAST_LOCATION
 * plus the device address. The first test reaches the service as on a device, through the emulated
 * earbuds' disconnect and the manifest receiver. The other two build the service directly, with or
 * without the address extra. Location permissions are granted per test, because whether background
 * location is granted decides whether anything is saved.
 */
package bz.zaa.mibudsm8.service;

import static bz.zaa.mibudsm8.Host.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.NotificationManager;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import app.util2.AppUtils;
import bz.zaa.mibudsm8.device.Phone;
import java.util.Collections;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import standin.Earbud;

/** Where the earbuds were when their link went down. */
@RunWith(RobolectricTestRunner.class)
public class LocationCaptureTest {
    @Rule
    public final Phone phone = new Phone();
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The service writes its result into this preferences file, so the tests read the saved
     * location from here.
     */
    private final SharedPreferences cache = app.getSharedPreferences("DeviceIdCached", 0);

    /** Bonded earbuds, and a GPS fix taken just now at 12.5, -3.25. */
    private BluetoothDevice earbudsAndAFix() {
        shadowOf(app).grantPermissions(AppUtils.bluetoothPermissions);
        BluetoothAdapter adapter = app.getSystemService(BluetoothManager.class).getAdapter();
        BluetoothDevice device = adapter.getRemoteDevice("11:22:33:44:55:66");
        shadowOf(device).setName("Redmi Buds 5 Pro");
        shadowOf(adapter).setBondedDevices(Collections.singleton(device));
        aFix();
        return device;
    }

    private void aFix() {
        LocationManager locations = app.getSystemService(LocationManager.class);
        // The provider must be enabled for the simulated fix to be reported.
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(12.5);
        fix.setLongitude(-3.25);
        // The fix's elapsed time is set to the current clock, so it is stamped as taken just now.
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(locations).simulateLocation(fix);
    }

    private LocationCaptureService capture(Intent intent) {
        // startCommand uses start id 1, which the tests expect the service to pass to stopSelf
        // when it ends.
        return Robolectric.buildService(LocationCaptureService.class, intent).create().startCommand(0, 1).get();
    }

    /** On the app's own host: the earbuds' disconnect reaches the manifest's receiver, which starts the capture. */
    @Test
    public void disconnectedEarbudsRememberWhereTheyWere() throws Exception {
        // Both fine and background location are granted, which is the case where a location is
        // saved.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        Earbud buds = phone.buds().connect();
        BluetoothDevice device = buds.device;
        aFix();
        // Wall-clock time before the disconnect; the saved timestamp must not be earlier than
        // this.
        long before = System.currentTimeMillis();

        buds.disconnect();

        await(() -> cache.contains("LAST_LOCATION" + device.getAddress()));
        // Notification 4242 is posted during the capture.
        assertNotNull(shadowOf(app.getSystemService(NotificationManager.class)).getNotification(4242));
        // The value is "latitude,longitude,time" separated by commas, so index 0 is 12.5, index 1
        // is -3.25 and index 2 is the time in milliseconds.
        String[] saved = cache.getString("LAST_LOCATION" + device.getAddress(), "").split(",");
        assertEquals("12.5", saved[0]);
        assertEquals("-3.25", saved[1]);
        assertTrue(Long.parseLong(saved[2]) >= before);
    }

    @Test
    public void withoutBackgroundLocationNothingIsSaved() throws Exception {
        // Only fine location is granted, so the service ends without saving anything.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        BluetoothDevice device = earbudsAndAFix();
        LocationCaptureService service = capture(new Intent().putExtra("extra_device_address", device.getAddress()));

        // Waits until the service stops itself with start id 1.
        await(() -> shadowOf(service).getStopSelfId() == 1);
        assertFalse(cache.contains("LAST_LOCATION" + device.getAddress()));
    }

    @Test
    public void withoutAnAddressTheServiceStopsAtOnce() {
        LocationCaptureService service = Robolectric.buildService(LocationCaptureService.class).create().get();
        // An intent without the device address returns START_NOT_STICKY at once and stops with
        // that call's start id, 3.
        assertEquals(Service.START_NOT_STICKY, service.onStartCommand(new Intent(), 0, 3));
        assertEquals(3, shadowOf(service).getStopSelfId());
    }
}
