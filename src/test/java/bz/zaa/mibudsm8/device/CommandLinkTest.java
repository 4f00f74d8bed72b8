package bz.zaa.mibudsm8.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import bluetooth.BluetoothDeviceExt;
import bz.zaa.mibudsm8.R;
import bz.zaa.mibudsm8.ui.activities.MiuiHeadsetActivity;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import standin.Earbud;

/** The earbuds' command link: its handshake, connect, pair and forget, and the main page and App Center on the link. */
@RunWith(RobolectricTestRunner.class)
public class CommandLinkTest {
    @Rule public final Phone phone = new Phone();

    private static String text(MiuiHeadsetActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void linkOpensWithTheHandshakeAndBringsTheBattery() throws Exception {
        MiuiHeadsetActivity activity = phone.openApp();
        Earbud buds = phone.buds();
        // no battery report on the hands-free link: the levels come over the command link
        buds.connect().reportSettings();
        phone.awaitLink(buds);

        // the app's challenge, its answer to the buds' challenge, its reply to their result
        assertEquals(Arrays.asList("cmd 80", "reply 80", "reply 81"), buds.received.stream().filter(f -> f.opCode == 0x50 || f.opCode == 0x51)
                .map(f -> (f.type == 1 ? "cmd " : "reply ") + f.opCode).collect(Collectors.toList()));
        assertEquals(Phone.ADDRESS, ((BluetoothDeviceExt) phone.engine().getConnectedDevices().get(0)).getAddress());
        phone.await(() -> "75%".equals(text(activity, R.id.right_battery_percentage)));
        assertEquals("80,75,50", phone.cache().getString("BATTERY_LEVEL_CACHED_CONFIG" + Phone.ADDRESS, ""));
        // The page says neither that the buds are not connected nor offers to connect them
        assertEquals(View.GONE, activity.findViewById(R.id.connection_alert).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.btn_printer_status).getVisibility());

        // the buds' own battery notice
        buds.leftBattery = 30;
        assertTrue(buds.notifyBattery());
        phone.await(() -> "30%".equals(text(activity, R.id.left_battery_percentage)));
        assertEquals("30,75,50", phone.cache().getString("BATTERY_LEVEL_CACHED_CONFIG" + Phone.ADDRESS, ""));
    }

    @Test
    public void openedLinkIsTrackedWithTheEarbudsDetails() throws Exception {
        phone.openApp();
        Earbud buds = phone.buds();
        buds.connect().reportSettings().reportBattery();
        phone.awaitLink(buds);

        // App Center, its log URL set to the local stand-in, posts the event in a batch (its
        // analytics batches go out every 6 s)
        phone.passTime(Duration.ofSeconds(6));
        phone.await(() -> event(phone.web.appCenterLogs(), "Device - 2717:506c") != null);
        Map<String, String> details = event(phone.web.appCenterLogs(), "Device - 2717:506c");
        assertEquals("Redmi Buds 5 Pro", details.get("name"));
        assertEquals("1.2.0.3", details.get("versionName"));
        assertEquals("10007", details.get("vendorID"));
        assertEquals("20588", details.get("productID"));
    }

    /** The properties of the first App Center event of that name among the logs (null: none). */
    private static Map<String, String> event(List<JSONObject> logs, String name) throws Exception {
        for (JSONObject log : logs) {
            if ("event".equals(log.optString("type")) && name.equals(log.optString("name"))) {
                Map<String, String> properties = new HashMap<>();
                JSONArray typed = log.getJSONArray("typedProperties");
                for (int i = 0; i < typed.length(); i++) {
                    properties.put(typed.getJSONObject(i).getString("name"), typed.getJSONObject(i).getString("value"));
                }
                return properties;
            }
        }
        return null;
    }

    @Test
    public void earbudsThatAnswerWithAnotherKeyAreRefused() throws Exception {
        MiuiHeadsetActivity activity = phone.openApp();
        Earbud buds = phone.buds();
        buds.linkKey = "another key".getBytes(StandardCharsets.US_ASCII);
        buds.connect().reportSettings().reportBattery();
        phone.await(() -> buds.received.size() >= 1);
        phone.passTime(Duration.ofSeconds(3));

        assertFalse(buds.authenticated);
        assertEquals(Arrays.asList(0x50), buds.receivedOpCodes());
        assertTrue(phone.engine().getConnectedDevices().isEmpty());
        assertEquals("Tap to connect the earbuds", text(activity, R.id.btn_printer_status));
    }

    @Test
    public void statusButtonPairsThenReconnectsAndTheDeviceRowForgetsTheEarbuds() throws Exception {
        MiuiHeadsetActivity activity = phone.openApp();
        Earbud buds = phone.buds();
        buds.acceptsLink = false;
        buds.connect().reportSettings().reportBattery();
        View status = activity.findViewById(R.id.btn_printer_status);
        phone.await(() -> status.getVisibility() == View.VISIBLE);

        // the bond is gone: a tap pairs the buds again
        shadowOf(buds.device).setBondState(BluetoothDevice.BOND_NONE);
        status.performClick();
        assertEquals(BluetoothDevice.BOND_BONDED, buds.device.getBondState());
        // bonded: a tap opens the command link, which the buds now take
        buds.acceptsLink = true;
        status.performClick();
        phone.awaitLink(buds);
        phone.await(() -> status.getVisibility() == View.INVISIBLE);

        activity.findViewById(R.id.device_settings).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        phone.settle();
        assertEquals(BluetoothDevice.BOND_NONE, buds.device.getBondState());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rl).getVisibility());
    }
}
