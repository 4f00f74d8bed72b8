/*
 * Timer of 30 seconds with 1-second ticks that do nothing; when it finishes it dismisses the
 * popup, and ConnectPopup.show starts one on each display.
 */
package app.battery;

import android.os.CountDownTimer;

public final class PopupCountdownTimer extends CountDownTimer {

    public final ConnectPopup popup;

    public PopupCountdownTimer(ConnectPopup popup) {
        super(30000L, 1000L);
        this.popup = popup;
    }

    @Override
    public final void onFinish() {
        popup.dismiss();
    }

    @Override
    public final void onTick(long millisUntilFinished) {
        /* no-op */
    }
}
