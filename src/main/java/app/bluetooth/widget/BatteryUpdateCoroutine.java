package app.bluetooth.widget;

import app.config.ConfigHolder;
import app.config.Unit;
import app.context.ContextNode;
import app.coroutine.SuspendLambda;
import app.dispatch4.CoroutineScope;
import app.check.Checks;
import app.flags.AppFlags;
import app.functions.Function;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

/**
 * Coroutine body that redraws widgets for one device. create copies the captured context and
 * device into each new instance.
 */
public final class BatteryUpdateCoroutine extends SuspendLambda implements Function {
    public final BluetoothDevice $device;
    public final Context $info;

    public BatteryUpdateCoroutine(Context context, BluetoothDevice bluetoothDevice, ContextNode contextNode) {
        super(2, contextNode);
        this.$info = context;
        this.$device = bluetoothDevice;
    }

    @Override
    public final ContextNode create(Object obj, ContextNode contextNode) {
        return new BatteryUpdateCoroutine(this.$info, this.$device, contextNode);
    }

    @Override // app.functions.Function
    public final Object invoke(Object obj, Object obj2) {
        // A fresh instance is created and run directly, so each call starts from the captured
        // values.
        BatteryUpdateCoroutine batteryUpdateCoroutine = (BatteryUpdateCoroutine) create((CoroutineScope) obj, (ContextNode) obj2);
        Unit unit = Unit.INSTANCE;
        batteryUpdateCoroutine.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        Checks.throwOnFailure(obj);
        // Widgets are redrawn only while AppFlags.isEnabled() is false; otherwise the call returns
        // without touching them.
        if (!AppFlags.isEnabled()) {
            ConfigHolder configHolder = WidgetUpdater.scope;
            WidgetUpdater.updateWidgets(this.$info, this.$device);
        }
        return Unit.INSTANCE;
    }
}
