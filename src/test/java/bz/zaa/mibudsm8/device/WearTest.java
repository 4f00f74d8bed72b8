/*
 * Tests of the headset service's wear tracking and its left-behind notification, run without any
 * screen. The Phone rule starts the service directly and simulated earbuds change their in-ear and
 * in-case state. Command 102 on the service's binder returns the current wear state as a string.
 * Phone.passTime advances the main looper's clock so the alert timer can fire. Tracking depends on
 * the global setting written by enableEarbudFeatures.
 */
package bz.zaa.mibudsm8.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import app.headset.HeadsetBinder;
import java.time.Duration;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import standin.Earbud;
import standin.Earbud.Bud;

/** Which buds are worn, for callers, and the left-behind alert. */
@RunWith(RobolectricTestRunner.class)
public class WearTest {
    /**
     * Each test gets a fresh process, with Bluetooth on and the local web server.
     */
    @Rule public final Phone phone = new Phone();

    private NotificationManager notifications() {
        return (NotificationManager) phone.app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Looks the alert up by tag and id; null means no such notification is posted.
     */
    private Notification leftBehindAlert() {
        return shadowOf(notifications()).getNotification("miHeadsetAntiLost", 10018);
    }

    @Test
    public void binderReportsWhichBudsAreWorn() {
        phone.enableEarbudFeatures();
        // startService creates the service through Robolectric and settles both loopers before the
        // binder is used.
        HeadsetBinder binder = phone.startService().binder;
        Earbud buds = phone.buds();
        buds.connect().reportSettings();
        buds.takeOut(Bud.RIGHT);
        // With the right bud out the answer is "2", with both worn "1", with the left out "3", and
        // with the left out and the right in its case "0".
        assertEquals("2", binder.handleCommand(102, buds.device, ""));
        buds.wear(Bud.RIGHT);
        assertEquals("1", binder.handleCommand(102, buds.device, ""));
        buds.takeOut(Bud.LEFT);
        assertEquals("3", binder.handleCommand(102, buds.device, ""));
        buds.putInCase(Bud.RIGHT);
        assertEquals("0", binder.handleCommand(102, buds.device, ""));
    }

    @Test
    public void withoutTheSystemFeatureSwitchWearIsNotTracked() {
        HeadsetBinder binder = phone.startService().binder;
        Earbud buds = phone.buds();
        buds.connect().reportSettings().takeOut(Bud.RIGHT);
        // Without the global feature setting the answer stays "0", even though the right bud is
        // out.
        assertEquals("0", binder.handleCommand(102, buds.device, ""));
    }

    @Test
    public void budsLeftOutOfEarAndCaseRaiseTheAlertAfterThreeMinutes() {
        phone.enableEarbudFeatures();
        HeadsetBinder binder = phone.startService().binder;
        Earbud buds = phone.buds();
        buds.connect().reportSettings();
        // Every alert test sends command 100 with "1" before taking the buds out.
        binder.handleCommand(100, buds.device, "1");

        buds.takeOut(Bud.LEFT).takeOut(Bud.RIGHT);
        phone.passTime(Duration.ofSeconds(170));
        assertNull(leftBehindAlert());
        // At 170 s there is no alert; by 181 s there is one, which brackets a timeout of about
        // three minutes.
        phone.passTime(Duration.ofSeconds(11));
        assertEquals("BTHeadsetLostNotify", leftBehindAlert().getChannelId());

        // dismissed by the user: quiet for half an hour
        phone.app.sendBroadcast(new Intent("mibudsm8.bluetooth.headset.cancel.antilost").putExtra("android.bluetooth.device.extra.DEVICE", buds.device));
        // The test removes the notification itself, so the later null check passes only if no new
        // alert is posted.
        notifications().cancel("miHeadsetAntiLost", 10018);
        buds.wear(Bud.LEFT).wear(Bud.RIGHT).takeOut(Bud.LEFT).takeOut(Bud.RIGHT);
        // Wearing and then taking out again restarts the out-of-ear state; 181 s passes the
        // timeout, so only the dismissal's quiet period can keep the alert away.
        phone.passTime(Duration.ofSeconds(181));
        assertNull(leftBehindAlert());
    }

    @Test
    public void budsPutBackBeforeTheTimeoutRaiseNoAlert() {
        phone.enableEarbudFeatures();
        HeadsetBinder binder = phone.startService().binder;
        Earbud buds = phone.buds();
        buds.connect().reportSettings();
        binder.handleCommand(100, buds.device, "1");

        buds.takeOut(Bud.LEFT).takeOut(Bud.RIGHT);
        phone.passTime(Duration.ofSeconds(60));
        buds.putInCase(Bud.LEFT).putInCase(Bud.RIGHT);
        // 200 s after returning both to the case goes well past the timeout.
        phone.passTime(Duration.ofSeconds(200));
        assertNull(leftBehindAlert());
    }

    @Test
    public void disconnectingWhileOutRaisesTheAlertAtOnce() {
        phone.enableEarbudFeatures();
        HeadsetBinder binder = phone.startService().binder;
        Earbud buds = phone.buds();
        buds.connect().reportSettings();
        binder.handleCommand(100, buds.device, "1");

        buds.takeOut(Bud.LEFT).takeOut(Bud.RIGHT);
        // Settles first so the take-out reports are handled before the link drops.
        phone.settle();
        buds.disconnect();
        // No time is passed, so the alert must be posted by the disconnect itself.
        assertNotNull(leftBehindAlert());
    }
}
