/*
 * Shows a connected notice for deviceName as a PopupWindow near the bottom of rootView and
 * schedules its own dismissal on the given handler. show builds the window once and reuses it.
 * Each call restarts the SHOW_MILLIS timer, so repeated calls keep the notice up.
 */
package app.panel;

import android.app.Activity;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import bz.zaa.mibudsm8.R;

/**
 * A short notice over the headset page telling that the named earbuds are connected. It closes
 * itself after {@link #SHOW_MILLIS}.
 */
public final class PopupController {
    public static final long SHOW_MILLIS = 3000;

    public final String deviceName;
    public final Activity activity;
    public final View rootView;
    public final Handler handler;
    public PopupWindow popup;
    /**
     * One Runnable instance is kept so removeCallbacks can match the one posted earlier.
     */
    private final Runnable dismissRunnable = this::dismiss;

    public PopupController(String deviceName, Activity activity, View rootView, Handler handler) {
        this.deviceName = deviceName;
        this.activity = activity;
        this.rootView = rootView;
        this.handler = handler;
    }

    /** Shows the notice at the bottom of the page; nothing happens without a page or activity. */
    public void show() {
        // A null window token means rootView is not attached to a window yet, and showing a
        // PopupWindow then would throw.
        if (activity == null || activity.isFinishing() || rootView == null || rootView.getWindowToken() == null) {
            return;
        }
        if (popup == null) {
            TextView text = new TextView(activity);
            // Converts 16 dp to pixels: a density of 2.75 gives round(44.0), so 44 px.
            int padding = Math.round(16 * activity.getResources().getDisplayMetrics().density);
            text.setPadding(padding, padding, padding, padding);
            text.setBackgroundResource(R.drawable.preference_dropdown_popup_background);
            text.setText(activity.getString(R.string.popup_connected, deviceName == null ? "" : deviceName));
            popup = new PopupWindow(text, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            popup.setOutsideTouchable(true);
        }
        if (!popup.isShowing()) {
            // The y offset lifts the notice one eighth of the root height above the bottom edge: a
            // 2000 px tall root gives 250 px.
            popup.showAtLocation(rootView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, rootView.getHeight() / 8);
        }
        if (handler != null) {
            // Cancelling the pending dismissal first restarts the countdown instead of letting an
            // earlier one close the notice early.
            handler.removeCallbacks(dismissRunnable);
            handler.postDelayed(dismissRunnable, SHOW_MILLIS);
        }
    }

    public void dismiss() {
        if (popup != null && popup.isShowing()) {
            popup.dismiss();
        }
    }
}
