package platform;

import android.content.Context;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * The app's background-work scheduler: the application context work is scheduled for and the
 * single thread scheduling tasks run on.
 */
public final class WorkScheduler {
    private static WorkScheduler instance;

    public final Context context;
    public final Executor taskExecutor = Executors.newSingleThreadExecutor();

    private WorkScheduler(Context context) {
        this.context = context;
    }

    public static synchronized WorkScheduler getInstance(Context context) {
        if (instance == null) {
            instance = new WorkScheduler(context.getApplicationContext());
        }
        return instance;
    }
}
