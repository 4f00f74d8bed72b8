package app.callbacks;

import androidx.fragment.app.FragmentActivity;

import function.ValueSupplier;

public final class FullyDrawnSupplier implements ValueSupplier {
    public final HostActivity activity;

    public FullyDrawnSupplier(FragmentActivity fragmentActivity) {
        this.activity = fragmentActivity;
    }

    @Override
    public final Object get() {
        this.activity.reportFullyDrawn();
        return null;
    }
}
