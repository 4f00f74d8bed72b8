/*
 * Bundles a Bluetooth engine, a device holder and a laboratory activity into one object whose
 * fields are set once, and offers a static helper that logs a state code under the "M8Laboratory"
 * tag.
 */
package app.headset.ui2;

import android.util.Log;

import app.ble.callback.BluetoothEngineImpl;
import app.collections.Function;
import app.util.FragmentViewUtils;
import bz.zaa.mibudsm8.ui.activities.LaboratoryActivity;

public final class ConnectionContext {
    public final BluetoothEngineImpl btEngine;
    public final Function btDevice;
    public final LaboratoryActivity activity;

    public ConnectionContext(BluetoothEngineImpl btEngine,
                             Function btDevice,
                             LaboratoryActivity activity) {
        this.btEngine = btEngine;
        this.btDevice = btDevice;
        this.activity = activity;
    }

    /**
     * Turns the code into a name through FragmentViewUtils.scanErrorName and logs it after "a2 ",
     * so it needs no instance.
     */
    public static void logState(int state) {
        String stateName = FragmentViewUtils.scanErrorName(state);
        Log.d("M8Laboratory", "a2 ".concat(stateName));
    }
}
