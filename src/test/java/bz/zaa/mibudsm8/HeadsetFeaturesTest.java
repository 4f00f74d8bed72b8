/*
 * Checks HeadsetFeatures.isSupported on three product codes it must accept, one of them with a
 * dash suffix, one close code it must refuse, and null, which must give false rather than throw.
 */
package bz.zaa.mibudsm8;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.util2.HeadsetFeatures;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The product-code groups decide which earbuds the main page accepts. */
@RunWith(RobolectricTestRunner.class)
public class HeadsetFeaturesTest {
    @Test
    public void knownProductCodesAreSupportedAndOthersAreNot() {
        assertTrue(HeadsetFeatures.isSupported("01011204"));
        assertTrue(HeadsetFeatures.isSupported("01011306"));
        assertTrue(HeadsetFeatures.isSupported("01011702-3"));
        assertFalse(HeadsetFeatures.isSupported("01011704"));
        assertFalse(HeadsetFeatures.isSupported(null));
    }
}
