/*
 * A single click listener whose action code decides how the untyped target and argument are cast.
 * Code 0 pairs or connects a device through the engine. Code 1 shows a share menu dialog. Code 2
 * toggles a switch once overlay permission is granted. Any other code runs another listener and
 * then dismisses a Snackbar. Passing objects that do not match the action raises
 * ClassCastException at click time, not at construction.
 */
package app.headset.ui2;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import kotlin.jvm.internal.Ref;
import app.ble.callback.BluetoothEngineImpl;
import app.collections.Function;
import app.util.BondHelper;
import bluetooth.BluetoothDeviceExt;
import bz.zaa.mibudsm8.R;
import bz.zaa.mibudsm8.ui.activities.SettingsActivity;
import bz.zaa.viewm8.preference.PreferenceSwitchButton;
import com.google.android.material.snackbar.Snackbar;
import app.dispatch2.MenuListAdapter;
import menu.OptionItem;
import menu.OptionList;

public final class SettingsClickListener implements View.OnClickListener {
    private static final String TAG = "M8Laboratory";

    public final int action;

    /**
     * Its real type depends on action: engine, settings activity or Snackbar.
     */
    public final Object target;

    /**
     * Its real type depends on action: device holder, clicked view, switch button or another click
     * listener.
     */
    public final Object argument;

    public SettingsClickListener(int action, Object target, Object argument) {
        this.action = action;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public void onClick(View v) {
        switch (action) {
            case 0:
                BluetoothEngineImpl btEngine = (BluetoothEngineImpl) target;
                Function btDevice = (Function) argument;

                boolean isDevicePaired = BondHelper.isPaired((BluetoothDevice) btDevice.value);

                // Bonding is only requested here, and createBond runs asynchronously. Nothing here
                // connects afterward; a later click takes the connect branch once isPaired reports
                // true.
                if (!isDevicePaired) {
                    Log.d(TAG, ">>>>>> Device not paired. Pairing");

                    if (btDevice.value != null) {
                        ((BluetoothDevice) btDevice.value).createBond();
                    }
                } else {
                    Log.d(TAG, ">>>>>> Device is paired. Connecting");

                    // A new BluetoothDeviceExt wrapper is built around the device on every click.
                    btEngine.connect(new BluetoothDeviceExt((BluetoothDevice) btDevice.value));
                }
                break;
            case 1:
                SettingsActivity settingsActivity = (SettingsActivity) target;
                View it = (View) argument;

                // Starts empty and is handed to ShareDialogClickListener, which receives it as a
                // shared mutable slot.
                Ref.ObjectRef a2dpConnectionLogic = new Ref.ObjectRef();
                OptionList shareOptionList = new OptionList();
                // Ids 1 to 4 follow display order. The same list object backs both the adapter and
                // ShareDialogClickListener, so both see one ordering.
                shareOptionList.add(new OptionItem(1, R.string.menu_share_as_file));
                shareOptionList.add(new OptionItem(2, R.string.menu_share_as_image));
                shareOptionList.add(new OptionItem(3, R.string.menu_copy_to_cb));
                shareOptionList.add(new OptionItem(4, R.string.cancel));
                AlertDialog.Builder alert = new AlertDialog.Builder(settingsActivity, R.style.AppTheme_AlertDialog);
                String title = settingsActivity.getString(R.string.share_main_title);
                String message = settingsActivity.getString(R.string.share_main_message);
                // Inflated with no parent because the dialog takes it as its custom title.
                View view = View.inflate(settingsActivity, R.layout.layout_dialog_share, null);
                ((TextView) view.findViewById(R.id.title)).setText(title);
                ((TextView) view.findViewById(R.id.message)).setText(message);
                alert.setCustomTitle(view);
                alert.setAdapter(new MenuListAdapter(settingsActivity, shareOptionList), new ShareDialogClickListener(shareOptionList, it, a2dpConnectionLogic, settingsActivity));
                // No reference to the dialog is kept, so only its own item listener or the system
                // can close it.
                alert.create().show();
                break;
            case 2:
                Context context = (SettingsActivity) target;
                PreferenceSwitchButton switchButton = (PreferenceSwitchButton) argument;

                // Toggling needs the overlay permission; ask for it first if missing
                if (Settings.canDrawOverlays(context)) {
                    // Flips the current value, so each permitted click alternates on and off.
                    switchButton.setSwitch(!switchButton.getSwitch());
                } else {
                    // The "package:" URI opens the overlay permission screen for this app. The
                    // switch is left unchanged, so the user must click again after granting.
                    Intent permissionIntent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + context.getPackageName()));
                    context.startActivity(permissionIntent);
                }
                break;
            // The wrapped listener runs first with the same view, then the Snackbar is dismissed;
            // if that listener throws, the Snackbar stays shown.
            default:
                ((View.OnClickListener) argument).onClick(v);
                ((Snackbar) target).dismiss();
        }
    }
}
