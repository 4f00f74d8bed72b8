package headset.anc;

import android.view.View;

import app.dispatch2.ErrorLogger;
import app.headset.HeadsetBinder;
import app.headset3.HeadsetFragment;
import app.util2.HeadsetFeatures;

import bz.zaa.mibudsm8.R;
import bz.zaa.mibudsm8.ui.activities.MiuiHeadsetActivity;
import bz.zaa.mibudsm8.views.MiuiHeadsetAncAdjustView;

import com.microsoft.appcenter.AppCenter;

import java.lang.reflect.Method;

/**
 * The id picks the behaviour. Id 0 treats target as an AncController and applies the auto ANC
 * switch state. Any other id treats target as the App Center instance and finishes its
 * configuration. The target's type must match the id, or the cast fails.
 */
public final class HeadsetStateTask implements Runnable {
    public final int id;

    public final Object target;

    public final boolean flag;

    public HeadsetStateTask(Object target, boolean flag, int id) {
        this.id = id;
        this.target = target;
        this.flag = flag;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int id = this.id;
        Object target = this.target;
        boolean flag = this.flag;
        switch (id) {
            case 0:
                // A true flag means auto ANC is on. The ANC button is then disabled and the state
                // is 1; otherwise the button is enabled and the state is 0.
                AncController ancController = (AncController) target;
                ((View) ancController.rootViewRef.get()).findViewById(R.id.btn_3anc_anc).setEnabled(!flag);
                int state = flag ? 1 : 0;
                MiuiHeadsetAncAdjustView miuiHeadsetAncAdjustView = ancController.ancAdjustView;
                if (miuiHeadsetAncAdjustView != null) {
                    miuiHeadsetAncAdjustView.setEnableColor(state != 0);
                }
                HeadsetFragment headsetFragment = ancController.deviceInfoRef != null ? (HeadsetFragment) ancController.deviceInfoRef.get() : null;
                MiuiHeadsetActivity miuiHeadsetActivity = headsetFragment != null ? (MiuiHeadsetActivity) headsetFragment.getActivity() : null;
                if (miuiHeadsetActivity != null) {
                    miuiHeadsetActivity.lastAdapterState = state;
                    if (ancController.autoAncStore != null && ancController.deviceInfoRef != null && ancController.deviceInfoRef.get() != null) {
                        ancController.autoAncStore.putValue(state, "autoanc", miuiHeadsetActivity);
                    }
                }
                try {
                    if (HeadsetFeatures.isListedCode(ancController.productId)) {
                        HeadsetBinder binder = (HeadsetBinder) ancController.deviceManagerRef.get();
                        // Only listed products get the command: state 1 sends "F2|37|01" and state
                        // 0 sends "F2|37|00".
                        String command = "F2|37|".concat(state != 0 ? "01" : "00");
                        binder.handleCommand(132, ancController.device, command);
                    }
                } catch (Exception e) {
                    // A failed send is logged and swallowed, so the button is still invalidated
                    // below.
                    ErrorLogger.logError("error ", e, "M8MiHeadsetAncEros");
                }
                ((View) ancController.rootViewRef.get()).findViewById(R.id.btn_3anc_anc).invalidate();
                return;
            default:
                // App Center's last configuration step: target is the App Center instance and the
                // flag tells whether the app configured it. This is the library's private
                // AppCenter.finishConfiguration(boolean), reached through reflection.
                try {
                    Method finishConfiguration = AppCenter.class.getDeclaredMethod("finishConfiguration", boolean.class);
                    finishConfiguration.setAccessible(true);
                    finishConfiguration.invoke((AppCenter) target, flag);
                } catch (ReflectiveOperationException e) {
                    ErrorLogger.logError("error ", e, "AppCenter");
                }
                return;
        }
    }
}
