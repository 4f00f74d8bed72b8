/*
 * Builds a saved-state Bundle for one of three hosts, chosen by the type code. Code 0 snapshots a
 * HostActivity's result registry. Code 1 flushes a FragmentActivity's fragment work and stops its
 * fragment lifecycle. Any other code hands off to a FragmentManager's saveAllState. The value must
 * be of the class its case casts to, or the cast fails.
 */
package app.callbacks;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;

import result.ResultRegistry;

import savedstate.StateProvider;

import java.util.ArrayList;
import java.util.HashMap;

public final class StateSaver implements StateProvider {
    public final int type;
    public final Object value;

    public StateSaver(int i, Object obj) {
        this.type = i;
        this.value = obj;
    }

    @Override
    public final Bundle saveState() {
        int i = this.type;
        Object obj = this.value;
        switch (i) {
            case 0:
                HostActivity host = (HostActivity) obj;
                host.getClass();
                Bundle bundle = new Bundle();
                ResultRegistry resultRegistry = host.activityResultRegistry;
                resultRegistry.getClass();
                // Request codes and keys come from the values() and keySet() views of this one
                // unchanged map, so the two lists line up by index. The pending results are saved
                // as a clone, not the live registry bundle.
                HashMap hashMap = resultRegistry.keyToRc;
                bundle.putIntegerArrayList("KEY_COMPONENT_ACTIVITY_REGISTERED_RCS", new ArrayList<>(hashMap.values()));
                bundle.putStringArrayList("KEY_COMPONENT_ACTIVITY_REGISTERED_KEYS", new ArrayList<>(hashMap.keySet()));
                bundle.putStringArrayList("KEY_COMPONENT_ACTIVITY_LAUNCHED_KEYS", new ArrayList<>(resultRegistry.launchedKeys));
                bundle.putBundle("KEY_COMPONENT_ACTIVITY_PENDING_RESULT", (Bundle) resultRegistry.pendingResult.clone());
                return bundle;
            case 1:
                FragmentActivity host2 = (FragmentActivity) obj;
                int i2 = FragmentActivity.B_3;
                // Repeat until no fragment state changes remain
                while (FragmentActivity.m(host2.mFragments.getSupportFragmentManager())) {
                }
                // ON_STOP is dispatched only after the loop has finished, and this path returns an
                // empty Bundle because it stores no state of its own.
                host2.mFragmentLifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_STOP);
                return new Bundle();
            default:
                return ((FragmentManager) obj).saveAllState();
        }
    }
}
