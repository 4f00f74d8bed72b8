/*
 * Tests the earbuds notification service through the same entry points as on a device: an ACL
 * broadcast to the manifest receiver, the notification's action intent, a widget setup activity
 * and a window-manager popup. Two setups are used. The Phone rule supplies emulated earbuds that
 * answer commands and track their noise mode, while earbuds() only bonds a device and seeds its
 * cached battery and noise values. Notifications are looked up by the hash of the device address,
 * so each device has its own. The tests wait for conditions rather than asserting at once, because
 * the service posts its results asynchronously. The widget test also starts WorkManager on the
 * host before binding a widget.
 */
package bz.zaa.mibudsm8.service;

import static bz.zaa.mibudsm8.Host.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;
import app.util2.AppUtils;
import bz.zaa.mibudsm8.Host;
import bz.zaa.mibudsm8.device.Phone;
import bz.zaa.mibudsm8.widgets.EarbudsWidgetConfigActivity;
import bz.zaa.mibudsm8.widgets.EarbudsWidgetReceiver;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import standin.Earbud;
import unnamed.BatteryStatus;

/**
 * The earbuds notification service, its noise-control action, connect popup and Glance widget,
 * on the app's own host: the manifest's receiver starts the service and the host runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class EarbudsNotificationTest {
    @Rule
    public final Phone phone = new Phone();
    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager notifications = app.getSystemService(NotificationManager.class);

    /** Bonded earbuds whose battery (left 80 charging, right 75, case 50) and noise mode (on) are cached. */
    private BluetoothDevice earbuds() {
        shadowOf(app).grantPermissions(AppUtils.bluetoothPermissions);
        BluetoothAdapter adapter = app.getSystemService(BluetoothManager.class).getAdapter();
        BluetoothDevice device = adapter.getRemoteDevice("11:22:33:44:55:66");
        shadowOf(device).setName("Redmi Buds 5 Pro");
        shadowOf(adapter).setBondedDevices(Collections.singleton(device));
        // Battery and noise mode are cached under keys ending in the address; the battery string
        // holds left, right and case, and noise mode "1" is the one the notification names "ANC:
        // On".
        app.getSharedPreferences("DeviceIdCached", 0).edit()
                .putString("BATTERY_LEVEL_CACHED_CONFIG" + device.getAddress(), "208,75,50")
                .putString("ANC_CACHED_CONFIG" + device.getAddress(), "1").commit();
        return device;
    }

    /** The system's ACL broadcast reaches the manifest's receiver, which starts the service. */
    private void connect(BluetoothDevice device) {
        // Only the broadcast is sent; the receiver declared in the manifest starts the service.
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_CONNECTED).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
    }

    private Notification deviceNotification(BluetoothDevice device) {
        // The per-device notification id is the String hash of the address, so lookups must use
        // the same address string.
        return shadowOf(notifications).getNotification(device.getAddress().hashCode());
    }

    private static String text(Notification n) {
        // String.valueOf turns a missing text into "null", so wait conditions can compare it
        // without throwing.
        return String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT));
    }

    @Test
    public void connectedEarbudsGetANotificationWithBatteryAndNoiseControlAction() throws Exception {
        Earbud buds = phone.buds();
        // The emulated earbuds start in noise mode 1, which the action shows as "ANC: On".
        buds.ancMode = 1;
        BluetoothDevice device = buds.device;
        phone.openAppWith(buds);

        // Notification 1001 and the device's notification must both exist before the battery text
        // built from the emulated earbuds is compared.
        phone.await(() -> shadowOf(notifications).getNotification(1001) != null && deviceNotification(device) != null
                && text(deviceNotification(device)).equals("Ⓛ 80% Ⓡ 75% Ⓒ 50%"));
        assertEquals("Redmi Buds 5 Pro", deviceNotification(device).extras.getCharSequence(Notification.EXTRA_TITLE).toString());

        // The service ends and a widget update starts it anew while the link is up: it fetches the
        // earbuds' noise mode, now known, and offers the next one.
        app.stopService(new Intent(app, EarbudsNotificationService.class));
        // Starts the service again with no extra data, as a widget update does.
        EarbudsNotificationService.Companion.start(app, null);
        phone.await(() -> deviceNotification(device).actions != null);
        assertEquals("ANC: On", deviceNotification(device).actions[0].title.toString());
        // Counts the frames with opcode 0x08 already received, so that only the frames sent by the
        // tap are checked below.
        long before = buds.received.stream().filter(f -> f.opCode == 0x08).count();

        // Sending the action's PendingIntent is what a tap on the action does.
        deviceNotification(device).actions[0].actionIntent.send();
        phone.await(() -> buds.ancMode == 2);
        List<Earbud.Frame> sent = buds.received.stream().filter(f -> f.opCode == 0x08).skip(before).collect(Collectors.toList());
        // The tap sends exactly one such frame, with this payload, and the earbuds then report
        // mode 2.
        assertEquals(1, sent.size());
        assertArrayEquals(new byte[] {2, 4, 2}, sent.get(0).data);
        // the action stays and now names the mode the earbuds are in
        phone.await(() -> deviceNotification(device).actions != null);
        assertEquals("ANC: Transparency", deviceNotification(device).actions[0].title.toString());

        buds.disconnect();
        // After the link drops, the notification stays and its text changes to "Disconnected".
        phone.await(() -> text(deviceNotification(device)).equals("Disconnected"));
    }

    @Test
    public void batteryTextLeavesOutUnknownParts() {
        // A case level of 255 is left out of the text, while left and right remain.
        assertEquals("🅛 80% Ⓡ 75%", EarbudsNotificationService.Companion.batteryStatusText(BatteryStatus.Companion.parse("208,75,255")));
        // With all three parts at 255 nothing is known, and parse returns null.
        assertNull(BatteryStatus.Companion.parse("255,255,255"));
        // A null status gives an empty text.
        assertEquals("", EarbudsNotificationService.Companion.batteryStatusText(null));
    }

    @Test
    public void noiseControlActionWithoutTheHeadsetServiceChangesNothing() throws Exception {
        // Built with earbuds() and a plain broadcast, so no emulated earbuds answer commands.
        BluetoothDevice device = earbuds();
        connect(device);
        // The action must exist before it is sent; its title comes from the cached noise mode.
        await(() -> shadowOf(notifications).getNotification(1001) != null
                && deviceNotification(device) != null && deviceNotification(device).actions != null);

        deviceNotification(device).actions[0].actionIntent.send();
        // Runs the main-looper work the tap scheduled, before the cache is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();

        // Without the headset service, the cached mode stays "1" and the action title still reads
        // "ANC: On".
        assertEquals("1", app.getSharedPreferences("DeviceIdCached", 0).getString("ANC_CACHED_CONFIG" + device.getAddress(), ""));
        assertEquals("ANC: On", deviceNotification(device).actions[0].title.toString());
    }

    @Test
    public void connectPopupIsShownWhenEnabledAndAllowed() throws Exception {
        // The popup needs both the preference and the overlay permission, and both are set before
        // the connect broadcast.
        AppUtils.putBooleanPref("key_show_earbuds_popup_dialog", true);
        ShadowSettings.setCanDrawOverlays(true);
        connect(earbuds());
        ShadowWindowManagerImpl windows = Shadow.extract(app.getSystemService(WindowManager.class));
        // The popup counts as shown when exactly one view has been added to the window manager.
        await(() -> windows.getViews().size() == 1);
    }

    private static List<String> texts(View view, List<String> into) {
        // Collects the text of each TextView in depth-first pre-order, so the order of views in
        // the layout sets the order of the list.
        if (view instanceof TextView) into.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), into);
        }
        return into;
    }

    @Test
    public void glanceWidgetShowsTheEarbudsChosenInItsSetup() throws Exception {
        // WorkManager is started on the host first, since the Glance widget's updates run through
        // it.
        Host.startWorkManager(app);
        BluetoothDevice device = earbuds();
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        AppWidgetProviderInfo info = new AppWidgetProviderInfo();
        // The provider info is built from the manifest's receiver entry, and the widget is bound
        // to id 9, the same id passed to the setup activity.
        info.provider = new ComponentName(app, EarbudsWidgetReceiver.class);
        info.providerInfo = app.getPackageManager().getReceiverInfo(info.provider, 0);
        widgets.addInstalledProvider(info);
        widgets.bindAppWidgetId(9, info.provider);
        EarbudsWidgetConfigActivity setup = Robolectric.buildActivity(EarbudsWidgetConfigActivity.class,
                new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 9)).setup().get();

        // What a tap on the device row runs, with the level it reads from the cache (mean of 80 and 75).
        BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE,
                (scope, done) -> setup.configureWidget(device.getAddress(), true, 0.775f, done));

        // A successful setup returns RESULT_OK and starts a service.
        assertEquals(Activity.RESULT_OK, shadowOf(setup).getResultCode());
        assertNotNull(shadowOf(app).getNextStartedService());
        // A level of 0.775 shows as 78%, with the half rounded up; the widget content is rendered
        // asynchronously, so the test waits for it.
        await(() -> widgets.getViewFor(9) != null && texts(widgets.getViewFor(9), new ArrayList<>()).contains("Battery 78%"));
        // The final layout holds exactly two texts: the device name, then the battery line.
        assertEquals(List.of("Redmi Buds 5 Pro", "Battery 78%"), texts(widgets.getViewFor(9), new ArrayList<>()));
    }
}
