package bz.zaa.mibudsm8;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.bluetooth.BluetoothAdapter;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import app.util2.AppUtils;
import headset.database.BaseHeadsetPage;
import headset.database.DeviceRegistry;
import java.io.File;
import java.time.Duration;
import java.util.List;
import java.util.stream.Collectors;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import standin.Earbud;
import standin.LocalWebServer;

/**
 * "Start the app" under Robolectric without the unit-test suite: boots the Application from the
 * manifest, resolves the LAUNCHER activity like a home screen would, starts it and writes a PNG.
 * Not matched by surefire's default includes (*Test, Test*, *Tests, *TestCase); run it with
 *   mvn -q test -Dtest=LaunchApp [-Dlaunch.out=target/launch.png] [-Dlaunch.earbuds=01011607]
 * With launch.earbuds (a catalog model id), stand-in earbuds of that model are paired and connected
 * first, on a phone whose user accepted the agreement, granted the permissions and has a network.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
public class LaunchApp {
    @Test
    public void launch() throws Exception {
        // The host's part of bindService: Robolectric creates the app's own service and hands
        // its binder to the app's connection, as Android does for a service of the same process.
        System.setProperty("robolectric.bindRealServices", "true");
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("LaunchApp: application " + app.getClass().getName());
        // the app's web addresses (App Center, the device-info upload, the firmware check and report) lead to the local web stand-in
        LocalWebServer web = new LocalWebServer("YOUR_APP_ID", "YOUR_SIGN_KEY");
        Host.pointWebAt(web);
        String model = System.getProperty("launch.earbuds");
        Earbud buds = model == null || model.isEmpty() ? null : pairEarbuds(app, model);
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(main, 0);
        if (found.isEmpty()) throw new AssertionError("no LAUNCHER activity in the manifest");
        String name = found.get(0).activityInfo.name;
        System.out.println("LaunchApp: launcher activity " + name);
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(name);
        main.setClassName(app, name).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Activity activity = Robolectric.buildActivity(cls, main).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        if (buds != null) {
            // the buds' reports as they send them on the hands-free link, then the command link opens
            buds.reportSettings().reportBattery();
            for (int i = 0; i < 100 && !buds.authenticated; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(20);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            System.out.println("LaunchApp: earbuds " + buds.name + (buds.authenticated ? ", command link open" : ", no command link"));
        }
        File png = Screenshots.write(activity, new File(System.getProperty("launch.out", "target/launch.png")));
        System.out.println("LaunchApp: screenshot " + png.getAbsolutePath() + " (" + png.length() + " bytes)");
        System.out.println("LaunchApp: the web stand-in took " + web.received.stream().map(r -> r.method + " " + r.path).collect(Collectors.toList()));
        web.close();
    }

    /** The phone ready for its user, and stand-in earbuds of a catalog model paired and connected. */
    private static Earbud pairEarbuds(Application app, String modelId) {
        shadowOf(app).grantPermissions(AppUtils.bluetoothPermissions);
        AppUtils.putBooleanPref("is_user_agree", true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        ConnectivityManager network = app.getSystemService(ConnectivityManager.class);
        NetworkCapabilities internet = ShadowNetworkCapabilities.newInstance();
        shadowOf(internet).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(network).setNetworkCapabilities(network.getActiveNetwork(), internet);
        DeviceRegistry.getInstance();
        BaseHeadsetPage entry = DeviceRegistry.findById(modelId);
        if (entry == null) throw new AssertionError("no catalog model " + modelId);
        // the feature bits the model's catalog entry lists, lowest bit first in each byte
        int[] bits = new int[3];
        for (int i = 0; i < 24; i++) {
            bits[i / 8] |= entry.feature.charAt(i) == '1' ? 1 << (i % 8) : 0;
        }
        // bit 16 says that the buds are updating their firmware: they report it only during an update
        bits[2] &= ~1;
        // the buds report the id without the catalog's "-n" variant suffix (the app tells variants by vid, pid, colour)
        return Earbud.pair("AA:BB:CC:DD:EE:01", entry.name, entry.modelId.replaceFirst("-.*", ""), entry.vid, entry.pid, entry.colorType)
                .features(bits[0], bits[1], bits[2]).connect();
    }
}
