package app.anc;

import android.util.Log;
import android.view.View;

import app.dispatch2.ErrorLogger;
import app.headset.HeadsetBinder;
import app.headset3.HeadsetFragment;
import app.util2.HeadsetFeatures;

import bz.zaa.mibudsm8.ui.activities.MiuiHeadsetActivity;

import headset.anc.AncChangeListener;
import headset.anc.HeraAncPage;

/**
 * Applies an auto ANC choice made on the auto ANC dropdown of a {@link HeraAncPage}; posted to the
 * page's UI handler by {@link AncChangeListener} mode 0. Index 0 turns auto ANC on ("01"), any
 * other index turns it off ("00"), as on the other ANC pages.
 */
public final class AncRetryRunnable implements Runnable {
    public final int index;
    public final int type;
    public final AncChangeListener listener;

    public AncRetryRunnable(int index, int type, AncChangeListener listener) {
        this.index = index;
        this.type = type;
        this.listener = listener;
    }

    @Override
    public void run() {
        HeraAncPage page = (HeraAncPage) this.listener.owner;
        int index = this.index;
        Log.d("M8MiHeadsetAncHera", "auto anc index " + index);
        ((View) page.rootViewRef.get()).findViewById(2131361873).setEnabled(index != 0);
        if (page.ancAdjustView != null) {
            page.ancAdjustView.setEnableColor(index == 0);
        }
        HeadsetFragment headsetFragment = page.deviceInfoRef != null ? (HeadsetFragment) page.deviceInfoRef.get() : null;
        MiuiHeadsetActivity activity = headsetFragment != null ? (MiuiHeadsetActivity) headsetFragment.getActivity() : null;
        if (activity != null) {
            activity.lastAdapterState = index == 0 ? 1 : 0;
            if (page.autoAncStore != null) {
                page.autoAncStore.putInt(index == 0 ? 1 : 0, "autoanc", activity);
            }
        }
        String state = index == 0 ? "01" : "00";
        try {
            if (HeadsetFeatures.isGroupOneCode(page.productId)) {
                ((HeadsetBinder) page.deviceManagerRef.get()).handleCommand(132, page.device, "F2|37|".concat(state));
            }
        } catch (Exception e) {
            ErrorLogger.logError("error ", e, "M8MiHeadsetAncHera");
        }
        page.setAutoAncIndex(index);
        ((View) page.rootViewRef.get()).findViewById(2131361873).invalidate();
    }
}
