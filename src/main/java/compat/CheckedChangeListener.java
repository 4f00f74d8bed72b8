package compat;

import android.widget.CompoundButton;

import app.dispatch3.DataInfo;
import app.headset.mma.MmaManager;
import app.util2.AppUtils;
import bluetooth.BluetoothDeviceInfo;
import headset.anc.HeraAncPage;
import toggle.ToggleListener;

/**
 * One listener class for several owners; kind decides what target is and what a callback does.
 * Kind 2: the noise-cancelling switch of a HeraAncPage. Kind 3: the connect-popup switch of the
 * settings screen. Kind 4: forwards a switch change to a ToggleListener. Kind 6: held by the
 * headset service. Kind 10: the receive side of an MmaManager data handler.
 */
public final class CheckedChangeListener implements CompoundButton.OnCheckedChangeListener, ToggleListener {
    public final int kind;
    public final Object target;

    public CheckedChangeListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (this.kind) {
            case 2:
                ((HeraAncPage) this.target).setAncMode(isChecked ? 1 : 0);
                return;
            case 4:
                ((ToggleListener) this.target).onToggle(isChecked);
                return;
            default:
                onToggle(isChecked);
        }
    }

    @Override
    public void onToggle(boolean checked) {
        switch (this.kind) {
            case 3:
                AppUtils.putBooleanPref("key_show_earbuds_popup_dialog", checked);
                return;
            case 4:
                ((ToggleListener) this.target).onToggle(checked);
                return;
            default:
        }
    }

    /**
     * Kind 10: hands bytes received from a device to the data handler's worker thread as a
     * receive entry (type 1).
     */
    public void handleData(BluetoothDeviceInfo deviceInfo, byte[] data) {
        if (data == null) {
            return;
        }
        DataInfo dataInfo = new DataInfo();
        dataInfo.type = 1;
        dataInfo.recvData = data;
        ((MmaManager) this.target).postData(dataInfo);
    }
}
