/*
 * Receives Bluetooth events and logs them. Only onDiscovery does more. It matches a discovered
 * device against DeviceRegistry by vendor id, product id and color. On a match it writes the
 * device's details into the activity's tvDeviceName view and stops all scans through the engine's
 * command processor. It then enables the btnSpoofDevice button with a HeadsetClickListener that
 * carries the engine, the chosen BluetoothDevice and the discovery record. The activity and engine
 * are fixed at construction and shared by these steps.
 */
package app.headset.ui2;

import android.bluetooth.BluetoothDevice;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.widget.TextView;

import app.ble.callback.BluetoothEngineImpl;
import bluetooth.BluetoothDeviceExt;
import bz.zaa.mibudsm8.R;
import bz.zaa.mibudsm8.ui.activities.LaboratoryActivity;
import ble.HexUtil;
import com.google.android.material.button.MaterialButton;
import callbacks.BluetoothListener;
import headset.database.BaseHeadsetPage;
import headset.database.DeviceRegistry;
import protocol.BaseError;
import protocol.CommandBase;

public final class DeviceStatusListener implements BluetoothListener {
    private static final String TAG = "M8Laboratory";

    /**
     * Used only to look up views in onDiscovery; each lookup is null-checked, so a layout without
     * those views is tolerated.
     */
    public final LaboratoryActivity activity;

    public final BluetoothEngineImpl btEngine;

    public DeviceStatusListener(LaboratoryActivity activity, BluetoothEngineImpl btEngine) {
        this.activity = activity;
        this.btEngine = btEngine;
    }

    @Override
    public void onDiscoveryStatus(boolean isAvailable, boolean isDiscovering) {
        Log.d(TAG, "onDiscoveryStatus " + isAvailable + " " + isDiscovering);
    }

    @Override
    public void onSppStatus(BluetoothDeviceExt deviceExt, int sppStatus) {
        Log.d(TAG, "onSppStatus");
    }

    @Override
    public void onDeviceData(BluetoothDeviceExt extDevice) {
        Log.d(TAG, "onDeviceData " + extDevice);
    }

    @Override
    public void onConnection(BluetoothDeviceExt extDevice, int connectionState) {
        Log.d(TAG, "onConnection " + extDevice);
    }

    @Override
    public void onError(BluetoothDeviceExt deviceExt, BaseError error) {
        Log.d(TAG, "onError " + deviceExt + " :: error " + error);
    }

    @Override
    public void onPowerMode() {
        Log.d(TAG, "onPowerMode");
    }

    @Override
    public void onAdapterStatus(boolean isEnabled) {
        Log.d(TAG, "onAdapterStatus");
    }

    @Override
    public void onDiscovery(BluetoothDeviceExt extDevice) {
        Log.d(TAG, "onDiscovery " + extDevice);

        // The first log line has already printed "null"; a null record then changes nothing.
        if (extDevice == null) {
            return;
        }

        Log.d(TAG, "onDiscovery deviceExt.bleDevice >> " + extDevice.bleDevice);
        Log.d(TAG, "onDiscovery deviceExt.edrDevice >> " + extDevice.edrDevice);
        // The address must be non-null here, because its length is read to build the hex dump.
        byte[] pairedAddress = extDevice.address;
        Log.d(TAG, "onDiscovery deviceExt.pairedAddress >> " + HexUtil.toHexString(pairedAddress.length, pairedAddress));

        DeviceRegistry.getInstance();
        BaseHeadsetPage device = DeviceRegistry.findByVidPid(extDevice.vendorId, extDevice.productId, extDevice.colorType);

        // No registry match means no UI change and no scan stop, so discovery carries on until a
        // known device appears.
        if (device != null) {
            // Prefer the BLE device, fall back to the classic (EDR) one
            BluetoothDevice btDevice = extDevice.bleDevice;
            if (btDevice == null) {
                btDevice = extDevice.edrDevice;
            }
            // If both the BLE and EDR devices are null, the click listener is built with a null
            // device.
            BluetoothDevice btDevice2 = btDevice != null ? btDevice : null;

            String vidPid = "vid: " + device.vid + " pid: " + device.pid;
            String color = "color: " + device.colorType;
            String rssi = "rssi: " + extDevice.rssi;

            SpannableStringBuilder builder = new SpannableStringBuilder();
            StyleSpan boldSpan = new StyleSpan(Typeface.BOLD);
            // Both positions are 0 because the builder is still empty. For a name "Buds", the size
            // and bold spans cover 0 to 5, the name plus its newline.
            int pos1 = builder.length();
            RelativeSizeSpan relativeSizeSpan = new RelativeSizeSpan(1.2f);
            int pos2 = builder.length();
            builder.append(device.name)
                    .append("\n");
            // SPAN_INCLUSIVE_EXCLUSIVE keeps text appended after the span's end out of it, so the
            // vid/pid, color and rssi lines below stay plain and normal size.
            builder.setSpan(relativeSizeSpan, pos2, builder.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            builder.setSpan(boldSpan, pos1, builder.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

            // append returns the same builder, so deviceName is the styled name line followed by
            // three plain lines, each ending in a newline.
            SpannableStringBuilder deviceName = builder
                    .append(vidPid)
                    .append("\n").append(color)
                    .append("\n").append(rssi)
                    .append("\n");

            TextView tvDeviceName = activity.findViewById(R.id.tvDeviceName);
            if (tvDeviceName != null) {
                tvDeviceName.setText(deviceName);
            }

            BluetoothEngineImpl btEngineImpl = btEngine;
            // Scanning stops on the first matched device, so later discovery results do not keep
            // arriving for this screen.
            btEngineImpl.commandProcessor.stopAllScans();

            MaterialButton btnTest = activity.findViewById(R.id.btnSpoofDevice);
            if (btnTest != null) {
                btnTest.setEnabled(true);
                // Action code 0 and the chosen device are fixed into the listener now, so a click
                // uses this discovery's device even if another is found later.
                btnTest.setOnClickListener(new HeadsetClickListener(
                        btEngineImpl,
                        btDevice2,
                        extDevice,
                        0
                ));
            }
        }
    }

    @Override
    public void onSystemA2dpStatus() {
        Log.d(TAG, "onSystemA2dpStatus");
    }

    @Override
    public void onBondStatus(BluetoothDeviceExt extDevice, int bondState) {
        Log.d(TAG, "onBondStatus " + extDevice);
    }

    @Override
    public void onBleStatus(BluetoothDeviceExt extDevice) {
        Log.d(TAG, "onBleStatus " + extDevice);
    }

    @Override
    public void onHfpStatus(BluetoothDeviceExt extDevice, int hfpState) {
        Log.d(TAG, "onHfpStatus");
    }

    @Override
    public void onA2dpStatus(BluetoothDeviceExt extDevice, int a2dpState) {
        Log.d(TAG, "onA2dpStatus");
    }

    @Override
    public void onSystemHfpStatus() {
        Log.d(TAG, "onSystemHfpStatus");
    }

    @Override
    public void onDeviceCommand(BluetoothDeviceExt extDevice, CommandBase command) {
        Log.d(TAG, "onDeviceCommand");
    }

    @Override
    public void onActiveDeviceChanged() {
        Log.d(TAG, "onActiveDeviceChanged");
    }
}
