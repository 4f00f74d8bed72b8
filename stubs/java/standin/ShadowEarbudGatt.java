package standin;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowBluetoothGatt;

/**
 * Stand-in for the phone's GATT client towards the stand-in {@link Earbud}s (a Robolectric shadow
 * of {@link BluetoothGatt}): what the app writes to a characteristic of a GATT connection with
 * earbuds reaches those earbuds, as it does over the air. Connecting, service discovery and
 * notification setup are Robolectric's own, with the earbuds' service ({@link Earbud#serveGatt}).
 */
@Implements(BluetoothGatt.class)
public class ShadowEarbudGatt extends ShadowBluetoothGatt {
    @RealObject private BluetoothGatt realGatt;

    @Override
    @Implementation
    protected boolean writeCharacteristic(BluetoothGattCharacteristic characteristic) {
        byte[] value = characteristic.getValue();
        boolean written = super.writeCharacteristic(characteristic);
        Earbud earbud = Earbud.at(realGatt.getDevice().getAddress());
        if (written && earbud != null && value != null) {
            earbud.takeGattWrite(characteristic.getUuid(), value);
        }
        return written;
    }
}
