/*
 * Checks what the service caches from the earbuds' vendor AT settings reports: an identity string,
 * a feature bit string and the noise mode, each under a key ending in the address. Each test
 * starts only the service, without the activity, and reads the shared settings cache directly.
 */
package bz.zaa.mibudsm8.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import com.android.bluetooth.ble.app.headset.BluetoothHeadsetService;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import standin.Earbud;

/** The earbuds identify themselves and their features in the hands-free vendor AT reports. */
@RunWith(RobolectricTestRunner.class)
public class EarbudIdentityTest {
    @Rule public final Phone phone = new Phone();

    @Test
    public void settingsReportIdentifiesTheEarbudsAndTheirFeatures() {
        BluetoothHeadsetService service = phone.startService();
        Earbud buds = phone.buds();
        // The earbuds' noise mode of 1 must come back through the report as the cached ANC value
        // 1.
        buds.ancMode = 1;
        buds.connect().reportSettings();

        SharedPreferences cache = phone.cache();
        assertEquals("01011607", cache.getString("saved" + Phone.ADDRESS, ""));
        assertEquals("111111101111000000000000", cache.getString("feature" + Phone.ADDRESS, ""));
        assertEquals("1", cache.getString("ANC_CACHED_CONFIG" + Phone.ADDRESS, ""));
        // the first settings report after connecting asks the earbuds for their status
        assertTrue(service.statusFetchPending);
    }

    @Test
    public void longIdsKeepFourDigitsOfTheShortIdAndLaterReportVersionsAreNotSaved() {
        phone.startService();
        Earbud.pair("AA:BB:CC:DD:EE:02", "Buds", "0201010000", 0x2717, 0x5035, 0).features(1, 0, 0).connect().reportSettings();
        // A ten-digit id is cached in full as the saved identity.
        assertEquals("0201010000", phone.cache().getString("savedAA:BB:CC:DD:EE:02", ""));

        Earbud newer = Earbud.pair("AA:BB:CC:DD:EE:03", "Buds", "01011607", 0x2717, 0x506C, 10).features(1, 0, 0);
        // With report version 6, these earbuds' report leaves no identity entry and no feature
        // entry behind.
        newer.reportVersion = 6;
        newer.connect().reportSettings();
        assertFalse(phone.cache().contains("savedAA:BB:CC:DD:EE:03"));
        assertFalse(phone.cache().contains("featureAA:BB:CC:DD:EE:03"));
    }

    @Test
    public void aReportWhoseCountDoesNotMatchItsLengthIsDropped() {
        phone.startService();
        Earbud buds = phone.buds().connect();
        // The two raw reports differ in one byte only, 05 against 04. The first leaves no ANC
        // entry, and the second stores 1.
        buds.sendAt("FF010201010500020B01FF");
        assertFalse(phone.cache().contains("ANC_CACHED_CONFIG" + Phone.ADDRESS));
        buds.sendAt("FF010201010400020B01FF");
        assertEquals("1", phone.cache().getString("ANC_CACHED_CONFIG" + Phone.ADDRESS, ""));
    }
}
