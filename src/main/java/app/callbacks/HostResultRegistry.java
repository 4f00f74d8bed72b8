package app.callbacks;

import android.content.Intent;

import androidx.activity.result.ActivityResult;

import app.results.CallbackHolder;
import app.results.ResultRegistry;

/**
 * The result registry of a host activity: hands an activity result to the callback registered for
 * its request code, or keeps it until that callback registers.
 */
public class HostResultRegistry extends ResultRegistry {

    /** False when no key is registered for the request code. */
    public final boolean dispatchResult(int requestCode, int resultCode, Intent data) {
        String key = this.keysByRequestCode.get(requestCode);
        if (key == null) {
            return false;
        }
        CallbackHolder holder = this.callbacksByKey.get(key);
        if (holder != null && holder.callback != null && this.launchedKeys.contains(key)) {
            holder.callback.onResult(holder.contract.parseResult(resultCode, data));
            this.launchedKeys.remove(key);
        } else {
            this.parsedPendingResults.remove(key);
            this.pendingResults.put(key, new ActivityResult(resultCode, data));
        }
        return true;
    }
}
