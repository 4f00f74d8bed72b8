package bz.zaa.mibudsm8;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import java.io.File;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * "Start the app" under Robolectric without the unit-test suite: boots the Application from the
 * manifest, resolves the LAUNCHER activity like a home screen would, starts it and writes a PNG.
 * Not matched by surefire's default includes (*Test, Test*, *Tests, *TestCase); run it with
 *   mvn -q test -Dtest=LaunchApp [-Dlaunch.out=target/launch.png]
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
        File png = Screenshots.write(activity, new File(System.getProperty("launch.out", "target/launch.png")));
        System.out.println("LaunchApp: screenshot " + png.getAbsolutePath() + " (" + png.length() + " bytes)");
    }
}
