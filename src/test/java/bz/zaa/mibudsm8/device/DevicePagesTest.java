package bz.zaa.mibudsm8.device;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.provider.Settings;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceGroupAdapter;
import androidx.recyclerview.widget.RecyclerView;
import app.headset2.HeadsetKeyConfigFragment;
import app.headset3.HeadsetMoreSettingsFragment;
import app.util2.AppUtils;
import bz.zaa.lib.preference.DropDownPreferenceExt;
import bz.zaa.lib.preference.DropDownPreferenceWrap;
import bz.zaa.mibudsm8.R;
import bz.zaa.mibudsm8.ui.activities.MiuiHeadsetActivity;
import java.util.List;
import java.util.stream.Collectors;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import standin.Earbud;

/** The device pages opened from the main page's rows: press keys and more settings. */
@RunWith(RobolectricTestRunner.class)
public class DevicePagesTest {
    /**
     * The JUnit rule gives every test its own Phone, and the helpers and tests share it for
     * settling, waiting and the settings cache.
     */
    @Rule public final Phone phone = new Phone();

    /** The row of a preference on a page, scrolled into view. */
    private View row(PreferenceFragmentCompat page, String key) {
        RecyclerView list = page.getListView();
        // The adapter position is found through the preference object, so the key must exist on
        // that page, and the list's adapter must be a PreferenceGroupAdapter.
        int position = ((PreferenceGroupAdapter) list.getAdapter()).getPreferenceAdapterPosition(page.findPreference(key));
        // Scrolling and settling come before the lookup because RecyclerView holds view holders
        // only for rows it has laid out. For a row off screen the lookup would give null, and
        // reading itemView would then throw.
        list.scrollToPosition(position);
        phone.settle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Taps a row, then picks an entry in the dropdown it opens. */
    private void choose(PreferenceFragmentCompat page, String key, Spinner spinner, int entry) {
        // The click opens the row's dropdown, and the entry is then set on the spinner directly.
        // The phone is settled before returning, so the caller's waits and assertions see the page
        // after the selection.
        row(page, key).performClick();
        spinner.setSelection(entry);
        phone.settle();
    }

    /** The entry a dropdown's list shows checked. */
    private static String checkedEntry(ArrayAdapter<?> adapter, Spinner spinner) {
        // Each dropdown view is built fresh, with no view to reuse, and the first one shown
        // checked is returned. If no entry is checked the result is null, which fails any
        // assertEquals against an entry name.
        for (int i = 0; i < adapter.getCount(); i++) {
            CheckedTextView item = (CheckedTextView) adapter.getDropDownView(i, null, spinner);
            if (item.isChecked()) {
                return item.getText().toString();
            }
        }
        return null;
    }

    /**
     * Returns the entry a press dropdown shows checked. The row lookup's result is dropped: the
     * call is made only so the row is scrolled into view and settled before the preference's
     * adapter and spinner fields are read.
     */
    private String keyShown(PreferenceFragmentCompat page, String key) {
        DropDownPreferenceWrap press = page.findPreference(key);
        row(page, key);
        return checkedEntry(press.adapter, press.spinner);
    }

    /** Whether a switch row shows its checked mark. */
    private boolean shownOn(PreferenceFragmentCompat page, String key) {
        // Only the resource the drawable was created from is compared, so a mark made from any
        // drawable other than ic_checkbox_on counts as off.
        ImageView mark = row(page, key).findViewById(R.id.wrap_checkbox_icon);
        return shadowOf(mark.getDrawable()).getCreatedFromResId() == R.drawable.ic_checkbox_on;
    }

    /** The data of the commands with this opcode the earbuds received, in hex. */
    private static List<String> sent(Earbud buds, int opCode) {
        // Only frames whose type field is 1 are kept, so another kind of frame with the same
        // opcode is not counted. The list keeps the order in which the earbuds received the
        // frames, and duplicates stay.
        return buds.received.stream().filter(f -> f.type == 1 && f.opCode == opCode).map(f -> hex(f.data)).collect(Collectors.toList());
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // The mask turns the signed byte into an int from 0 to 255 before formatting, so the
            // byte -1 prints as FF and 5 prints as 05, two digits per byte.
            sb.append(String.format("%02X", b & 0xff));
        }
        return sb.toString();
    }

    @Test
    public void j8KeyPageShowsTheEarbudsKeysAndSendsANewChoice() throws Exception {
        Earbud buds = phone.buds();
        // single press play/pause, double next, triple previous, long press noise control (left) and voice assistant (right)
        buds.config.put(Earbud.KEY_MAP, new byte[] {4, 2, 2, 1, 3, 3, 2, 4, 4, 3, 6, 0});
        // once the link of the earbuds connected before the app opened is up, the app reads their
        // settings (0xF3) and keeps their key map
        MiuiHeadsetActivity activity = phone.openAppWith(buds);
        // The wait on the cached key map comes before the settings reads are counted, so the
        // single 0xF3 read the next assertion expects has already been sent.
        phone.await(() -> !phone.cache().getString("pressKeyConfig" + Phone.ADDRESS, "").isEmpty());
        assertEquals(1, sent(buds, 0xF3).size());

        // Tapping the main page's function row puts the key page in the content frame, and the
        // test then fetches it from the fragment manager.
        activity.findViewById(R.id.function_layout).performClick();
        phone.settle();
        HeadsetKeyConfigFragment page = (HeadsetKeyConfigFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fl_content);
        assertEquals("Play / pause", keyShown(page, "right_single"));
        // The summary is checked as well as the dropdown, so the row's text must follow the same
        // key-map value as its checked entry.
        assertEquals("Play / pause", ((TextView) row(page, "right_single").findViewById(android.R.id.summary)).getText());
        assertEquals("Next track", keyShown(page, "left_double"));
        assertEquals("Previous track", keyShown(page, "right_triple"));
        assertEquals("Switch noise control", ((TextView) row(page, "long_press_left_headset").findViewById(R.id.preferenceSummary)).getText());

        // Picking entry 4 for the left single press must change only byte 1 of the earbuds' key
        // map, from 2 to 5, as the whole-array check proves. The page then shows Voice assistant
        // and caches the new map as a string.
        choose(page, "left_single", ((DropDownPreferenceWrap) page.findPreference("left_single")).spinner, 4);
        phone.await(() -> buds.config.get(Earbud.KEY_MAP)[1] == 5);
        assertTrue(sent(buds, 0xF2).contains("0500020405FF"));
        assertArrayEquals(new byte[] {4, 5, 2, 1, 3, 3, 2, 4, 4, 3, 6, 0}, buds.config.get(Earbud.KEY_MAP));
        assertEquals("Voice assistant", keyShown(page, "left_single"));
        assertEquals("41112211100110", phone.cache().getString("pressKeyConfig" + Phone.ADDRESS, ""));

        // Right, long press: noise control
        row(page, "long_press_right_headset").performClick();
        phone.settle();
        // On these earbuds the right long-press row opens its own page in the same content frame,
        // so that page is fetched anew. Tapping its noise-control entry must set byte 11 of the
        // key map from 0 to 6.
        PreferenceFragmentCompat longPress = (PreferenceFragmentCompat) activity.getSupportFragmentManager().findFragmentById(R.id.fl_content);
        row(longPress, "config_noise_control").performClick();
        phone.await(() -> buds.config.get(Earbud.KEY_MAP)[11] == 6);
    }

    @Test
    public void j8HeraLongPressNoneSendsTheCodeForNone() throws Exception {
        Earbud buds = phone.buds4();
        buds.config.put(Earbud.KEY_MAP, new byte[] {1, 3, 3, 2, 2, 2, 3, 6, 6});
        MiuiHeadsetActivity activity = phone.openAppWith(buds);
        phone.await(() -> !phone.cache().getString("pressKeyConfig" + Phone.ADDRESS, "").isEmpty());

        activity.findViewById(R.id.function_layout).performClick();
        phone.settle();
        PreferenceFragmentCompat page = (PreferenceFragmentCompat) activity.getSupportFragmentManager().findFragmentById(R.id.fl_content);
        assertEquals("Switch noise control", ((TextView) row(page, "long_press_right_headset").findViewById(android.R.id.summary)).getText());
        // On these earbuds the long-press row is itself a dropdown on the key page. Choosing entry
        // 1 must take byte 8 of the nine-byte key map from 6 to 0 and change the row summary to
        // None.
        choose(page, "long_press_right_headset", ((DropDownPreferenceWrap) page.findPreference("long_press_right_headset")).spinner, 1);
        phone.await(() -> buds.config.get(Earbud.KEY_MAP)[8] == 0);
        assertEquals("None", ((TextView) row(page, "long_press_right_headset").findViewById(android.R.id.summary)).getText());
    }

    @Test
    public void j9MoreSettingsShowTheEarbudsSwitchesAndChangeThem() throws Exception {
        ComponentName assistant = new ComponentName("com.miui.voiceassist", "com.miui.voiceassist.FastConnectActivity");
        // The package manager learns of an assistant activity and the action it handles, with the
        // default category that an implicit startActivity needs, so the voice training row has a
        // target to start.
        shadowOf(phone.app.getPackageManager()).addActivityIfNotPresent(assistant);
        IntentFilter training = new IntentFilter("com.miui.voiceassist.FAST_CONNECT_MORE_SETTING");
        training.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(phone.app.getPackageManager()).addIntentFilterForActivity(assistant, training);
        MiuiHeadsetActivity activity = phone.openApp();
        // These earbuds are built by hand with auto answer on and in-ear detection off, so each
        // switch starts from a known state. They connect only after the app is open, and the test
        // waits for their link.
        Earbud buds = Earbud.pair(Phone.ADDRESS, "Xiaomi Buds 4 Pro", "01011106", 0x2717, 0x5035, 1).features(0x7F, 0x0F, 0x00);
        buds.config.put(Earbud.AUTO_ANSWER, new byte[] {1});
        buds.inEarDetection = false;
        buds.connect().reportSettings().reportBattery();
        phone.awaitLink(buds);

        activity.findViewById(R.id.headset_test).performClick();
        phone.settle();
        HeadsetMoreSettingsFragment page = (HeadsetMoreSettingsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fl_content);
        // the page reads the earbuds' settings
        phone.await(() -> page.autoAckPref.isChecked());
        assertTrue(shownOn(page, "AutoAckMode"));
        assertFalse(shownOn(page, "MultiConnectMode"));

        // Turning in-ear detection on must reach the earbuds, and it must be the first 0x08
        // command they get.
        row(page, "Ineartest").performClick();
        phone.await(() -> buds.inEarDetection);
        assertEquals("020601", sent(buds, 0x08).get(0));
        row(page, "AutoAckMode").performClick();
        row(page, "MultiConnectMode").performClick();
        row(page, "silentUpgrade").performClick();
        choose(page, "Intelligentpickfree", ((DropDownPreferenceExt) page.findPreference("Intelligentpickfree")).spinner, 1);
        // The three clicks and the dropdown choice are not awaited one by one. The test waits
        // once, until config entries 13 and 35 exist and dual connection reads 1, and then checks
        // every value together.
        phone.await(() -> buds.config.containsKey(13) && buds.config.containsKey(35) && buds.config.get(Earbud.DUAL_CONNECTION)[0] == 1);
        assertArrayEquals(new byte[] {0}, buds.config.get(Earbud.AUTO_ANSWER));
        assertArrayEquals(new byte[] {1}, buds.config.get(13));
        assertArrayEquals(new byte[] {1, 0, 0}, buds.config.get(35));
        // The silent-upgrade switch is checked in the app's cache, where it is stored as the text
        // true under the device's address.
        assertEquals("true", phone.cache().getString("silentUpgradeConfig" + Phone.ADDRESS, ""));
        assertTrue(shownOn(page, "Ineartest") && !shownOn(page, "AutoAckMode") && shownOn(page, "MultiConnectMode") && shownOn(page, "silentUpgrade"));

        // app switches: the battery notification goes off; the pop-up first needs the overlay permission
        row(page, "key_show_earbuds_notification").performClick();
        assertFalse(AppUtils.getBooleanPref("key_show_earbuds_notification", true));
        row(page, "key_show_earbuds_popup_dialog").performClick();
        // The pop-up switch only starts the overlay permission screen. With no permission granted,
        // it stays off both in the preferences and on the row.
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(phone.app).getNextStartedActivity().getAction());
        assertFalse(AppUtils.getBooleanPref("key_show_earbuds_popup_dialog", true));
        assertFalse(shownOn(page, "key_show_earbuds_popup_dialog"));

        row(page, "voicetraining").performClick();
        // The voice training row starts the assistant activity registered at the top of the test
        // and passes the earbuds' address as an extra.
        Intent started = shadowOf(phone.app).getNextStartedActivity();
        assertEquals("com.miui.voiceassist.FAST_CONNECT_MORE_SETTING", started.getAction());
        assertEquals(Phone.ADDRESS, started.getStringExtra("classicDeviceMac"));
    }
}
