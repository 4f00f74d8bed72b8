package app.headset3;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.TwoStatePreference;

import app.headset2.KeyConfigChangeListener;
import bz.zaa.mibudsm8.R;
import bz.zaa.mibudsm8.ui.activities.MiuiHeadsetActivity;
import headsetapi.CommandSenderBase;

/**
 * Anti-lost page: one switch that makes the service warn when the earbuds disconnect. The switch
 * is stored per device by the service (binder 100 sets it, 101 reads it).
 */
public class HeadsetMainFragment extends PreferenceFragmentCompat {
    public static final String TAG = "M8MiHeadsetAntiLostFrag";

    public MiuiHeadsetActivity hostActivity;
    public CommandSenderBase controller;
    public BluetoothDevice device;
    public StateController profileController;
    public final KeyConfigChangeListener switchListener = new KeyConfigChangeListener(this, 3);

    /** Shows a stored anti-lost state on the page's switch. */
    public static final class StateController {
        public final TwoStatePreference preference;

        public StateController(TwoStatePreference preference) {
            this.preference = preference;
        }

        public void applyState(boolean enabled) {
            preference.setChecked(enabled);
        }
    }

    /**
     * Asks to confirm the anti-lost switch the user just changed. OK stores it with the service,
     * Cancel puts the switch back.
     */
    public static void showAntiLossDialog(HeadsetMainFragment fragment) {
        TwoStatePreference preference = fragment.profileController.preference;
        boolean enabled = preference.isChecked();
        new AlertDialog.Builder(fragment.requireContext())
                .setTitle(R.string.anti_lost_title)
                .setMessage(enabled ? R.string.anti_lost_enable_message : R.string.anti_lost_disable_message)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> fragment.saveState(enabled))
                .setNegativeButton(android.R.string.cancel, (dialog, which) -> preference.setChecked(!enabled))
                .setCancelable(false)
                .show();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        hostActivity = (MiuiHeadsetActivity) getActivity();
        device = hostActivity.headsetDevice;
        controller = hostActivity.getService();
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        addPreferencesFromResource(R.xml.anti_lost);
        TwoStatePreference preference = findPreference("switch_mi_headset_loss_dialog");
        preference.setOnPreferenceChangeListener(switchListener);
        profileController = new StateController(preference);
        profileController.applyState(buildState());
    }

    /** The stored anti-lost state of the device; off while the service is not bound. */
    public boolean buildState() {
        if (controller == null || device == null) {
            return false;
        }
        return "1".equals(controller.handleCommand(101, device, ""));
    }

    /** Stores the anti-lost state of the device. */
    public void saveState(boolean enabled) {
        if (controller == null || device == null) {
            Log.e(TAG, "saveState: no service or device");
            profileController.applyState(buildState());
            return;
        }
        controller.handleCommand(100, device, enabled ? "1" : "0");
    }
}
