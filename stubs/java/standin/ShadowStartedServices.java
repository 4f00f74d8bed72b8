package standin;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.os.IBinder;
import java.util.HashMap;
import java.util.Map;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

/**
 * Stand-in for Android's rule on started services, which Robolectric's host leaves out: it models
 * only bound services ({@code robolectric.bindRealServices}) and destroys one at its last unbind.
 * On Android a service of the app's own package that was started ({@code startService},
 * {@code startForegroundService}) is created and stays alive, one instance serving every bind,
 * until it is stopped. Here the host holds such a service with a bind of its own from its start to
 * its {@code stopService}. A service's own {@code stopSelf} stays as Robolectric records it: a
 * shadow of {@code Service} would displace Robolectric's shadows of its subclasses (IntentService,
 * JobService...). Everything else stays Robolectric's.
 */
@Implements(className = ShadowContextImpl.CLASS_NAME, isInAndroidSdk = false)
public class ShadowStartedServices extends ShadowContextImpl {
    /** The host's own bind of each started service of this phone (test application). */
    private static final Map<ComponentName, ServiceConnection> started = new HashMap<>();
    private static Application phone;

    private static Map<ComponentName, ServiceConnection> started() {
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
        if (component != null && !started().containsKey(component)) {
            ServiceConnection host = new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName name, IBinder binder) {
                }

                @Override
                public void onServiceDisconnected(ComponentName name) {
                }
            };
            started().put(component, host);
            RuntimeEnvironment.getApplication().bindService(new Intent(service), host, Context.BIND_AUTO_CREATE);
        }
        return super.startService(service);
    }

    @Override
    @Implementation
    protected boolean stopService(Intent service) {
        // the host's bind ends: the host destroys the service once no one else is bound
        ComponentName component = ownService(service);
        ServiceConnection host = component == null ? null : started().remove(component);
        if (host != null) {
            RuntimeEnvironment.getApplication().unbindService(host);
        }
        return super.stopService(service);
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
