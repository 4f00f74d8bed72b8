package app.dispatch;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.SystemClock;
import android.util.ArrayMap;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;

import androidx.core.content.res.ResourcesCompat;
import androidx.core.util.Consumer;
import androidx.work.WorkerParameters;
import androidx.work.impl.Processor;
import androidx.work.impl.StartStopToken;

import app.ble.callback.BleCommandCallback;
import app.ble.callback.BleConnectionManager;
import app.ble.callback.BluetoothConnectionManager;
import app.ble.callback.BluetoothDeviceHolder;
import app.ble.callback.EngineTask;
import callbacks.BluetoothListener;
import common.Checks;
import kotlin.jvm.internal.Intrinsics;
import app.motion.MotionTarget;
import bluetooth.BluetoothDeviceExt;
import bluetooth.BluetoothDeviceInfo;
import protocol.BaseError;
import protocol.CommandBase;

import com.microsoft.appcenter.crashes.CrashesListener;
import com.microsoft.appcenter.crashes.ingestion.models.ErrorAttachmentLog;
import com.microsoft.appcenter.crashes.ingestion.models.HandledErrorLog;
import com.microsoft.appcenter.crashes.ingestion.models.ManagedErrorLog;
import com.microsoft.appcenter.crashes.model.ErrorReport;
import com.microsoft.appcenter.crashes.utils.ErrorLogHelper;
import com.microsoft.appcenter.utils.AppCenterLog;
import com.microsoft.appcenter.utils.HandlerUtils;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.RejectedExecutionException;

/**
 * Runnable whose action is selected by {@code kind}; the other fields hold that action's arguments.
 */
public final class TaskRunnable implements Runnable {
    /**
     * Selects the branch in run(). Kind 16 is the velocity reset built by the VelocityEntry
     * constructor, kind 5 is the work start built by the three-argument constructor, and any kind
     * above 18 falls to the default branch.
     */
    public final int kind;
    public final Object target;
    public Object holder;
    public Object payload;

    /**
     * Each branch casts target, holder and payload to the types its kind expects. A runnable built
     * with a mismatched kind fails here with a ClassCastException, not at construction.
     */
    @Override
    public final void run() {
        Object target = this.target;
        switch (this.kind) {
            case 0: {
                Typeface typeface = (Typeface) this.payload;
                ResourcesCompat.FontCallback callBack = (ResourcesCompat.FontCallback) target;
                if (callBack != null) {
                    callBack.onFontRetrieved(typeface);
                    return;
                }
                return;
            }
            case 1:
                ((Consumer) target).accept(this.payload);
                return;
            // Any exception from the Callable is swallowed and reported as a null result. The
            // listener is then called on the holder Handler's thread through a kind-1 runnable,
            // never on the thread that ran the Callable.
            case 2: {
                Object result = null;
                try {
                    result = ((Callable) target).call();
                } catch (Exception ignored) {
                }
                ((Handler) this.holder).post(new TaskRunnable(this, (Consumer) this.payload, result, 1));
                return;
            }
            case 3: {
                List list = (List) target;
                // The follow-up call runs only if this runnable actually removed the entry. A
                // second run, or an entry already taken out, does nothing.
                if (list.contains((Runnable) this.payload)) {
                    list.remove((Runnable) this.payload);
                    Runnable fragmentStateManager = (Runnable) this.payload;
                    fragmentStateManager.run();
                    return;
                }
                return;
            }
            case 4:
                ((Runnable) target).run();
                if (Log.isLoggable("FragmentManager", 2)) {
                    Log.v("FragmentManager", "Transition for operation " + this.payload + "has completed");
                    return;
                }
                return;
            case 5:
                ((Processor) target).startWork((StartStopToken) this.payload, (WorkerParameters.RuntimeExtras) this.holder);
                return;
            case 6:
                // A missing window or any exception while setting the mode is ignored. The payload
                // is the soft input mode as an Integer.
                try {
                    Window window = ((Activity) target).getWindow();
                    if (window != null) {
                        window.setSoftInputMode(((Integer) this.payload).intValue());
                        return;
                    }
                    return;
                } catch (Exception ignored) {
                    return;
                }
            case 7:
                ((Runnable) target).run();
                ((Runnable) this.holder).run();
                return;
            case 8: {
                com.microsoft.appcenter.ingestion.models.Log log = (com.microsoft.appcenter.ingestion.models.Log) target;
                // Only ErrorLog entries produce a report, and it is handed to the UI thread.
                // Attachment and handled-error logs are dropped silently, and any other type only
                // logs a warning.
                if (log instanceof ManagedErrorLog) {
                    ManagedErrorLog errorLog = (ManagedErrorLog) log;
                    ErrorReport report = ErrorLogHelper.getErrorReportFromErrorLog(errorLog, null);
                    HandlerUtils.runOnUiThread(() -> ((CrashesListener) this.holder).onBeforeSending(report));
                    return;
                } else if ((log instanceof ErrorAttachmentLog) || (log instanceof HandledErrorLog)) {
                    return;
                } else {
                    AppCenterLog.warn("AppCenterCrashes", "A different type of log comes to crashes: " + log.getClass().getName());
                    return;
                }
            }
            case 9:
                ((Consumer) target).accept((RejectedExecutionException) this.payload);
                return;
            case 10: {
                // Iteration uses the CopyOnWriteArrayList snapshot, so listeners added or removed
                // during dispatch do not affect this pass. A null list means no one is notified.
                CopyOnWriteArrayList listeners = ((BluetoothConnectionManager) this.holder).listeners;
                if (listeners != null) {
                    Iterator<BluetoothListener> listenerIterator = ((CopyOnWriteArrayList<BluetoothListener>) listeners).iterator();
                    while (listenerIterator.hasNext()) {
                        listenerIterator.next().onError((BluetoothDeviceExt) target, (BaseError) this.payload);
                    }
                }
                return;
            }
            case 11: {
                CopyOnWriteArrayList listeners = ((BluetoothConnectionManager) this.holder).listeners;
                if (listeners != null) {
                    Iterator<BluetoothListener> listenerIterator = ((CopyOnWriteArrayList<BluetoothListener>) listeners).iterator();
                    while (listenerIterator.hasNext()) {
                        listenerIterator.next().onDeviceCommand((BluetoothDeviceExt) target, (CommandBase) this.payload);
                    }
                }
                return;
            }
            case 12: {
                CopyOnWriteArrayList listeners = ((BluetoothConnectionManager) this.holder).listeners;
                if (listeners != null) {
                    Iterator<BluetoothListener> listenerIterator = ((CopyOnWriteArrayList<BluetoothListener>) listeners).iterator();
                    while (listenerIterator.hasNext()) {
                        listenerIterator.next().onDeviceData((BluetoothDeviceExt) target);
                    }
                }
                return;
            }
            case 13: {
                // Handles UUID discovery for one device. A device with no EDR handle is logged and
                // ignored.
                BluetoothDeviceHolder bluetoothDeviceHolder = ((BluetoothConnectionManager) this.holder).host.profileManager;
                BluetoothDeviceInfo bluetoothDeviceInfo = (BluetoothDeviceInfo) target;
                BluetoothDevice bluetoothDevice = bluetoothDeviceInfo.deviceInfo.edrDevice;
                if (bluetoothDevice == null) {
                    Checks.logError("M8BluetoothEdr", "-onDeviceUuidsDiscovery- edr device is null.");
                    return;
                }
                Checks.log(3, "M8BluetoothEdr", "-onDeviceUuidsDiscovery- isRequestUuid : " + bluetoothDeviceHolder.requestingUuid + ", device : [" + bluetoothDevice.getName() + "]");
                // This path applies only when a UUID request is pending and the discovered device
                // matches the pending one. Otherwise control falls through to the operation-type
                // check below.
                if (bluetoothDeviceHolder.requestingUuid) {
                    BluetoothDeviceInfo pendingDeviceInfo = bluetoothDeviceHolder.pendingDevice;
                    if (pendingDeviceInfo != null && BluetoothConnectionManager.sameAddress(pendingDeviceInfo.deviceInfo.edrDevice, bluetoothDevice)) {
                        // The flag is cleared before acting, so a later discovery for the same
                        // device is not handled as a pending request again.
                        bluetoothDeviceHolder.requestingUuid = false;
                        int profileResult = bluetoothDeviceHolder.checkProfileConnection(bluetoothDevice);
                        Checks.log(3, "M8BluetoothEdr", "check device is connected byProfile result: " + profileResult);
                        // A profile result of 0 tries a profile connection. Result 2 starts SPP
                        // only when the device has no channel type and its SPP status is not 2.
                        // Every other result is logged and ignored.
                        if (profileResult == 0) {
                            if (bluetoothDeviceHolder.connectByProfiles(bluetoothDevice) != 0) {
                                Checks.log(4, "M8BluetoothEdr", "-onDeviceUuidsDiscovery- connectByProfiles failed");
                                // Any queued retry is cancelled first, so at most one retry for
                                // this holder is pending. The new one fires 5000 ms later.
                                EngineTask oldRetryTask = bluetoothDeviceHolder.retryTask;
                                if (oldRetryTask != null) {
                                    Checks.mainHandler.removeCallbacks(oldRetryTask);
                                    bluetoothDeviceHolder.retryTask = null;
                                }
                                EngineTask newRetryTask = new EngineTask(bluetoothDeviceHolder, bluetoothDeviceInfo);
                                bluetoothDeviceHolder.retryTask = newRetryTask;
                                Checks.mainHandler.postDelayed(newRetryTask, 5000L);
                                return;
                            }
                            return;
                        } else if (profileResult == 2) {
                            boolean sppConnected = bluetoothDeviceInfo.sppStatus == 2;
                            BluetoothDeviceExt bluetoothDeviceExt = bluetoothDeviceInfo.deviceInfo;
                            if (!bluetoothDeviceExt.hasChannelType() && !sppConnected) {
                                Checks.log(4, "M8BluetoothEdr", "-onDeviceUuidsDiscovery-  connectSppDevice");
                                bluetoothDeviceHolder.engine.statusNotifier.connectSpp(bluetoothDeviceInfo);
                                return;
                            }
                            return;
                        } else {
                            Checks.log(5, "M8BluetoothEdr", "-onDeviceUuidsDiscovery- don't handler.");
                            return;
                        }
                    }
                }
                // Reached when no request is pending or the device differs. Nothing happens unless
                // the operation type is 3 and the channel status is 1.
                BluetoothDeviceExt currentDeviceExt = bluetoothDeviceInfo.deviceInfo;
                if (currentDeviceExt.currentOpType != 3 || bluetoothDeviceInfo.channelStatus != 1) {
                    return;
                }
                // Devices with a channel type go through the connection manager. Others go through
                // the status notifier.
                if (currentDeviceExt.hasChannelType()) {
                    int bleStatus = bluetoothDeviceInfo.bleStatus;
                    if (bleStatus != 1 || bleStatus != 2) {
                        bluetoothDeviceHolder.engine.connectionManager.connectBleDevice(bluetoothDeviceInfo);
                        return;
                    }
                    return;
                }
                int sppStatus = bluetoothDeviceInfo.sppStatus;
                if (sppStatus != 1 || sppStatus != 2) {
                    bluetoothDeviceHolder.engine.statusNotifier.connectSpp(bluetoothDeviceInfo);
                    return;
                }
                return;
            }
            case 14: {
                BleConnectionManager bleConnectionManager = (BleConnectionManager) this.holder;
                // The counter is incremented before the check. From 0, the first call (count 1)
                // retries enabling the notification, and the second call (count 2) gives up.
                int attempts = bleConnectionManager.retryCount + 1;
                bleConnectionManager.retryCount = attempts;
                if (attempts < 2) {
                    bleConnectionManager.enableNotification((BluetoothDeviceInfo) target, (UUID) this.payload);
                    return;
                } else {
                    // On giving up, the counter goes back to 0 so a later sequence starts fresh.
                    // The device is then marked with error 267 and the failure callback runs.
                    Checks.logError("M8BluetoothBle", "retry enable ble notification times over.");
                    ((BleConnectionManager) this.holder).retryCount = 0;
                    ((BluetoothDeviceInfo) target).setFailedReason(267);
                    ((BleConnectionManager) this.holder).disconnectDevice((BluetoothDeviceInfo) target);
                    return;
                }
            }
            case 15:
                // A null device is only logged, together with the payload device.
                if (((BluetoothDeviceInfo) target) != null) {
                    Checks.log(5, "M8BluetoothBle", "-notifyDeviceCommunicationWay- Normal Work Mode, connect spp.");
                    ((BleCommandCallback) this.holder).owner.manager.statusNotifier.connectSpp((BluetoothDeviceInfo) target);
                    return;
                }
                Checks.logError("M8BluetoothBle", "notifyCommWayChangeOnConnectingCallBack Find device :" + ((BluetoothDeviceExt) this.payload) + " failed.");
                return;
            case 16: {
                // The target is held weakly, so a pending reset does not keep it alive. If it has
                // been collected, nothing is reset.
                MotionTarget motionTarget = (MotionTarget) ((WeakReference) this.holder).get();
                if (motionTarget != null) {
                    // Reset the velocity only when no running task animates this property.
                    motionTarget.resetVelocity(this.payload);
                    return;
                }
                return;
            }
            case 17: {
                View view = (View) target;
                Runnable exec = (Runnable) this.payload;
                ViewParent parent = view.getParent();
                // Does nothing unless the parent is a ViewGroup. The view is measured with the
                // parent's measured width and height, state bits included.
                if (parent instanceof ViewGroup) {
                    // The tag is set only while the view is measured and the runnable runs, and it
                    // is cleared right after.
                    view.setTag(269156356, Boolean.TRUE);
                    int layoutParams = ((ViewGroup) parent).getMeasuredWidthAndState();
                    int layoutParams2 = ((ViewGroup) parent).getMeasuredHeightAndState();
                    view.measure(layoutParams, layoutParams2);
                    exec.run();
                    view.setTag(269156356, null);
                    return;
                }
                return;
            }
            case 18: {
                // Applies a state at once: the state's values are written to the target and
                // listeners are told the transition has already finished.
                ((MotionTarget) this.holder).setTo(target, this.payload);
                return;
            }
            default:
                ((MotionTarget) target).cancel((Object[]) this.payload);
                return;
        }
    }

    /**
     * Parameter order differs from field order: holder, target, payload, then kind.
     */
    public TaskRunnable(Object holder, Object target, Object payload, int kind) {
        this.kind = kind;
        this.holder = holder;
        this.target = target;
        this.payload = payload;
    }

    /**
     * Reset runnable for one velocity entry; holder (a weak reference to the target) and payload
     * (the property) are filled in before each post.
     */
    public TaskRunnable(Object config) {
        this.kind = 16;
        this.target = config;
    }

    public TaskRunnable(Processor processor, StartStopToken workSpec, WorkerParameters.RuntimeExtras wrapper) {
        this.kind = 5;
        // The processor must not be null. The work token and wrapper are stored without checks.
        Intrinsics.checkNotNull(processor, "processor");
        this.target = processor;
        this.payload = workSpec;
        this.holder = wrapper;
    }
}
