package app.bluetooth.widget;

import app.collections.LambdaBase;
import app.dispatch4.CoroutineContext;
import app.dispatch4.IoDispatchers;
import app.dispatch5.Dispatcher;
import app.check.Checks;
import app.protocol.CommandCodec;
import app.functions.Function0;
import app.scheduler.SchedulerHolder;

/**
 * Supplies the coroutine scope held by WidgetUpdater.scope. INSTANCE is shared by every caller.
 */
public final class SettingsLoader extends LambdaBase implements Function0 {
    public static final SettingsLoader INSTANCE = new SettingsLoader(0);

    public SettingsLoader(int i) {
        super(i);
    }

    @Override // app.functions.Function0
    public final Object invoke() {
        CoroutineContext coroutineContext = Checks.getCoroutineContext();
        Dispatcher dispatcher = IoDispatchers.defaultDispatcher;
        // Combines the current coroutine context with SchedulerHolder.dispatcher.
        return CommandCodec.createScope(Checks.plus(coroutineContext, SchedulerHolder.dispatcher));
    }
}
