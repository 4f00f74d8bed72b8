/*
 * Coroutine body that redraws the home-screen battery widgets for one Bluetooth device through
 * WidgetUpdater.updateWidgets, and skips the redraw when AppFlags.isEnabled() returns true. The
 * context and device are captured at construction, and create copies them into a fresh instance
 * for each launch.
 */
package app.bluetooth.widget;

import flags.AppFlags;
import kotlin.Lazy;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

public final class BatteryUpdateCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    public final BluetoothDevice $device;
    public final Context $info;

    public BatteryUpdateCoroutine(Context context, BluetoothDevice bluetoothDevice, Continuation contextNode) {
        super(2, contextNode);
        this.$info = context;
        this.$device = bluetoothDevice;
    }

    @Override
    public final Continuation create(Object obj, Continuation contextNode) {
        return new BatteryUpdateCoroutine(this.$info, this.$device, contextNode);
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object obj, Object obj2) {
        // Builds a fresh instance through create and runs its body straight through, since
        // invokeSuspend never suspends; the result is always Unit.
        BatteryUpdateCoroutine batteryUpdateCoroutine = (BatteryUpdateCoroutine) create((CoroutineScope) obj, (Continuation) obj2);
        Unit unit = Unit.INSTANCE;
        batteryUpdateCoroutine.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        // Rethrows if the resume value carries a failure, before any widget work is done.
        ResultKt.throwOnFailure(obj);
        if (!AppFlags.isEnabled()) {
            Lazy configHolder = WidgetUpdater.scope;
            WidgetUpdater.updateWidgets(this.$info, this.$device);
        }
        return Unit.INSTANCE;
    }
}
