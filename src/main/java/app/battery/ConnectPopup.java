/*
 * Battery popup shown over other apps: the constructor inflates the battery layout into an
 * AlertDialog and wires its detail and close buttons to PopupClickListener. show checks the
 * preferences and overlay permission before displaying it and starts a PopupCountdownTimer that
 * dismisses it; refreshStatus fills the left, right and case text and battery views from packed
 * level values, keeping the last known level of each part in fields for unknown readings.
 */
package app.battery;

import android.content.Context;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import bz.zaa.lib.view.BatteryViewX;
import bz.zaa.mibudsm8.R;

import app.dispatch2.ErrorLogger;
import app.util2.AppUtils;
import androidx.appcompat.app.AlertDialog;

public final class ConnectPopup {

    public final Context context;
    public final AlertDialog dialog;
    public final Handler handler;

    public final View rootView;

    /**
     * Last non-255 reading per part; 0 means none yet, so a later unknown reading shows "-".
     */
    public int leftLevel = 0;
    public int rightLevel = 0;
    public int caseLevel = 0;

    public ConnectPopup(Context context) {
        this.context = context;
        // setTheme changes the theme of the passed context itself, before inflation, so the layout
        // picks up that theme.
        context.setTheme(R.style.M8AlertDialogThemeLight);
        View inflated = LayoutInflater.from(context).inflate(R.layout.layout_battery, null, false);
        this.rootView = inflated;
        inflated.findViewById(R.id.tvCheckDetail).setOnClickListener(new PopupClickListener(this, 0));
        inflated.findViewById(R.id.tvClose).setOnClickListener(new PopupClickListener(this, 1));
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.M8BlurDialogTransparentStyle);
        builder.setView(rootView);
        AlertDialog dialog = builder.create();
        this.dialog = dialog;
        dialog.setCanceledOnTouchOutside(true);
        // new Handler() binds to the constructing thread's Looper, so the popup must be built on a
        // thread that has one.
        this.handler = new Handler();
    }

    public final void dismiss() {
        // Any exception from dismissing is only logged, so the timer and click listener can call
        // this at any time.
        try {
            AlertDialog dialog = this.dialog;
            if (dialog != null) {
                dialog.dismiss();
            }
        } catch (Exception e) {
            Log.d("M8ConnectPopupDialog", "close: " + e.toString());
        }
    }

    // Levels use bit 7 as the charging flag and the low 7 bits as percentage; 255 means unknown
    public final void refreshStatus(int leftLevel, int rightLevel, int caseLevel) {
        View rootView = this.rootView;
        try {
            if (rootView == null) {
                Log.d("M8ConnectPopupDialog", "mRootView is null");
                dismiss();
                return;
            }
            Log.d("M8ConnectPopupDialog", "refreshStatusUi, left:" + leftLevel + ", right:" + rightLevel + ", box:" + caseLevel);

            String dash = "-";

            // An unknown reading shows the stored level's percent but draws the bar full and not
            // charging; after 0x85 (charging, 5%), a 255 shows "5%" with a full bar.
            if (leftLevel == 255) {
                TextView tvLeft = rootView.findViewById(R.id.tvLeftBattery);
                tvLeft.setText(this.leftLevel == 0 ? dash : (this.leftLevel & 0x7F) + "%");
                setBatteryLevel(R.id.leftProgress, 100, false);
            } else {
                // The raw value is stored before the range check, so a value such as 127 is
                // remembered but leaves the views unchanged.
                this.leftLevel = leftLevel;
                boolean z = (leftLevel & 0x80) == 128;
                int battery = leftLevel & 0x7F;
                if (battery >= 0 && battery <= 100) {
                    TextView tvLeft = rootView.findViewById(R.id.tvLeftBattery);
                    tvLeft.setText(battery + "%");
                    setBatteryLevel(R.id.leftProgress, battery, z);
                }
            }

            if (rightLevel == 255) {
                TextView tvRight = rootView.findViewById(R.id.tvRightBattery);
                tvRight.setText(this.rightLevel == 0 ? dash : (this.rightLevel & 0x7F) + "%");
                setBatteryLevel(R.id.rightProgress, 100, false);
            } else {
                this.rightLevel = rightLevel;
                boolean z = (rightLevel & 0x80) == 128;
                int battery = rightLevel & 0x7F;
                if (battery >= 0 && battery <= 100) {
                    TextView tvRight = rootView.findViewById(R.id.tvRightBattery);
                    tvRight.setText(battery + "%");
                    setBatteryLevel(R.id.rightProgress, battery, z);
                }
            }

            if (caseLevel == 255) {
                TextView tvCase = rootView.findViewById(R.id.tvCaseBattery);
                tvCase.setText(this.caseLevel == 0 ? dash : (this.caseLevel & 0x7F) + "%");
                setBatteryLevel(R.id.caseProgress, 100, false);
            } else {
                this.caseLevel = caseLevel;
                boolean z = (caseLevel & 0x80) == 128;
                int battery = caseLevel & 0x7F;
                if (battery >= 0 && battery <= 100) {
                    TextView tvCase = rootView.findViewById(R.id.tvCaseBattery);
                    tvCase.setText(battery + "%");
                    setBatteryLevel(R.id.caseProgress, battery, z);
                }
            }
        } catch (Exception e) {
            // A failure part-way leaves earlier parts updated and later ones untouched; the error
            // is logged rather than thrown.
            ErrorLogger.logError("error ", e, "M8ConnectPopupDialog");
        }
    }

    /**
     * Shows the popup over other apps for 30 seconds, once per connection (the receiver allows it
     * again on disconnect), when the user turned it on and granted the overlay permission.
     */
    public final void show() {
        // The first preference is off by default, so nothing shows until it is enabled; a dialog
        // already showing is not shown again.
        if (!AppUtils.getBooleanPref("key_show_earbuds_popup_dialog", false) || !AppUtils.getBooleanPref("key_allow_earbuds_popup_dialog", true)
                || !Settings.canDrawOverlays(context) || dialog.isShowing()) {
            return;
        }
        // Clearing the allow flag before showing makes later calls return early until it is set
        // true again.
        AppUtils.putBooleanPref("key_allow_earbuds_popup_dialog", false);
        // TYPE_APPLICATION_OVERLAY lets the dialog appear over other apps and needs the permission
        // checked above.
        dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
        dialog.show();
        new PopupCountdownTimer(this).start();
    }

    public final void setBatteryLevel(int id, int battery, boolean z) {
        // The view with this id must be a BatteryViewX, or the cast throws, which refreshStatus
        // catches.
        BatteryViewX batteryView = (BatteryViewX) rootView.findViewById(id);
        batteryView.setBatteryState(battery, z);
    }
}
