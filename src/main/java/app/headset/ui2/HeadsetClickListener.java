/*
 * A click listener holding three untyped references and a kind code, used for headset connection
 * and message-list actions. Kind 0 connects a device through the Bluetooth engine, and kind 1
 * shows a dialog that lists messages from the settings screen. Any other kind, including the 2 set
 * by the typed constructor, runs the headset fragment's pair-or-connect flow. Each branch casts
 * first, second and third to the types it expects, so callers must pass the references in the
 * order that branch reads them.
 */
package app.headset.ui2;

import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import bz.zaa.mibudsm8.ui.activities.MiuiHeadsetActivity;
import bz.zaa.mibudsm8.ui.activities.SettingsActivity;
import bz.zaa.viewm8.preference.PreferenceRightArrow;

import com.android.bluetooth.ble.app.headset.BluetoothHeadsetService;

import app.ble.callback.BluetoothEngineImpl;
import bluetooth.BluetoothDeviceExt;
import app.bluetooth.ConnectManager;
import kotlin.jvm.internal.Intrinsics;
import app.headset3.HeadsetFragment;
import app.messages.ui.MessageDialog;
import app.messages.ui.MessageListAdapter;
import app.util.BondHelper;

import java.util.Iterator;
import java.util.List;

public final class HeadsetClickListener implements View.OnClickListener {
    public final int kind;
    public final Object first;
    public final Object second;
    public final Object third;

    /**
     * In this typed constructor for the fragment flow, the engine goes into first and the fragment
     * into second, matching the casts in the default branch even though the parameter order
     * differs.
     */
    public HeadsetClickListener(HeadsetFragment fragment, BluetoothEngineImpl engine, TextView textView) {
        this.kind = 2;
        this.second = fragment;
        this.first = engine;
        this.third = textView;
    }

    /**
     * In this generic constructor, the caller must pass references whose types and order match the
     * branch that kind selects.
     */
    public HeadsetClickListener(Object first, Object second, Object third, int kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.third = third;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        int currentKind = this.kind;
        Object third = this.third;
        Object second = this.second;
        Object first = this.first;
        switch (currentKind) {
            case 0:
                BluetoothEngineImpl bluetoothEngineImpl = (BluetoothEngineImpl) first;
                BluetoothDevice bluetoothDevice = (BluetoothDevice) second;
                BluetoothDeviceExt bluetoothDeviceExt = (BluetoothDeviceExt) third;
                Intrinsics.checkNotNullParameter(bluetoothEngineImpl, "$btEngine");
                Intrinsics.checkNotNullParameter(bluetoothDeviceExt, "$btDeviceExt");
                // Calling getClass() only dereferences pairManager, so a null pairManager throws
                // here before the bond check.
                bluetoothEngineImpl.pairManager.getClass();
                // The bond state only decides whether a log line is written; connect runs in both
                // cases.
                if (!BondHelper.isBonded(bluetoothDevice)) {
                    Log.d("M8Laboratory", ">>>>>> Device not paired. Pairing");
                }
                bluetoothEngineImpl.connect(bluetoothDeviceExt);
                return;
            case 1:
                SettingsActivity settingsActivity = (SettingsActivity) first;
                List<String> list = (List) second;
                PreferenceRightArrow preferenceRightArrow = (PreferenceRightArrow) third;
                int settingsDefault = SettingsActivity.DEFAULT_VALUE;
                Intrinsics.checkNotNullParameter(settingsActivity, "this$0");
                Intrinsics.checkNotNullParameter(list, "$messages");
                // The dialog is created before show() so its recyclerView can be given an adapter
                // and a vertical LinearLayoutManager first; both uses check it for null.
                MessageDialog messageDialog = new MessageDialog(settingsActivity);
                messageDialog.create();
                RecyclerView recyclerView = (RecyclerView) messageDialog.recyclerView;
                if (recyclerView != null) {
                    recyclerView.setAdapter(new MessageListAdapter(list));
                }
                RecyclerView recyclerView2 = (RecyclerView) messageDialog.recyclerView;
                if (recyclerView2 != null) {
                    messageDialog.getContext();
                    recyclerView2.setLayoutManager(new LinearLayoutManager(messageDialog.getContext()));
                }
                // The preference row is handed to RemindStateListener, which runs when the dialog
                // is dismissed.
                messageDialog.setOnDismissListener(new RemindStateListener(preferenceRightArrow));
                messageDialog.show();
                return;
            default:
                HeadsetFragment headsetFragment = (HeadsetFragment) second;
                BluetoothEngineImpl bluetoothEngineImpl2 = (BluetoothEngineImpl) first;
                TextView textView = (TextView) third;
                // Nothing happens when the fragment has no device yet.
                BluetoothDevice bluetoothDevice2 = headsetFragment.bluetoothDevice;
                if (bluetoothDevice2 != null) {
                    bluetoothEngineImpl2.pairManager.getClass();
                    // For a bonded device, the button is disabled and dimmed to 40% opacity while
                    // connecting, the headset service is restarted, the target device is resolved,
                    // and a connection is requested. For an unbonded device, only createBond runs.
                    if (BondHelper.isBonded(bluetoothDevice2)) {
                        Log.d("M8MiHeadsetFragment", ">>>>>> Device is paired. Connecting");
                        textView.setEnabled(false);
                        textView.setAlpha(0.4f);
                        textView.setText(2131951837);
                        // Stops BluetoothHeadsetService, then asks the host to start and bind it
                        // again and to register its state receiver; the casts require hostContext
                        // to be a MiuiHeadsetActivity.
                        if (headsetFragment.hostContext != null) {
                            FragmentActivity host = headsetFragment.hostContext;
                            Intent intent = new Intent(host, (Class<?>) BluetoothHeadsetService.class);
                            headsetFragment.hostContext.stopService(intent);
                            ((MiuiHeadsetActivity) headsetFragment.hostContext).startAndBindService();
                            ((MiuiHeadsetActivity) headsetFragment.hostContext).registerStateReceiver();
                        }
                        BluetoothDeviceExt activeA2dpDevice = bluetoothEngineImpl2.getActiveA2dpDevice();
                        // The device is resolved in this order: the active A2DP device, then the
                        // active HFP device, then the engine's record for the fragment's device,
                        // and finally a new wrapper around the raw device. So activeA2dpDevice is
                        // never null after this line.
                        if (activeA2dpDevice == null && (activeA2dpDevice = bluetoothEngineImpl2.getActiveHfpDevice()) == null && (activeA2dpDevice = bluetoothEngineImpl2.findDevice(headsetFragment.bluetoothDevice)) == null) {
                            activeA2dpDevice = new BluetoothDeviceExt(headsetFragment.bluetoothDevice);
                        }
                        // ConnectManager receives the resolved device's vendor and product ids
                        // together with the fragment's raw device.
                        ConnectManager connectManager = new ConnectManager(null);
                        connectManager.connectDevice(activeA2dpDevice.vendorId, activeA2dpDevice.productId, headsetFragment.bluetoothDevice);
                        // If the engine already lists a connected device with the same address,
                        // the method returns without calling connect, so tapping an already
                        // connected headset does not connect it again.
                        Iterator<BluetoothDeviceExt> it = bluetoothEngineImpl2.getConnectedDevices().iterator();
                        while (it.hasNext()) {
                            if (it.next().getAddress().equals(activeA2dpDevice.getAddress())) {
                                return;
                            }
                        }
                        bluetoothEngineImpl2.connect(activeA2dpDevice);
                        return;
                    }
                    Log.d("M8MiHeadsetFragment", ">>>>>> Device not paired. Pairing");
                    bluetoothDevice2.createBond();
                    return;
                }
                return;
        }
    }
}
