/*
 * Lazy initializer that builds the coroutine scope WidgetUpdater uses to launch widget refreshes.
 */
package app.bluetooth.widget;

import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.SupervisorKt;

public final class SettingsLoader extends Lambda implements Function0 {
    public static final SettingsLoader INSTANCE = new SettingsLoader(0);

    public SettingsLoader(int i) {
        super(i);
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        // A supervisor job stops a failed child launch from cancelling the scope, so later
        // refreshes can still start.
        CoroutineContext coroutineContext = SupervisorKt.SupervisorJob(null);
        // The IO dispatcher runs launched work off the caller's thread.
        CoroutineDispatcher dispatcher = Dispatchers.getIO();
        // Combines a supervisor job with the IO dispatcher.
        return CoroutineScopeKt.CoroutineScope(coroutineContext.plus(dispatcher));
    }
}
