/*
 * Unpairs the fragment's Bluetooth device when a dialog button is pressed, calling removeBond
 * through reflection, and then leaves the page.
 */
package app.headset3;

import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;

import java.lang.reflect.Method;

public final class RemoveBondClickListener implements DialogInterface.OnClickListener {
    public final HeadsetFragment fragment;

    public RemoveBondClickListener(HeadsetFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        HeadsetFragment fragment = this.fragment;
        BluetoothDevice bluetoothDevice = fragment.bluetoothDevice;
        try {
            // removeBond is a hidden API, so it is called through reflection
            Method method = BluetoothDevice.class.getMethod("removeBond", null);
            method.setAccessible(true);
            // The null argument array suits a method that takes no parameters. Failures are
            // printed and swallowed.
            method.invoke(bluetoothDevice, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The page is left whether or not the unpairing worked.
        fragment.exitPage();
    }
}
