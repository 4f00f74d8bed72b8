package app.results;

import androidx.activity.result.contract.ActivityResultContract;

/**
 * A registered result callback with the contract that turns an activity result into its value.
 */
public final class CallbackHolder {
    public final ResultCallback callback;
    public final ActivityResultContract contract;

    public CallbackHolder(ResultCallback callback, ActivityResultContract contract) {
        this.callback = callback;
        this.contract = contract;
    }
}
