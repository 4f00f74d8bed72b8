/*
 * Builds a screen that asks for Bluetooth permission and, on API 31 and later, for location
 * permission, then connects the mmaService from MmaRegisterManager to a BLE scanner holder, a
 * status listener, a toggle group and two buttons, and starts a background task. onCreate
 * registers deviceStatusListener on the service and keeps both in fields so that onDestroy can
 * remove that same listener instance. The two fields are set together in onCreate and cleared
 * together in onDestroy.
 */
package bz.zaa.mibudsm8.ui.activities;

import app.ui.AppProvider;
import app.headset.ui2.BaseActivity;
import app.headset.ui2.ClickDispatcher;
import app.headset.ui2.ConnectionContext;
import app.headset.ui2.DeviceStatusListener;
import app.headset.ui2.LaboratoryClickListener;
import app.headset.ui2.LaboratoryToggleListener;
import ble.scan.BleScanCallback;
import app.ble.callback.BluetoothEngineImpl;
import app.headset.mma.MmaRegisterManager;
import app.collections.Function;
import app.device.tasks.AlertPresenter;
import app.work.CompatUtils;
import app.callbacks.TaskRunnable;
import app.util2.AppUtils;

import java.util.Objects;

import app.requests.PermissionRequest;

import android.bluetooth.BluetoothAdapter;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.button.MaterialButtonToggleGroup;

public final class LaboratoryActivity
extends BaseActivity {
    public static final int DEFAULT_INT = 0;
    public AlertPresenter bleScanner;
    private BluetoothEngineImpl statusService;
    private DeviceStatusListener deviceStatusListener;

    @Override
    public final void onDestroy() {
        // Either field may still be null if onCreate never reached the registration step, so
        // removal is skipped in that case.
        if (this.statusService != null && this.deviceStatusListener != null) {
            this.statusService.removeListener(this.deviceStatusListener);
        }
        // Drops both references so the activity holds neither the service nor the listener after
        // destruction.
        this.deviceStatusListener = null;
        this.statusService = null;
        super.onDestroy();
    }

    @Override
    public final int getLayoutId() {
        return 2131558429;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Toolbar toolbar = (Toolbar)this.findViewById(2131362637);
        if (toolbar != null) {
            this.setSupportActionBar(toolbar);
            ClickDispatcher clickDispatcher = new ClickDispatcher(DEFAULT_INT, this);
            toolbar.setNavigationOnClickListener(clickDispatcher);
            toolbar.setTitle(2131951868);
        }
        // The Bluetooth request uses code 1130 and the location request below uses 1131, so their
        // results carry different codes.
        if (!AppUtils.hasBluetoothPermissions()) {
            AppUtils.requestBluetoothPermissions(this, 1130);
        }
        if (Build.VERSION.SDK_INT >= 31) {
            // Coarse and fine location are requested together through one PermissionRequest, with
            // a rationale and positive and negative button texts read from string resources.
            if (!CompatUtils.hasPermissions(AppProvider.getApp(), "android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION")) {
                if (Build.VERSION.SDK_INT >= 31) {
                    String title = this.getString(2131952020);
                    String positiveText = this.getString(17039370);
                    String negativeText = this.getString(17039360);
                    String[] permissions = new String[]{"android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION"};
                    PermissionRequest permissionRequest = new PermissionRequest();
                    permissionRequest.theme = 0;
                    permissionRequest.requestCode = 1131;
                    permissionRequest.perms = permissions;
                    permissionRequest.rationale = title;
                    permissionRequest.positiveButtonText = positiveText;
                    permissionRequest.negativeButtonText = negativeText;
                    CompatUtils.requestPermissions(this, permissionRequest);
                }
            }
        }
        // The cast fails at once if the registered service is of another type, and requireNonNull
        // fails if it is missing. Every object built below shares this one instance.
        BluetoothEngineImpl mmaService = (BluetoothEngineImpl) MmaRegisterManager.getDefault().mmaService;
        Objects.requireNonNull(mmaService);
        Log.d("M8Laboratory", "****** START BLE SCAN ******");
        Function valueRef = new Function();
        ConnectionContext connectionContext = new ConnectionContext(mmaService, valueRef, this);
        // The scanner holder starts with no scanner, adapter or callback. It then gets its own
        // BleScanCallback and the ConnectionContext as its callback.
        AlertPresenter alertPresenter = new AlertPresenter();
        alertPresenter.scanning = false;
        alertPresenter.leScanner = null;
        alertPresenter.bluetoothAdapter = null;
        alertPresenter.callback = null;
        alertPresenter.scanCallback = new BleScanCallback(0, alertPresenter);
        alertPresenter.callback = connectionContext;
        BluetoothAdapter defaultAdapter = BluetoothAdapter.getDefaultAdapter();
        alertPresenter.bluetoothAdapter = defaultAdapter;
        // getDefaultAdapter returns null on devices without Bluetooth, so leScanner stays null
        // there and any later use of it has to check for that.
        if (defaultAdapter != null) {
            alertPresenter.leScanner = defaultAdapter.getBluetoothLeScanner();
        }
        this.bleScanner = alertPresenter;
        Log.d("M8Laboratory", "****** START AIVS SCAN ******");
        // Stored before the listener is registered so that onDestroy can unregister the same
        // listener from the same service.
        this.statusService = mmaService;
        this.deviceStatusListener = new DeviceStatusListener(this, mmaService);
        mmaService.addListener(this.deviceStatusListener);
        ((MaterialButton)this.findViewById(2131361946)).setEnabled(false);
        ((MaterialButtonToggleGroup)this.findViewById(2131361947)).addOnButtonCheckedListener(new LaboratoryToggleListener(this, mmaService));
        ((MaterialButton)this.findViewById(2131361948)).setOnClickListener(new LaboratoryClickListener(this, mmaService, DEFAULT_INT));
        ((MaterialButton)this.findViewById(2131361949)).setOnClickListener(new LaboratoryClickListener(this, mmaService, 1));
        // The task runs on a new plain thread, so onCreate returns without waiting for it.
        Thread thread = new Thread(new TaskRunnable(11, this));
        thread.start();
    }
}
