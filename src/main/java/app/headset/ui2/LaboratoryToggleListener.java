/*
 * Reacts to every change in the laboratory screen's scanner toggle group by clearing the result
 * text, disabling a button and stopping both the screen's scanner and the engine's scans. It reads
 * neither checkedId nor isChecked, so checking and unchecking a button act the same. A scan that
 * was running under the previous choice is therefore stopped before a new one can be started.
 */
package app.headset.ui2;

import android.widget.TextView;

import bz.zaa.mibudsm8.ui.activities.LaboratoryActivity;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.button.MaterialButtonToggleGroup;

import app.ble.callback.BluetoothEngineImpl;
import kotlin.jvm.internal.Intrinsics;
import app.device.tasks.AlertPresenter;

public final class LaboratoryToggleListener implements MaterialButtonToggleGroup.OnButtonCheckedListener {
    public final LaboratoryActivity activity;
    public final BluetoothEngineImpl engine;

    public LaboratoryToggleListener(LaboratoryActivity laboratoryActivity, BluetoothEngineImpl bluetoothEngineImpl) {
        this.activity = laboratoryActivity;
        this.engine = bluetoothEngineImpl;
    }

    @Override // com.google.android.material.button.MaterialButtonToggleGroup.OnButtonCheckedListener
    public final void onButtonChecked(MaterialButtonToggleGroup materialButtonToggleGroup, int checkedId, boolean isChecked) {
        int labDefault = LaboratoryActivity.DEFAULT_INT;
        LaboratoryActivity laboratoryActivity = this.activity;
        Intrinsics.checkNotNullParameter(laboratoryActivity, "this$0");
        ((TextView) laboratoryActivity.findViewById(2131362512)).setText("");
        ((MaterialButton) laboratoryActivity.findViewById(2131361940)).setEnabled(false);
        // The screen's scanner may be null and is then skipped; the engine's scans are stopped
        // either way.
        AlertPresenter bleScanner = laboratoryActivity.bleScanner;
        if (bleScanner != null) {
            bleScanner.reset();
        }
        this.engine.commandProcessor.stopAllScans();
    }
}
