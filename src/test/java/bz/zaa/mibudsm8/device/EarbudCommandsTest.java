package bz.zaa.mibudsm8.device;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.FrameLayout;
import app.headset.HeadsetBinder;
import bz.zaa.mibudsm8.R;
import bz.zaa.mibudsm8.ui.activities.MiuiHeadsetActivity;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import standin.Earbud;

/** Commands over the earbuds' link: the status notification's noise buttons, find and hot word. */
@RunWith(RobolectricTestRunner.class)
public class EarbudCommandsTest {
    @Rule public final Phone phone = new Phone();

    /** The expanded status notification, drawn. */
    private View statusNotification(Earbud buds) {
        // The remote views are applied into a fresh FrameLayout, so the expanded layout exists as
        // real views whose buttons can be found and clicked.
        return phone.statusNotification(buds).bigContentView.apply(phone.app, new FrameLayout(phone.app));
    }

    @Test
    public void notificationNoiseButtonsComeWithTheLinkAndSwitchTheEarbuds() throws Exception {
        MiuiHeadsetActivity activity = phone.openApp();
        Earbud buds = phone.buds();
        buds.acceptsLink = false;
        buds.connect().reportSettings().reportBattery();
        // While the earbuds refuse the link, the notification has no noise buttons, even though
        // they are connected and have sent their reports.
        assertNull(statusNotification(buds).findViewById(R.id.notification_anc_transparent));

        buds.acceptsLink = true;
        // Once the earbuds accept, the status button on the main page makes the app try the link
        // again.
        activity.findViewById(R.id.btn_printer_status).performClick();
        phone.awaitLink(buds);
        View transparency = statusNotification(buds).findViewById(R.id.notification_anc_transparent);
        assertNotNull(transparency);
        transparency.performClick();
        phone.await(() -> buds.ancMode == 2);
    }

    @Test
    public void findRingsTheEarbudsAndTheirStateComesBack() throws Exception {
        MiuiHeadsetActivity activity = phone.openApp();
        Earbud buds = phone.buds();
        buds.connect().reportSettings().reportBattery();
        phone.awaitLink(buds);

        // binder 108: the left bud rings ("0101")
        ((HeadsetBinder) activity.service).handleCommand(108, buds.device, "101");
        // The find command must leave two ones in the earbuds' config entry 9 before the log line
        // is checked.
        phone.await(() -> buds.config.containsKey(9));
        assertArrayEquals(new byte[] {1, 1}, buds.config.get(9));
        // their find state comes back to the page's callback handler as field 10
        phone.await(() -> ShadowLog.getLogsForTag("M8MiHeadsetFragment").stream().anyMatch(l -> l.msg.equals("refreshStatus: ,,,,,,,,,,0101,,,,,")));
    }

    @Test
    public void hotWordSwitchReachesTheEarbuds() throws Exception {
        MiuiHeadsetActivity activity = phone.openApp();
        Earbud buds = phone.buds();
        buds.connect().reportSettings().reportBattery();
        phone.awaitLink(buds);

        ((HeadsetBinder) activity.service).handleCommand(132, buds.device, "08|HOT_WORD|1");
        phone.await(() -> buds.hotWord == 1);
        // Unlike the frame filter in the device-page tests, this check matches 0x08 frames of any
        // type.
        assertTrue(buds.received.stream().anyMatch(f -> f.opCode == 0x08 && java.util.Arrays.equals(f.data, new byte[] {2, 2, 1})));
    }
}
