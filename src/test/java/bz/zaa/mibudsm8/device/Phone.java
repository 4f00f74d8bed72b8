package bz.zaa.mibudsm8.device;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import app.ble.callback.BluetoothEngineImpl;
import app.headset.mma.MmaRegisterManager;
import app.util2.AppUtils;
import bz.zaa.mibudsm8.Host;
import bz.zaa.mibudsm8.ui.activities.MiuiHeadsetActivity;
import com.android.bluetooth.ble.app.headset.BluetoothHeadsetService;
import java.time.Duration;
import java.util.concurrent.Callable;
import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import standin.Earbud;
import standin.LocalWebServer;

/**
 * The phone around the app: Bluetooth on, the app's permissions granted and its agreement accepted,
 * and Robolectric doing the host's part of bindService (it creates the app's own service and hands
 * the connection its binder). Stand-in earbuds of a catalog model pair with it. The app's web
 * addresses (App Center's log URL, the device-info upload, the firmware check) point at the local
 * web stand-in.
 */
public final class Phone extends ExternalResource {
    static final String ADDRESS = "AA:BB:CC:DD:EE:01";
    final Application app = RuntimeEnvironment.getApplication();
    LocalWebServer web;

    @Override
    protected void before() throws Exception {
        Host.freshProcess();
        shadowOf(app).grantPermissions(AppUtils.bluetoothPermissions);
        AppUtils.putBooleanPref("is_user_agree", true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        System.setProperty("robolectric.bindRealServices", "true");
        web = new LocalWebServer("YOUR_APP_ID", "YOUR_SIGN_KEY");
        Host.pointWebAt(web);
    }

    @Override
    protected void after() {
        System.clearProperty("robolectric.bindRealServices");
        web.close();
    }

    /** Earbuds that report feature bits 7F 0F 00 (the model needs nothing more for these jobs). */
    public Earbud buds() {
        return Earbud.pair(ADDRESS, "Redmi Buds 5 Pro", "01011607", 0x2717, 0x506C, 10).features(0x7F, 0x0F, 0x00);
    }

    /** Xiaomi Buds 4 (a Hera page model) that report feature bits 7F 0F 00. */
    Earbud buds4() {
        return Earbud.pair(ADDRESS, "Xiaomi Buds 4", "01011204", 0x2717, 0x5044, 1).features(0x7F, 0x0F, 0x00);
    }

    /** Earbuds connected before the app opens (the everyday order), then their reports and command link. */
    public MiuiHeadsetActivity openAppWith(Earbud buds) throws Exception {
        buds.connect();
        MiuiHeadsetActivity activity = openApp();
        buds.reportSettings().reportBattery();
        awaitLink(buds);
        return activity;
    }

    /** The vendor system's switch for the earbuds' in-ear and left-behind features. */
    void enableEarbudFeatures() {
        Settings.Global.putString(app.getContentResolver(), "mi_tws01_hs_feature_enable", "true");
    }

    /** The phone has a network with internet access. */
    void connectToInternet() {
        ConnectivityManager network = app.getSystemService(ConnectivityManager.class);
        NetworkCapabilities internet = ShadowNetworkCapabilities.newInstance();
        shadowOf(internet).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(network).setNetworkCapabilities(network.getActiveNetwork(), internet);
    }

    MiuiHeadsetActivity openApp() {
        MiuiHeadsetActivity activity = Robolectric.buildActivity(MiuiHeadsetActivity.class).setup().get();
        settle();
        return activity;
    }

    /** The service as Android starts it when the app asks (for the cases without a screen). */
    BluetoothHeadsetService startService() {
        BluetoothHeadsetService service = Robolectric.buildService(BluetoothHeadsetService.class).create().get();
        settle();
        return service;
    }

    /** Runs what is due on the main thread (with its short UI delays) and the service's thread. */
    public void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        BluetoothHeadsetService service = BluetoothHeadsetService.instance;
        if (service != null && service.handlerThread != null && service.handlerThread.isAlive()) {
            shadowOf(service.handlerThread.getLooper()).idle();
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    void passTime(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
        settle();
    }

    /** The app's MMA engine, its side of the earbuds' command link. */
    BluetoothEngineImpl engine() {
        return (BluetoothEngineImpl) MmaRegisterManager.getDefault().mmaService;
    }

    /** Lets the app and the earbuds work until done (up to 10 s). */
    public void await(Callable<Boolean> done) throws Exception {
        Host.await(done);
        settle();
    }

    /** Waits until the earbuds' command link is open: the handshake passed and the engine holds them. */
    void awaitLink(Earbud buds) throws Exception {
        await(() -> buds.authenticated && !engine().getConnectedDevices().isEmpty());
    }

    /** The status notification once the app is asked for it, as the more-settings page asks (null: none). */
    Notification statusNotification(Earbud buds) {
        Bundle data = new Bundle();
        data.putParcelable("Device", buds.device);
        app.sendBroadcast(new Intent("mibudsm8.bluetooth.headset.notification").putExtra("btData", data).putExtra("disconnect", "0"));
        settle();
        return shadowOf(app.getSystemService(NotificationManager.class)).getNotification(102938);
    }

    SharedPreferences cache() {
        return app.getSharedPreferences("DeviceIdCached", 0);
    }
}
