package app.headset3;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.os.Handler;
import android.view.View;

import java.lang.ref.WeakReference;

import app.device.DeviceUtils;
import bz.zaa.mibudsm8.R;
import bz.zaa.mibudsm8.ui.activities.MiuiHeadsetActivity;

/**
 * The headset page's "not connected" alert: shown while the page's earbuds are connected neither to
 * the phone (hands-free link) nor over their command link.
 * It stays hidden while {@link #suppressed} is set (until the service is bound).
 */
public final class AlertPresenter {
    public final String productModel;
    public final WeakReference<Activity> activityRef;
    public final WeakReference<View> rootViewRef;
    public final WeakReference<Handler> handlerRef;
    public boolean suppressed = true;

    public AlertPresenter(String productModel, Activity activity, View rootView, Handler handler) {
        this.productModel = productModel;
        this.activityRef = new WeakReference<>(activity);
        this.rootViewRef = new WeakReference<>(rootView);
        this.handlerRef = new WeakReference<>(handler);
    }

    /** Shows or hides the alert from the current connection state, on the UI handler. */
    public void update() {
        Handler handler = handlerRef.get();
        if (handler != null) {
            handler.post(this::apply);
        }
    }

    private void apply() {
        Activity activity = activityRef.get();
        View rootView = rootViewRef.get();
        if (activity == null || rootView == null) {
            return;
        }
        View alert = rootView.findViewById(R.id.connection_alert);
        if (alert == null) {
            return;
        }
        BluetoothDevice device = ((MiuiHeadsetActivity) activity).headsetDevice;
        boolean connected = device != null && (DeviceUtils.isConnected(device) || DeviceUtils.isDeviceConnected(activity, device));
        alert.setVisibility(!suppressed && !connected ? View.VISIBLE : View.GONE);
    }
}
