package bz.zaa.mibudsm8.service;

import static bz.zaa.mibudsm8.Host.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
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
import bz.zaa.mibudsm8.Host;
import java.util.Collections;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J20: where the earbuds were when their link went down. */
@RunWith(RobolectricTestRunner.class)
public class LocationCaptureTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences cache = app.getSharedPreferences("DeviceIdCached", 0);

    @Before
    public void freshProcess() throws Exception {
        Host.freshProcess();
    }

    /** Bonded earbuds, and a GPS fix taken just now at 12.5, -3.25. */
    private BluetoothDevice earbudsAndAFix() {
        shadowOf(app).grantPermissions(AppUtils.bluetoothPermissions);
        BluetoothAdapter adapter = app.getSystemService(BluetoothManager.class).getAdapter();
        BluetoothDevice device = adapter.getRemoteDevice("11:22:33:44:55:66");
        shadowOf(device).setName("Redmi Buds 5 Pro");
        shadowOf(adapter).setBondedDevices(Collections.singleton(device));
        LocationManager locations = app.getSystemService(LocationManager.class);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(12.5);
        fix.setLongitude(-3.25);
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(locations).simulateLocation(fix);
        return device;
    }

    private LocationCaptureService capture(Intent intent) {
        return Robolectric.buildService(LocationCaptureService.class, intent).create().startCommand(0, 1).get();
    }

    @Test
    public void disconnectedEarbudsRememberWhereTheyWere() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        BluetoothDevice device = earbudsAndAFix();
        long before = System.currentTimeMillis();

        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_DISCONNECTED).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        Intent started = Host.nextStartedService(app);
        assertEquals(LocationCaptureService.class.getName(), started.getComponent().getClassName());
        LocationCaptureService service = capture(started);

        assertEquals(4242, shadowOf(service).getLastForegroundNotificationId());
        await(() -> cache.contains("LAST_LOCATION" + device.getAddress()));
        String[] saved = cache.getString("LAST_LOCATION" + device.getAddress(), "").split(",");
        assertEquals("12.5", saved[0]);
        assertEquals("-3.25", saved[1]);
        assertTrue(Long.parseLong(saved[2]) >= before);
        await(() -> shadowOf(service).getStopSelfId() == 1);
    }

    @Test
    public void withoutBackgroundLocationNothingIsSaved() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        BluetoothDevice device = earbudsAndAFix();
        LocationCaptureService service = capture(new Intent().putExtra("extra_device_address", device.getAddress()));

        await(() -> shadowOf(service).getStopSelfId() == 1);
        assertFalse(cache.contains("LAST_LOCATION" + device.getAddress()));
    }

    @Test
    public void withoutAnAddressTheServiceStopsAtOnce() {
        LocationCaptureService service = Robolectric.buildService(LocationCaptureService.class).create().get();
        assertEquals(Service.START_NOT_STICKY, service.onStartCommand(new Intent(), 0, 3));
        assertEquals(3, shadowOf(service).getStopSelfId());
    }
}
