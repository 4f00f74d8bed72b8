package bz.zaa.mibudsm8.lab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.TextView;
import app.ble.callback.BluetoothEngineImpl;
import app.headset.mma.MmaRegisterManager;
import app.util2.AppUtils;
import bluetooth.BluetoothDeviceExt;
import bz.zaa.mibudsm8.Host;
import bz.zaa.mibudsm8.R;
import bz.zaa.mibudsm8.ui.activities.LaboratoryActivity;
import com.google.android.material.button.MaterialButtonToggleGroup;
import java.net.ServerSocket;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import standin.Earbud;

/** The laboratory's scans for nearby earbuds (the screen's own BLE scanner and the engine's) and its connect. */
@RunWith(RobolectricTestRunner.class)
public class LaboratoryTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private BluetoothAdapter adapter;
    private ActivityController<LaboratoryActivity> screen;

    /** Vendor advertising frame (type tag 0x8F03, the XMSMART signature, vid 0x2717, given pid). */
    private static byte[] advert(int pid) {
        return new byte[] {
            21, (byte) 0xFF, (byte) 0x8F, 0x03,
            8, 0, 'X', 'M', 'S', 'M', 'A', 'R', 'T',
            5, 3, 0x27, 0x17, (byte) (pid >> 8), (byte) pid,
            2, 1, 0,
        };
    }

    /**
     * The screen closes with its test (a later test's theme or language change would recreate a
     * screen left open, and its probe would run on that test's phone), and its firmware-info probe,
     * on its own thread, ends.
     */
    @After
    public void closeTheScreen() throws Exception {
        screen.pause().stop().destroy();
        Host.await(() -> Thread.getAllStackTraces().values().stream().noneMatch(stack -> Arrays.stream(stack)
                .anyMatch(frame -> frame.getClassName().equals("app.callbacks.TaskRunnable"))));
    }

    private LaboratoryActivity open(int scanMode) throws Exception {
        Host.freshProcess();
        // The screen's firmware-info probe goes to this machine (nothing listens on the port).
        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        AppUtils.putBooleanPref("key_alternative_server", true);
        AppUtils.putStringPref("key_alternative_server_url", "http://127.0.0.1:" + port + "/ota.php");
        AppUtils.putStringPref("key_firmware_info_url", "http://127.0.0.1:" + port + "/info");
        shadowOf(app).grantPermissions(AppUtils.bluetoothPermissions);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        adapter = app.getSystemService(BluetoothManager.class).getAdapter();
        shadowOf(adapter).setEnabled(true);
        screen = Robolectric.buildActivity(LaboratoryActivity.class).setup();
        LaboratoryActivity lab = screen.get();
        ((MaterialButtonToggleGroup) lab.findViewById(R.id.lab_scan_mode)).check(scanMode);
        lab.findViewById(R.id.lab_start_scan).performClick();
        return lab;
    }

    private Set<ScanCallback> scans() {
        return shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks();
    }

    /** The system hands an advertisement it heard to every running scan, on the main thread. */
    private void hear(int pid) {
        BluetoothDevice earbuds = adapter.getRemoteDevice("11:22:33:44:55:66");
        shadowOf(earbuds).setType(BluetoothDevice.DEVICE_TYPE_LE);
        ScanResult result = new ScanResult(earbuds, ScanRecord.parseFromBytes(advert(pid)), -40, SystemClock.elapsedRealtimeNanos());
        for (ScanCallback scan : scans()) {
            scan.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(LaboratoryActivity lab, int id) {
        return ((TextView) lab.findViewById(id)).getText().toString();
    }

    @Test
    public void bleScanShowsTheRecognisedModelAndStops() throws Exception {
        LaboratoryActivity lab = open(R.id.lab_scan_ble);
        assertEquals(1, scans().size());

        hear(0x5027);

        assertTrue(text(lab, R.id.textDeviceInfo).startsWith("Redmi Buds 3\nvid: 10007 pid: 20519\ncolor: 0\n"));
        assertTrue(lab.findViewById(R.id.mainButton).isEnabled());
        assertTrue(scans().isEmpty());
    }

    @Test
    public void engineScanReportsTheDiscoveryToTheCard() throws Exception {
        LaboratoryActivity lab = open(R.id.lab_scan_engine);
        assertEquals(1, scans().size());

        hear(0x5027);

        assertEquals("Redmi Buds 3\nvid: 10007 pid: 20519\ncolor: 0\nrssi: -40\n", text(lab, R.id.tvDeviceName));
        assertTrue(lab.findViewById(R.id.btnSpoofDevice).isEnabled());
        assertTrue(scans().isEmpty());
    }

    /**
     * LE earbuds that the phone bonded with (a Redmi Buds 3 named "My Buds") advertise; the card
     * shows the model and its button connects them over GATT: the handshake, then the engine's
     * target-info and run-info queries, whose answers the engine keeps for the connected device.
     */
    @Test
    public void theCardsButtonConnectsTheEarbudsOverGatt() throws Exception {
        LaboratoryActivity lab = open(R.id.lab_scan_engine);
        BluetoothDevice device = adapter.getRemoteDevice("11:22:33:44:55:66");
        shadowOf(device).setType(BluetoothDevice.DEVICE_TYPE_LE);
        shadowOf(device).setName("My Buds");
        shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
        Earbud buds = Earbud.attach(device, "01010605", 0x2717, 0x5027, 0);
        buds.firmwareVersion = 0x1405;
        hear(buds.productId);

        lab.findViewById(R.id.btnSpoofDevice).performClick();

        BluetoothEngineImpl engine = (BluetoothEngineImpl) MmaRegisterManager.getDefault().mmaService;
        Host.await(() -> !engine.getConnectedDevices().isEmpty());
        assertTrue(buds.authenticated);
        assertEquals(List.of(0x50, 0x02, 0x09), buds.receivedOpCodes());
        BluetoothDeviceExt connected = (BluetoothDeviceExt) engine.getConnectedDevices().get(0);
        assertEquals("My Buds", connected.extra.name);
        assertEquals("1.4.0.5", connected.extra.versionName);
        assertEquals(0x5027, connected.productId);
        assertEquals("Redmi Buds 3\nvid: 10007 pid: 20519\ncolor: 0\nrssi: -40\n", text(lab, R.id.tvDeviceName));
    }

    @Test
    public void unknownModelsLeaveTheCardEmptyUntilTheScanIsStopped() throws Exception {
        LaboratoryActivity lab = open(R.id.lab_scan_ble);

        hear(0x1234);

        assertEquals("", text(lab, R.id.textDeviceInfo));
        assertFalse(lab.findViewById(R.id.mainButton).isEnabled());
        assertEquals(1, scans().size());
        lab.findViewById(R.id.lab_stop_scan).performClick();
        assertTrue(scans().isEmpty());
    }
}
