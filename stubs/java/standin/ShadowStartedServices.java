package standin;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import java.util.HashMap;
import java.util.Map;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowService;
import org.robolectric.util.ReflectionHelpers;

/**
 * Stand-in for Android's rule on started services, which Robolectric's host leaves out: it models
 * only bound services ({@code robolectric.bindRealServices}) and destroys one at its last unbind.
 * On Android a service of the app's own package that was started ({@code startService},
 * {@code startForegroundService}) is created and stays alive, one instance serving every bind,
 * until it is stopped, and each start hands its intent to that instance's {@code onStartCommand}
 * on the main thread with the next start id. Here the host holds such a service with a bind of its
 * own from its start to its {@code stopService}, and hands each start to the instance that
 * Robolectric's bound-services host created for it. A service's own {@code stopSelf} stays as
 * Robolectric records it (a shadow of {@code Service} would displace Robolectric's shadows of its
 * subclasses: IntentService, JobService...); a service that stopped itself is let go at its next
 * start, which creates a new instance. Everything else stays Robolectric's.
 */
@Implements(className = ShadowContextImpl.CLASS_NAME, isInAndroidSdk = false)
public class ShadowStartedServices extends ShadowContextImpl {
    /** The host's own bind of each started service of this phone (test application). */
    private static final Map<ComponentName, Hold> started = new HashMap<>();
    private static Application phone;

    private static Map<ComponentName, Hold> started() {
        if (phone != RuntimeEnvironment.getApplication()) {
            phone = RuntimeEnvironment.getApplication();
            started.clear();
        }
        return started;
    }

    @Override
    @Implementation
    protected ComponentName startService(Intent service) {
        ComponentName component = ownService(service);
        if (component != null) {
            synchronized (started) {
                Hold hold = started().get(component);
                Service instance = hold == null ? null : hold.instance();
                ShadowService shadow = instance == null ? null : Shadow.extract(instance);
                if (shadow != null && shadow.isStoppedBySelf()
                        && (shadow.getStopSelfId() == 0 || shadow.getStopSelfId() == hold.lastStartId)) {
                    // it stopped itself: the host lets it go, and this start creates a new instance
                    RuntimeEnvironment.getApplication().unbindService(started().remove(component));
                    hold = null;
                }
                if (hold == null) {
                    hold = new Hold(component);
                    started().put(component, hold);
                    RuntimeEnvironment.getApplication().bindService(new Intent(service), hold, Context.BIND_AUTO_CREATE);
                }
                // after the instance's creation, which the bind posted to the main thread
                Hold held = hold;
                Intent start = new Intent(service);
                int startId = ++hold.lastStartId;
                new Handler(Looper.getMainLooper()).post(() -> {
                    Service created = held.instance();
                    if (created != null) {
                        created.onStartCommand(start, 0, startId);
                    }
                });
            }
        }
        return super.startService(service);
    }

    @Override
    @Implementation
    protected boolean stopService(Intent service) {
        // the host's bind ends: the host destroys the service once no one else is bound
        ComponentName component = ownService(service);
        synchronized (started) {
            ServiceConnection host = component == null ? null : started().remove(component);
            if (host != null) {
                RuntimeEnvironment.getApplication().unbindService(host);
            }
        }
        return super.stopService(service);
    }

    /** The host's bind of one started service, and the id of its last start. */
    private static final class Hold implements ServiceConnection {
        final ComponentName component;
        int lastStartId;

        Hold(ComponentName component) {
            this.component = component;
        }

        /** The instance that Robolectric's bound-services host created for it (null until then). */
        Service instance() {
            Object bound = ReflectionHelpers.getField(Shadow.extract(ShadowInstrumentation.getInstrumentation()), "realBoundServices");
            synchronized (bound) {
                Map<ComponentName, Object> records = ReflectionHelpers.getField(bound, "records");
                Object record = records.get(component);
                return record == null ? null : ReflectionHelpers.getField(record, "service");
            }
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    }

    /** The component of a service of the app's own package, with the host's bound services on (else null). */
    private static ComponentName ownService(Intent service) {
        Context app = RuntimeEnvironment.getApplication();
        ResolveInfo found = Boolean.getBoolean("robolectric.bindRealServices") ? app.getPackageManager().resolveService(service, 0) : null;
        if (found == null || found.serviceInfo == null || !app.getPackageName().equals(found.serviceInfo.packageName)) {
            return null;
        }
        return new ComponentName(found.serviceInfo.packageName, found.serviceInfo.name);
    }
}
