package app.work;

import androidx.fragment.app.Fragment;

import app.headset3.HeadsetFragment;
import app.headset3.OtaCheckTask;
import bz.zaa.mibudsm8.ui.activities.MiuiHeadsetActivity;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Result of a file pick, called on the main thread with what the picker's loader read. Kind 1:
 * a firmware file was copied to OTA.bin (null when copying failed); the headset page then flashes
 * it.
 */
public final class ActivityCallback implements Function1<Object, Unit> {
    public final int kind;
    public final MiuiHeadsetActivity activity;

    public ActivityCallback(int kind, MiuiHeadsetActivity activity) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public Unit invoke(Object result) {
        if (kind == 1 && result != null) {
            for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
                if (fragment instanceof HeadsetFragment) {
                    new OtaCheckTask((HeadsetFragment) fragment, 0).run();
                }
            }
        }
        return Unit.INSTANCE;
    }
}
