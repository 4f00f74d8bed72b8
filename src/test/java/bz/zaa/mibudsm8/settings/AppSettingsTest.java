/*
 * Drives the settings screen under Robolectric and checks each row against the preferences it
 * writes through AppUtils and, for theme and language, against the AppCompatDelegate state it
 * applies. Dropdown rows are changed through pick(), which clicks the row, sets its spinner as the
 * popup would, then drains the main looper. Reopening the screen checks that stored values come
 * back into the rows' subtitles. Two tests cover special cases: the popup switch, which needs the
 * overlay permission first, and the SPP uuid, which is stored by name and falls back to the vendor
 * uuid for an unknown name.
 */
package bz.zaa.mibudsm8.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.provider.Settings;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.os.LocaleListCompat;
import app.util2.AppUtils;
import bluetooth.BleUuids;
import bz.zaa.mibudsm8.R;
import bz.zaa.mibudsm8.ui.activities.SettingsActivity;
import bz.zaa.viewm8.preference.PreferenceDropdown;
import bz.zaa.viewm8.preference.PreferenceSwitchButton;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;

/** The app settings screen and the settings it stores. */
@RunWith(RobolectricTestRunner.class)
public class AppSettingsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** The theme and language are process-wide: later tests start without them. */
    @After
    public void followTheSystem() {
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
        AppCompatDelegate.setApplicationLocales(LocaleListCompat.getEmptyLocaleList());
    }

    private SettingsActivity open() {
        // setup() takes the activity to resumed and visible; idling then runs the main-thread
        // tasks it posted, so rows show their stored values before a test reads them.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return settings;
    }

    /** Opens a dropdown row and picks an entry, as the user does in its popup. */
    private static void pick(SettingsActivity settings, int row, int entry) {
        PreferenceDropdown dropdown = settings.findViewById(row);
        dropdown.performClick();
        // Spinner selection callbacks are posted rather than called, so the idle that follows is
        // what makes the row store and apply the choice.
        dropdown.spinner.setSelection(entry);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void rowsStoreAndApplyTheirSettings() {
        SettingsActivity settings = open();
        // Just opening the screen stores "en" as the language, before anything is picked.
        assertEquals("en", AppUtils.getStringPref("key_ui_language", ""));

        pick(settings, R.id.theme_mode, 2);
        assertEquals("MODE_NIGHT_YES", AppUtils.getStringPref("key_ui_theme", ""));
        // The theme is applied at once, not only stored.
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        pick(settings, R.id.color_mode, 1);
        assertEquals("battery_icons_gray", AppUtils.getStringPref("key_ui_color_mode", ""));
        // each keeps its own choice: opened again, the screen shows both
        SettingsActivity reopened = open();
        assertEquals("Dark", ((PreferenceDropdown) reopened.findViewById(R.id.theme_mode)).subtitleView.getText().toString());
        assertEquals("Gray", ((PreferenceDropdown) reopened.findViewById(R.id.color_mode)).subtitleView.getText().toString());
        pick(settings, R.id.language, 3);
        assertEquals("es", AppUtils.getStringPref("key_ui_language", ""));
        // The language pick also sets the application locales, read back as the tag "es".
        assertEquals("es", AppCompatDelegate.getApplicationLocales().toLanguageTags());
        // Switch rows store true on their first click, starting from the false default.
        settings.findViewById(R.id.use_alternative_server).performClick();
        assertTrue(AppUtils.getBooleanPref("key_alternative_server", false));
        settings.findViewById(R.id.earbuds_animation).performClick();
        assertTrue(AppUtils.getBooleanPref("key_show_earbuds_animation", false));
        pick(settings, R.id.bt_protocol, 1);
        // Index 1 of the protocol dropdown maps to the standard SPP uuid and to its subtitle.
        assertEquals(BleUuids.UUID_SPP, AppUtils.getSppUuid());
        assertEquals("Standard SPP", ((PreferenceDropdown) settings.findViewById(R.id.bt_protocol)).subtitleView.getText().toString());
    }

    @Test
    public void popupNeedsTheOverlayPermission() {
        SettingsActivity settings = open();
        PreferenceSwitchButton popup = settings.findViewById(R.id.earbuds_popup);

        popup.performClick();
        // Without the overlay permission the click sends the user to the system permission screen
        // and leaves the preference false.
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(app).getNextStartedActivity().getAction());
        assertFalse(AppUtils.getBooleanPref("key_show_earbuds_popup_dialog", false));

        // Once overlays may be drawn, the same click turns the switch on and stores it.
        ShadowSettings.setCanDrawOverlays(true);
        popup.performClick();
        assertTrue(popup.getSwitch());
        assertTrue(AppUtils.getBooleanPref("key_show_earbuds_popup_dialog", false));
    }

    @Test
    public void sppUuidIsStoredByNameAndAnUnknownNameMeansTheVendorOne() {
        AppUtils.saveSppUuid(BleUuids.UUID_SPP_XIAOAI);
        // The stored value is a name for the uuid, not the uuid itself, and getSppUuid maps it
        // back.
        assertEquals("bluetooth_spp_std_xiaomi", AppUtils.getStringPref("key_bluetooth_spp_uuid", ""));
        assertEquals(BleUuids.UUID_SPP_XIAOAI, AppUtils.getSppUuid());
        AppUtils.putStringPref("key_bluetooth_spp_uuid", "something_else");
        // A name getSppUuid does not know falls back to the vendor uuid.
        assertEquals(BleUuids.UUID_SPP_MIUI, AppUtils.getSppUuid());
        // the settings screen shows it as the vendor one too
        PreferenceDropdown protocol = open().findViewById(R.id.bt_protocol);
        assertEquals("Vendor SPP (default)", protocol.subtitleView.getText().toString());
    }
}
