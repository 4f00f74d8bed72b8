/*
 * Turns a change in an auto-ANC dropdown into device and UI updates for one of two headset pages,
 * chosen by the mode given at construction. Mode 0 belongs to a HeraAncPage and hands the new
 * index to that page's handler as a retry task. Any other mode belongs to a PorscheAncHeadset and
 * does the work inline. It enables the ANC area, saves the choice, sends it to the headset when
 * the product qualifies and refreshes the dropdown. Both paths use a static flag on their page to
 * drop the first callback.
 */
package headset.anc;

import android.os.Handler;
import android.util.Log;
import android.view.View;

import app.anc.AncRetryRunnable;
import app.dispatch2.ErrorLogger;
import app.headset.HeadsetBinder;
import app.headset3.HeadsetFragment;
import app.util2.HeadsetFeatures;
import dropdown.ValueChangeListener;

import bz.zaa.mibudsm8.ui.activities.MiuiHeadsetActivity;
import bz.zaa.mibudsm8.views.MiuiHeadsetAncAdjustView;

/**
 * Holds the owning controller and a mode that picks which subclass the owner is cast to, so the
 * mode must match the owner's real type.
 */
public final class AncChangeListener implements ValueChangeListener {
    public final int mode;
    public final HeadsetAncController owner;

    public AncChangeListener(HeadsetAncController owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final void onValueChange(int index) {
        // Each branch reads a static flag that starts out true. The first call after the flag is
        // set clears it and returns without acting, so only later changes reach the device.
        switch (this.mode) {
            case 0:
                Log.d("M8MiHeadsetAncHera", "mIsInitial:" + HeraAncPage.initial);
                if (HeraAncPage.initial) {
                    HeraAncPage.initial = false;
                    return;
                } else {
                    ((Handler) ((HeraAncPage) this.owner).handlerRef.get()).post(new AncRetryRunnable(index, 1, this));
                    return;
                }
            default:
                Log.d("M8MiuiHeadsetForPorsche", "mIsInitial:" + PorscheAncHeadset.enabledFlag);
                if (PorscheAncHeadset.enabledFlag) {
                    PorscheAncHeadset.enabledFlag = false;
                    return;
                }
                // Index 0 means auto ANC is on. It is saved and recorded as 1, and sent as state
                // "01", so the manual ANC view is disabled. Any other index stores 0 and sends
                // "00".
                PorscheAncHeadset porscheAncHeadset = (PorscheAncHeadset) this.owner;
                ((View) porscheAncHeadset.rootViewRef.get()).findViewById(2131361873).setEnabled(index != 0);
                MiuiHeadsetAncAdjustView miuiHeadsetAncAdjustView = porscheAncHeadset.ancAdjustView;
                if (miuiHeadsetAncAdjustView != null) {
                    miuiHeadsetAncAdjustView.setEnableColor(index == 0);
                }
                HeadsetFragment headsetFragment = porscheAncHeadset.deviceInfoRef != null ? (HeadsetFragment) porscheAncHeadset.deviceInfoRef.get() : null;
                if (headsetFragment != null && headsetFragment.getActivity() != null) {
                    ((MiuiHeadsetActivity) headsetFragment.getActivity()).lastAdapterState = index == 0 ? 1 : 0;
                }
                boolean canStore = porscheAncHeadset.autoAncSettings != null && porscheAncHeadset.deviceInfoRef != null && porscheAncHeadset.deviceInfoRef.get() != null;
                if (canStore) {
                    porscheAncHeadset.autoAncSettings.putInt(index == 0 ? 1 : 0, "autoanc", ((HeadsetFragment) porscheAncHeadset.deviceInfoRef.get()).getActivity());
                }
                String state = index == 0 ? "01" : "00";
                try {
                    // The command is sent only for group-twelve products, and a failed send is
                    // logged so the UI still updates below.
                    if (HeadsetFeatures.isGroupTwelveCode(porscheAncHeadset.productId)) {
                        ((HeadsetBinder) porscheAncHeadset.deviceManagerRef.get()).handleCommand(132, porscheAncHeadset.device, "F2|37|".concat(state));
                    }
                } catch (Exception e) {
                    ErrorLogger.logError("error ", e, "M8MiuiHeadsetForPorsche");
                }
                porscheAncHeadset.updateAutoAncDropdown(index);
                ((View) porscheAncHeadset.rootViewRef.get()).findViewById(2131361873).invalidate();
                return;
        }
    }
}
