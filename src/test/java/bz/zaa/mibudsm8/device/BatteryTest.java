/*
 * Drives the app through the Phone rule and the earbud it hands out, then checks three places
 * where the battery shows. The main page must show the model and per-bud levels, the status
 * notification must carry the levels and react to the noise-mode broadcast, and the connect popup
 * must appear once per connection. The cache key "BATTERY_LEVEL_CACHED_CONFIG" plus the address
 * holds the levels as "left,right,case", which several tests read to confirm what was stored.
 */
package bz.zaa.mibudsm8.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import app.battery.ConnectPopup;
import app.headset.HeadsetNotifications;
import app.headset3.HeadsetFragment;
import app.util2.AppUtils;
import bz.zaa.mibudsm8.R;
import bz.zaa.mibudsm8.ui.activities.MiuiHeadsetActivity;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import standin.Earbud;

/** The main page with earbuds and its battery, the status notification and the connect popup. */
@RunWith(RobolectricTestRunner.class)
public class BatteryTest {
    /**
     * A new Phone for each test, so no app state carries over between tests.
     */
    @Rule public final Phone phone = new Phone();

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void mainPageShowsTheConnectedEarbudsWithTheirBattery() {
        MiuiHeadsetActivity activity = phone.openApp();
        Earbud buds = phone.buds();
        // reportBattery sends 80, 75 and 50, which the assertions below expect in the cache and on
        // the page.
        buds.connect().reportSettings().reportBattery();
        // Lets the queued main-thread work run before the page is inspected.
        phone.settle();

        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fl_content) instanceof HeadsetFragment);
        assertEquals(View.GONE, activity.findViewById(R.id.rl).getVisibility());
        assertEquals("Redmi Buds 5 Pro", activity.getSupportActionBar().getTitle());
        assertEquals("80,75,50", phone.cache().getString("BATTERY_LEVEL_CACHED_CONFIG" + Phone.ADDRESS, ""));
        assertEquals("80%", text(activity.getWindow().getDecorView(), R.id.left_battery_percentage));
        assertEquals("75%", text(activity.getWindow().getDecorView(), R.id.right_battery_percentage));
        assertEquals("50%", text(activity.getWindow().getDecorView(), R.id.box_battery_percentage));

        buds.putInCase(Earbud.Bud.LEFT);
        phone.settle();
        ImageView leftIcon = activity.findViewById(R.id.left_battery);
        // With the left bud in its case at 80%, its icon is expected to come from the 70 charging
        // drawable.
        assertEquals(R.drawable.ic_battery_70_charging, shadowOf(leftIcon.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void statusNotificationShowsTheLevelsAndTakesTheNoiseModeClick() {
        phone.openApp();
        Earbud buds = phone.buds();
        buds.connect().reportSettings().reportBattery();

        Notification status = phone.statusNotification(buds);
        NotificationManager manager = (NotificationManager) phone.app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals("M8BTHeadsetStatus", status.getChannelId());
        // The title joins the name and the three levels with bullets. There is a double space
        // after the first bullet.
        assertEquals("Redmi Buds 5 Pro •  L: 80% • R: 75% • Case: 50%", status.extras.getCharSequence(Notification.EXTRA_TITLE).toString());

        // the noise-mode buttons (notification and main page) send this broadcast; the receiver
        // keeps the mode and has the notification posted again
        manager.cancel(102938);
        HeadsetNotifications.sendNoiseReductionBroadcast(2, buds.device, phone.app);
        phone.settle();
        // Mode 2 is stored as the string "2" under the noise-control key for the address.
        assertEquals("2", phone.cache().getString("ANC_CACHED_CONFIG" + Phone.ADDRESS, ""));
        assertNotNull(shadowOf(manager).getNotification(102938));

        // gone with the earbuds, together with the levels kept for them
        buds.disconnect();
        assertNull(shadowOf(manager).getNotification(102938));
        assertFalse(phone.cache().contains("BATTERY_LEVEL_CACHED_CONFIG" + Phone.ADDRESS));
    }

    @Test
    public void statusNotificationShowsTheChargingLevelsAsPercentages() {
        phone.openApp();
        Earbud buds = phone.buds();
        // The left bud in its case and a charging case must not change the numbers: the title
        // still reads 40, 90 and 20 as plain percentages.
        buds.connect().reportSettings().setBattery(40, 90, 20);
        buds.putInCase(Earbud.Bud.LEFT).chargeCase(true);

        Notification status = phone.statusNotification(buds);
        assertEquals("Redmi Buds 5 Pro •  L: 40% • R: 90% • Case: 20%", status.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
    }

    @Test
    public void noStatusNotificationWithoutBatteryOrWhenSwitchedOff() {
        phone.openApp();
        Earbud buds = phone.buds();
        buds.connect().reportSettings();
        // Connected with settings but no battery report yet, so there is no notification.
        assertNull(phone.statusNotification(buds));

        // With this setting off, even a battery report posts nothing.
        AppUtils.putBooleanPref("key_show_earbuds_notification", false);
        buds.reportBattery();
        assertNull(phone.statusNotification(buds));
    }

    @Test
    public void connectPopupShowsTheLevelsOncePerConnectionWhenEnabled() {
        // The popup here comes from the started service, and it needs both its setting and the
        // overlay permission.
        phone.startService();
        AppUtils.putBooleanPref("key_show_earbuds_popup_dialog", true);
        ShadowSettings.setCanDrawOverlays(true);
        Earbud buds = phone.buds();
        buds.connect().reportSettings().reportBattery();

        Dialog popup = ShadowDialog.getLatestDialog();
        assertTrue(popup.isShowing());
        assertEquals("80%", text(popup.getWindow().getDecorView(), R.id.tvLeftBattery));
        assertEquals("50%", text(popup.getWindow().getDecorView(), R.id.tvCaseBattery));

        // After dismissal, another report in the same connection must not open a new dialog: the
        // latest dialog stays the same one, now hidden.
        popup.dismiss();
        buds.reportBattery();
        assertSame(popup, ShadowDialog.getLatestDialog());
        assertFalse(popup.isShowing());

        // A new connection shows the popup again.
        buds.disconnect().connect().reportBattery();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void popupKeepsTheChargingCasePercentageWhenTheCaseTurnsUnknown() {
        phone.startService();
        AppUtils.putBooleanPref("key_show_earbuds_popup_dialog", true);
        ShadowSettings.setCanDrawOverlays(true);
        Earbud buds = phone.buds();
        buds.connect().reportSettings().setBattery(80, 75, 20);
        // The case goes from 20 to charging with an unknown level, and the popup has to keep
        // showing 20%.
        buds.chargeCase(true).setBattery(80, 75, -1);

        assertEquals("20%", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.tvCaseBattery));
    }

    @Test
    public void popupReadsBitSevenAsChargingAnd255AsUnknown() {
        ConnectPopup popup = new ConnectPopup(phone.app);
        // 193 is 128 + 65: bit 7 marks charging and the rest gives 65%. 50 has no flag and shows
        // as 50%, and 255 shows as "-".
        popup.refreshStatus(193, 50, 255);
        assertEquals("65%", text(popup.rootView, R.id.tvLeftBattery));
        assertEquals("50%", text(popup.rootView, R.id.tvRightBattery));
        assertEquals("-", text(popup.rootView, R.id.tvCaseBattery));
    }
}
