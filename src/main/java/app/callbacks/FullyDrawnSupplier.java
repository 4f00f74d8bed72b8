/*
 * Adapts an activity's reportFullyDrawn call into a Kotlin Function0, so it can be passed as a
 * no-argument callback that returns null.
 */
package app.callbacks;

import androidx.fragment.app.FragmentActivity;

import kotlin.jvm.functions.Function0;

public final class FullyDrawnSupplier implements Function0<Object> {
    public final FragmentActivity activity;

    public FullyDrawnSupplier(FragmentActivity fragmentActivity) {
        this.activity = fragmentActivity;
    }

    @Override
    public final Object invoke() {
        this.activity.reportFullyDrawn();
        return null;
    }
}
