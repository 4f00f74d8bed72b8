/*
 * Checks the restart service. The system's process list holds one entry under the app's package
 * name. Starting the service must then open the main screen as a new task and kill both that
 * listed process and the test's own pid. The screen and the own-pid kill are awaited rather than
 * asserted at once.
 */
package bz.zaa.mibudsm8.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Intent;
import android.os.Process;
import bz.zaa.mibudsm8.Host;
import bz.zaa.mibudsm8.ui.activities.MiuiHeadsetActivity;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;

/** Restarting the app. */
@RunWith(RobolectricTestRunner.class)
public class RestartTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void restartEndsTheAppsProcessAndOpensTheMainScreenInANewTask() throws Exception {
        // The system lists the app's own process, named after its package.
        ActivityManager.RunningAppProcessInfo own = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), 4321, null);
        shadowOf(app.getSystemService(ActivityManager.class)).setProcesses(List.of(own));

        Robolectric.buildService(RestartService.class, new Intent(app, RestartService.class)).create().startCommand(0, 1);

        Intent[] started = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so the first one found is kept in
        // started[0] and the lambda stops calling it; another call would lose that intent.
        Host.await(() -> started[0] != null || (started[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(MiuiHeadsetActivity.class.getName(), started[0].getComponent().getClassName());
        assertTrue((started[0].getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        // 4321 is the pid given to the listed process above, so the service killed the process the
        // list named.
        assertTrue(ShadowProcess.wasKilled(4321));
        Host.await(() -> ShadowProcess.wasKilled(Process.myPid()));
    }
}
