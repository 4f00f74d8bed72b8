/*
 * Feeds hand-built advertising bytes to AdvertisingParser.parseScanData and checks what it fills
 * into a BleScanMessage. The checks cover a good frame and frames with a wrong signature, a wrong
 * tag or no bytes, and then look up a model in DeviceRegistry by vendor id, product id and colour.
 */
package bz.zaa.mibudsm8.ble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import app.util2.AppUtils;
import ble.AdvertisingParser;
import bluetooth.BleScanMessage;
import headset.database.BaseHeadsetPage;
import headset.database.DeviceRegistry;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Advertising frames, and the supported-model list (the model registry). */
@RunWith(RobolectricTestRunner.class)
public class EarbudRecognitionTest {

    /** Manufacturer data: type tag 0x8F03, the XMSMART signature, then vid/pid and paired items. */
    private static byte[] vendorFrame(int pairedFlag) {
        // The leading 21 is the length of everything after it, so the frame is 22 bytes. Each item
        // inside it is its own length byte, then a type and the data that length covers.
        return new byte[] {
            21, (byte) 0xFF, (byte) 0x8F, 0x03,
            8, 0, 'X', 'M', 'S', 'M', 'A', 'R', 'T',
            5, 3, 0x27, 0x17, 0x50, 0x6C,
            2, 1, (byte) pairedFlag,
        };
    }

    @Test
    public void vendorFrameGivesVendorProductAndPairedState() {
        BleScanMessage msg = new BleScanMessage();
        assertTrue(AdvertisingParser.parseScanData(msg, vendorFrame(1)));
        assertEquals(0x2717, msg.vendorID);
        assertEquals(0x506C, msg.productID);
        assertEquals(1, msg.pairedFlag);

        // a name after the frame is read as a structure of its own
        byte[] named = Arrays.copyOf(vendorFrame(1), 28);
        // The frame fills indexes 0 to 21, so the name structure starts at 22. It is length 5,
        // type 0x09 (a complete local name) and the four letters, which fill the 28 bytes.
        System.arraycopy(new byte[] {5, 0x09, 'B', 'u', 'd', 's'}, 0, named, 22, 6);
        BleScanMessage namedMsg = new BleScanMessage();
        assertTrue(AdvertisingParser.parseScanData(namedMsg, named));
        assertEquals("Buds", namedMsg.deviceName);
        assertEquals(0x506C, namedMsg.productID);
    }

    @Test
    public void framesOfOthersAreRejected() {
        byte[] wrongSignature = vendorFrame(0);
        // Index 6 holds the first signature letter.
        wrongSignature[6] = 'Y';
        assertFalse(AdvertisingParser.parseScanData(new BleScanMessage(), wrongSignature));
        byte[] wrongTag = vendorFrame(0);
        // Index 3 holds the second byte of the type tag.
        wrongTag[3] = 0x04;
        assertFalse(AdvertisingParser.parseScanData(new BleScanMessage(), wrongTag));
        // Empty input has to give false and not throw.
        assertFalse(AdvertisingParser.parseScanData(new BleScanMessage(), new byte[0]));
    }

    @Test
    public void registryFindsTheModelByVendorProductAndColour() {
        // The registry is built with the Bluetooth permissions already granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(AppUtils.bluetoothPermissions);
        DeviceRegistry.getInstance();
        // 10007 and 20588 are 0x2717 and 0x506C in decimal, the ids parsed from the frame above.
        // Only colour 10 matches, so 7 and the unknown -1 give null.
        BaseHeadsetPage model = DeviceRegistry.findByVidPid(10007, 20588, 10);
        assertEquals("Redmi Buds 5 Pro", model.name);
        assertEquals("01011607", model.modelId);
        assertNull(DeviceRegistry.findByVidPid(10007, 20588, 7));
        assertNull(DeviceRegistry.findByVidPid(10007, 20588, -1));
    }
}
