/*
 * Checks the background headset service from both sides. Opening the main screen binds the
 * service, publishes its binder app-wide and registers the screen for callbacks. The binder's
 * numeric commands read and write per-device values. The last two tests start only the service and
 * call handleCommand directly.
 */
package bz.zaa.mibudsm8.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import app.headset.HeadsetBinder;
import bz.zaa.mibudsm8.MiBudsApp;
import bz.zaa.mibudsm8.ui.activities.MiuiHeadsetActivity;
import com.android.bluetooth.ble.app.headset.BluetoothHeadsetService;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemProperties;

/** The background headset service, its binding from the main screen and its binder API. */
@RunWith(RobolectricTestRunner.class)
public class HeadsetServiceTest {
    @Rule public final Phone phone = new Phone();

    @Test
    public void mainScreenBindsTheServiceAndRegistersForItsCallbacks() {
        MiuiHeadsetActivity activity = phone.openApp();

        assertTrue(activity.service instanceof HeadsetBinder);
        assertSame(activity.service, MiBudsApp.service);
        // The binder wraps the running service, which must be the same object as the static
        // instance.
        BluetoothHeadsetService service = ((HeadsetBinder) activity.service).service;
        assertSame(BluetoothHeadsetService.instance, service);
        assertTrue(service.listeners.contains(activity.binder));
        assertEquals(102939, shadowOf(service).getLastForegroundNotificationId());
        // a tap on the service's notification opens the settings of its channel
        Intent[] opened = shadowOf(shadowOf(service).getLastForegroundNotification().contentIntent).getSavedIntents();
        assertEquals("android.settings.CHANNEL_NOTIFICATION_SETTINGS", opened[opened.length - 1].getAction());
        assertEquals("M8MiBudsMateService", opened[opened.length - 1].getStringExtra("android.provider.extra.CHANNEL_ID"));
    }

    @Test
    public void binderKeepsPerDeviceSettings() {
        HeadsetBinder binder = phone.startService().binder;
        BluetoothDevice device = phone.buds().device;

        // Each write code is followed by a read code that must return the same string: 100 with
        // 101, 105 with 106, and 116 with 117.
        binder.handleCommand(100, device, "1");
        binder.handleCommand(105, device, "01020304050607");
        binder.handleCommand(116, device, "true");
        assertEquals("1", binder.handleCommand(101, device, ""));
        assertEquals("01020304050607", binder.handleCommand(106, device, ""));
        assertEquals("true", binder.handleCommand(117, device, ""));
        // The value written with 100 also lands in the shared cache, under a key ending in the
        // address.
        assertEquals("1", phone.cache().getString("anti_lost" + Phone.ADDRESS, ""));
    }

    @Test
    public void regionIsIntlOutsideChinaAndTheStoredTokenOtherwise() {
        HeadsetBinder binder = phone.startService().binder;
        BluetoothDevice device = phone.buds().device;

        phone.cache().edit().putString("TOKEN", "token-1").commit();
        // Before any region is set, the stored token is returned. A region other than CN gives
        // INTL, and CN gives the token again.
        assertEquals("token-1", binder.handleCommand(104, device, ""));
        ShadowSystemProperties.override("ro.miui.region", "IN");
        assertEquals("INTL", binder.handleCommand(104, device, ""));
        ShadowSystemProperties.override("ro.miui.region", "CN");
        assertEquals("token-1", binder.handleCommand(104, device, ""));
    }
}
