/*
 * Runs the MMA companion service as the system would: started and bound by an explicit intent
 * while paired earbuds are connected over A2DP. Three stages are checked in order on one service
 * instance. First, the A2DP proxy becomes available and lists the earbuds. Next, a registration
 * opens and authenticates the earbuds' command link, and unregistering removes it. Last, the HD
 * codec is chosen among the codecs the stack reports. Destroying the service at the end clears
 * both the proxy and the static instance.
 */
package bz.zaa.mibudsm8.service;

import static bz.zaa.mibudsm8.Host.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothCodecConfig;
import android.bluetooth.BluetoothCodecStatus;
import android.bluetooth.BluetoothCodecType;
import android.content.ComponentName;
import android.content.Intent;
import app.bluetooth.ConnectManager;
import app.util2.AppUtils;
import bz.zaa.mibudsm8.Host;
import com.xiaomi.bluetooth.mma.MiuiMMAService;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import standin.Earbud;

/** The vendor system starts and binds the MMA companion service while earbuds play over A2DP. */
@RunWith(RobolectricTestRunner.class)
public class MmaServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private static BluetoothCodecConfig codec(BluetoothCodecType type, int sampleRates) {
        // Builds a codec config of the given type with a sample-rate bitmask; the other fields
        // keep the builder's defaults.
        return new BluetoothCodecConfig.Builder().setExtendedCodecType(type).setSampleRate(sampleRates).build();
    }

    @Test
    public void theSystemStartsTheServiceWhichHoldsA2dpRegistersTheEarbudsAndPicksTheHdCodec() throws Exception {
        // Resets process-wide state before anything else is set up.
        Host.freshProcess();
        shadowOf(app).grantPermissions(AppUtils.bluetoothPermissions);
        // The adapter is enabled before the earbuds are paired and connected, so they are already
        // connected when the service starts.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        Earbud buds = Earbud.pair("AA:BB:CC:DD:EE:02", "Redmi Buds 5 Pro", "01011607", 0x2717, 0x506C, 10).connect();

        Intent intent = new Intent().setComponent(new ComponentName(app, MiuiMMAService.class));
        ServiceController<MiuiMMAService> system = Robolectric.buildService(MiuiMMAService.class, intent).create().startCommand(0, 1);
        // Binding returns a non-null binder; the running instance is then read from the static
        // accessor.
        assertNotNull(system.get().onBind(intent));
        MiuiMMAService service = MiuiMMAService.getMMAService();
        // The A2DP proxy arrives asynchronously, so the test waits for it.
        await(() -> service.a2dpProxy != null);
        assertEquals(List.of(buds.device), service.a2dpProxy.getConnectedDevices());

        // The system registers the device on A2DP: the engine opens the earbuds' command link.
        ConnectManager client = new ConnectManager(null);
        // Registering with the client's callback makes the engine open the link; the wait needs
        // both the earbuds' authentication and the client's cache entry.
        service.registerDevice(buds.device, 1, 1, 1, client.serviceCallback);
        await(() -> buds.authenticated && client.findCachedDevice(buds.device) != null);
        // Unregistering returns true and removes the device from both the client cache and the
        // register manager's config.
        assertTrue(service.unregisterDevice(buds.device, 1, true));
        assertNull(client.findCachedDevice(buds.device));
        assertNull(service.registerManager.findConfig(1, buds.device));

        // Of the codecs the A2DP stack reports selectable, the first of (native) type 5 at 96 kHz.
        BluetoothCodecType type5 = new BluetoothCodecType(5, 6, "LC3");
        BluetoothCodecConfig sbc = codec(BluetoothCodecType.createFromType(0), BluetoothCodecConfig.SAMPLE_RATE_44100);
        BluetoothCodecConfig hd = codec(type5, BluetoothCodecConfig.SAMPLE_RATE_48000 | BluetoothCodecConfig.SAMPLE_RATE_96000);
        BluetoothCodecStatus status = new BluetoothCodecStatus.Builder().setCodecConfig(sbc)
                .setCodecsSelectableCapabilities(List.of(sbc, codec(type5, BluetoothCodecConfig.SAMPLE_RATE_48000), hd)).build();
        // The 48 kHz-only type 5 entry comes earlier but is skipped, and the very same hd object
        // is returned.
        assertSame(hd, MiuiMMAService.selectHdCodec(service, status));

        system.destroy();
        // Destroying the service drops the A2DP proxy and clears the static service reference.
        assertNull(service.a2dpProxy);
        assertNull(MiuiMMAService.getMMAService());
    }
}
