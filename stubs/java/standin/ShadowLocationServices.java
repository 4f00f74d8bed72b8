package standin;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.CancellationSignal;
import android.os.Handler;
import android.os.Looper;
import com.google.android.gms.location.CurrentLocationRequest;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.Priority;
import com.google.android.gms.tasks.CancellationToken;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import java.lang.reflect.Proxy;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stands for Google Play services behind the fused location client, which is not to be had here:
 * the client that LocationServices hands out answers getCurrentLocation from Android's own
 * LocationManager (Robolectric's): the provider that the request's priority asks for, its last
 * fix when no older than the request accepts, otherwise the next fix within the request's duration
 * (null when none comes). The client's other members are not offered.
 */
@Implements(LocationServices.class)
public class ShadowLocationServices {

    @Implementation
    protected static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
        LocationManager manager = context.getSystemService(LocationManager.class);
        return (FusedLocationProviderClient) Proxy.newProxyInstance(FusedLocationProviderClient.class.getClassLoader(),
                new Class<?>[] {FusedLocationProviderClient.class}, (proxy, method, args) -> {
                    if (method.getName().equals("getCurrentLocation") && args[0] instanceof CurrentLocationRequest) {
                        return currentLocation(manager, (CurrentLocationRequest) args[0], (CancellationToken) args[1]);
                    }
                    throw new UnsupportedOperationException(method.getName() + " is not offered by the stand-in");
                });
    }

    private static Task<Location> currentLocation(LocationManager manager, CurrentLocationRequest request, CancellationToken token) {
        String provider = request.getPriority() == Priority.PRIORITY_HIGH_ACCURACY
                ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
        TaskCompletionSource<Location> answer = new TaskCompletionSource<>();
        Location last = manager.getLastKnownLocation(provider);
        if (last != null && last.getElapsedRealtimeAgeMillis() <= request.getMaxUpdateAgeMillis()) {
            answer.setResult(last);
            return answer.getTask();
        }
        CancellationSignal signal = new CancellationSignal();
        if (token != null) {
            token.onCanceledRequested(signal::cancel);
        }
        Handler main = new Handler(Looper.getMainLooper());
        manager.getCurrentLocation(provider, signal, main::post, answer::trySetResult);
        main.postDelayed(() -> {
            signal.cancel();
            answer.trySetResult(null);
        }, request.getDurationMillis());
        return answer.getTask();
    }
}
