/*
 * Handles clicks on the headset screen, with the behavior fixed by an action code given at
 * construction. Code 0 goes back. Code 1 opens Bluetooth settings with fallbacks. Any other value
 * opens SettingsActivity.
 */
package app.headset.ui2;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;

import bz.zaa.mibudsm8.ui.activities.MiuiHeadsetActivity;
import bz.zaa.mibudsm8.ui.activities.SettingsActivity;

public final class HeadsetClickListener2 implements View.OnClickListener {
    public final int action;

    public final MiuiHeadsetActivity activity;

    public HeadsetClickListener2(MiuiHeadsetActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        switch (action) {
            case 0:
                activity.onBackPressed();
                break;
            case 1:
                // Try the Bluetooth settings action, then the settings component, then the main settings screen
                try {
                    Intent i = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
                    activity.startActivity(i);
                } catch (ActivityNotFoundException e) {
                    // Reached only when no activity handles ACTION_BLUETOOTH_SETTINGS; if the main
                    // settings screen also fails, that last failure is swallowed and nothing
                    // opens.
                    try {
                        Intent i2 = new Intent();
                        i2.setComponent(new ComponentName("com.android.settings", "com.android.settings.bluetooth.BluetoothSettings"));
                        activity.startActivity(i2);
                    } catch (ActivityNotFoundException unused) {
                        try {
                            activity.startActivity(new Intent(Settings.ACTION_SETTINGS));
                        } catch (ActivityNotFoundException unused2) {
                        }
                    }
                    // Prints the first failure's trace after the fallbacks run, whether or not one
                    // of them succeeded.
                    e.printStackTrace();
                }
                break;
            // Covers every value other than 0 and 1, negatives included.
            default:
                activity.startActivity(new Intent(activity, SettingsActivity.class));
        }
    }
}
