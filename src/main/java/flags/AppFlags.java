package flags;

import com.android.bluetooth.ble.app.headset.BluetoothHeadsetService;

import app.headset.HeadsetMessageHandler;

/**
 * Runtime state read across the app: whether a firmware upgrade of the earbuds is in progress.
 * While one runs, the main screen does not bind the service, widgets are not redrawn and the
 * status notification is not shown. The state comes from the running headset service: the
 * earbuds' own upgrade report (AT feature bit 16) or a silent upgrade it is driving.
 */
public final class AppFlags {

    private AppFlags() {
    }

    /** True while the earbuds report an upgrade or the service runs a silent upgrade. */
    public static boolean isUpgrading() {
        BluetoothHeadsetService service = BluetoothHeadsetService.instance;
        HeadsetMessageHandler handler = service != null ? service.btHandler : null;
        return handler != null && (handler.upgradeRunning || !handler.upgradeControllers.isEmpty());
    }

    /** Same as isUpgrading(). */
    public static boolean isEnabled() {
        return isUpgrading();
    }

    /** Same as isUpgrading(). */
    public static boolean isDisabled() {
        return isUpgrading();
    }

    /** Same as isUpgrading(): no status notification during an upgrade. */
    public static boolean shouldHideNotification() {
        return isUpgrading();
    }
}
