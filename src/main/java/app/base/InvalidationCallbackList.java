/*
 * Drops dead remote callbacks for the owning invalidation service: when a callback's process dies,
 * the Integer cookie it was registered with is removed from the service's f.
 */
package app.base;

import android.os.IInterface;
import android.os.RemoteCallbackList;

import androidx.room.MultiInstanceInvalidationService;

public final class InvalidationCallbackList extends RemoteCallbackList {
    public final MultiInstanceInvalidationService service;

    public InvalidationCallbackList(MultiInstanceInvalidationService multiInstanceInvalidationService) {
        this.service = multiInstanceInvalidationService;
    }

    @Override
    public final void onCallbackDied(IInterface iInterface, Object object) {
        this.service.f.remove(((Integer)object));
    }
}
