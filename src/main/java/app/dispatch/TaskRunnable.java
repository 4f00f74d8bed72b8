/*
 * Packs many unrelated deferred actions into one Runnable. run() switches on kind and casts
 * target, holder and payload to whatever that branch expects, so each construction must pair a
 * kind with matching argument types or the cast throws ClassCastException. Branches cover font and
 * consumer callbacks, Callable results posted back through a Handler, Bluetooth listener fan-out
 * and connection follow-ups, crash-log callbacks and animation state changes. Kind 18 records
 * velocity samples per property and schedules a kind-16 instance of this class, kept in each
 * VelocityEntry, to reset that velocity later.
 */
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
import app.anim.AnimUtils;
import app.anim.AnimValues;
import app.anim.Logger2;
import app.animation.AnimClock;
import app.animation.AnimRunner;
import app.animation.AnimTask;
import app.animation.RunnerState;
import app.base.TargetFactory;
import app.config.TransitionConfig;
import app.listener.ListenerNotifier;
import app.listener.UpdateInfo;
import app.motion.AnimManager;
import app.motion.MotionTarget;
import app.motion.VelocityEntry;
import app.motion.ViewMotionTarget;
import app.property.AnimProperty;
import app.property.IntAnimProperty;
import app.state.AnimState;
import app.state.StateManager;
import app.state.StateValue;
import app.util.ConnectedDeviceList;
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
     * Fixed at construction. Values 0 to 18 select a named branch in run(), and any other value
     * takes the default branch.
     */
    public final int kind;
    /**
     * The main object each branch acts on. It is final, unlike holder and payload, which kind 18
     * rewrites on a stored kind-16 instance before reposting it.
     */
    public final Object target;
    /**
     * Secondary argument. For the kind-16 reset task it holds a WeakReference to the MotionTarget,
     * so a pending reset does not keep that target reachable.
     */
    public Object holder;
    /**
     * Branch-specific value. For kind 16 it names the AnimProperty whose velocity is reset, and
     * kind 18 sets it again each time it reposts the task.
     */
    public Object payload;

    @Override
    public final void run() {
        Object target = this.target;
        switch (this.kind) {
            // Hands the payload Typeface to the callback. A null callback makes this a no-op.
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
            // Runs the Callable on whichever thread runs this task; if it throws, the exception is
            // dropped and result stays null. The result is then posted to the holder Handler as a
            // new kind-1 task whose target is the payload Consumer, so the consumer receives the
            // value, or null, on that Handler's thread.
            case 2: {
                Object result = null;
                try {
                    result = ((Callable) target).call();
                } catch (Exception ignored) {
                }
                ((Handler) this.holder).post(new TaskRunnable(this, (Consumer) this.payload, result, 1));
                return;
            }
            // Runs the payload only if it is still in the list, removing it first. It therefore
            // runs at most once through this path even if several such tasks are posted for it.
            case 3: {
                List list = (List) target;
                if (list.contains((Runnable) this.payload)) {
                    list.remove((Runnable) this.payload);
                    Runnable fragmentStateManager = (Runnable) this.payload;
                    fragmentStateManager.run();
                    return;
                }
                return;
            }
            // Runs the target first and then logs only when verbose logging is enabled for that
            // tag. The payload appears only in the log text.
            case 4:
                ((Runnable) target).run();
                if (Log.isLoggable("FragmentManager", 2)) {
                    Log.v("FragmentManager", "Transition for operation " + this.payload + "has completed");
                    return;
                }
                return;
            // Starts work on the Processor with the token from payload and the extras from holder,
            // which matches how the three-argument constructor fills those fields.
            case 5:
                ((Processor) target).startWork((StartStopToken) this.payload, (WorkerParameters.RuntimeExtras) this.holder);
                return;
            // The payload must be an Integer soft-input mode. A missing window skips the call, and
            // any exception, including a failed cast, is swallowed.
            case 6:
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
            // Runs target before holder, so if target throws, holder does not run.
            case 7:
                ((Runnable) target).run();
                ((Runnable) this.holder).run();
                return;
            // Only a ManagedErrorLog produces a callback: its report is built on the current
            // thread and onBeforeSending is then called on the UI thread. Attachment and
            // handled-error logs are skipped without a message, and any other log type is logged
            // as a warning.
            case 8: {
                com.microsoft.appcenter.ingestion.models.Log log = (com.microsoft.appcenter.ingestion.models.Log) target;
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
            // Kinds 10, 11 and 12 share one pattern over the manager's CopyOnWriteArrayList of
            // listeners. Its iterator walks a snapshot, so listeners added or removed during a
            // callback do not change the current pass, and a null list means no one is notified.
            // Kind 10 reports an error, 11 a command and 12 device data.
            case 10: {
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
            // Handles finished UUID discovery for an EDR device. An info object without an EDR
            // device is logged and ignored.
            case 13: {
                BluetoothDeviceHolder bluetoothDeviceHolder = ((BluetoothConnectionManager) this.holder).host.profileManager;
                BluetoothDeviceInfo bluetoothDeviceInfo = (BluetoothDeviceInfo) target;
                BluetoothDevice bluetoothDevice = bluetoothDeviceInfo.deviceInfo.edrDevice;
                if (bluetoothDevice == null) {
                    Checks.logError("M8BluetoothEdr", "-onDeviceUuidsDiscovery- edr device is null.");
                    return;
                }
                Checks.log(3, "M8BluetoothEdr", "-onDeviceUuidsDiscovery- isRequestUuid : " + bluetoothDeviceHolder.requestingUuid + ", device : [" + bluetoothDevice.getName() + "]");
                // When a UUID request is pending for a device with the same address, the request
                // flag is cleared before the profile check. A later discovery for the same device
                // therefore falls through to the status checks further down.
                if (bluetoothDeviceHolder.requestingUuid) {
                    BluetoothDeviceInfo pendingDeviceInfo = bluetoothDeviceHolder.pendingDevice;
                    if (pendingDeviceInfo != null && BluetoothConnectionManager.sameAddress(pendingDeviceInfo.deviceInfo.edrDevice, bluetoothDevice)) {
                        bluetoothDeviceHolder.requestingUuid = false;
                        int profileResult = bluetoothDeviceHolder.checkProfileConnection(bluetoothDevice);
                        Checks.log(3, "M8BluetoothEdr", "check device is connected byProfile result: " + profileResult);
                        // Result 0 tries a profile connection. If that call returns non-zero, the
                        // earlier retry task is removed from the main handler before a new
                        // EngineTask is posted 5000 ms later, so the old retry is replaced rather
                        // than joined by a second one.
                        if (profileResult == 0) {
                            if (bluetoothDeviceHolder.connectByProfiles(bluetoothDevice) != 0) {
                                Checks.log(4, "M8BluetoothEdr", "-onDeviceUuidsDiscovery- connectByProfiles failed");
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
                // Reached when no pending UUID request matches this device. Nothing happens unless
                // the operation type is 3 and the channel status is 1. A device with a channel
                // type then connects over BLE, otherwise over SPP, and each is skipped when its
                // status is already 1 or 2.
                BluetoothDeviceExt currentDeviceExt = bluetoothDeviceInfo.deviceInfo;
                if (currentDeviceExt.currentOpType != 3 || bluetoothDeviceInfo.channelStatus != 1) {
                    return;
                }
                if (currentDeviceExt.hasChannelType()) {
                    int bleStatus = bluetoothDeviceInfo.bleStatus;
                    if (bleStatus != 1 && bleStatus != 2) {
                        bluetoothDeviceHolder.engine.connectionManager.connectBleDevice(bluetoothDeviceInfo);
                        return;
                    }
                    return;
                }
                int sppStatus = bluetoothDeviceInfo.sppStatus;
                if (sppStatus != 1 && sppStatus != 2) {
                    bluetoothDeviceHolder.engine.statusNotifier.connectSpp(bluetoothDeviceInfo);
                    return;
                }
                return;
            }
            // Counts notification attempts on the shared manager. Starting from zero, the first
            // run raises the count to 1 and calls enableNotification again. The second run raises
            // it to 2, so the device gets failure reason 267, the count goes back to zero and the
            // device is disconnected.
            case 14: {
                BleConnectionManager bleConnectionManager = (BleConnectionManager) this.holder;
                int attempts = bleConnectionManager.retryCount + 1;
                bleConnectionManager.retryCount = attempts;
                if (attempts < 2) {
                    bleConnectionManager.enableNotification((BluetoothDeviceInfo) target, (UUID) this.payload);
                    return;
                } else {
                    Checks.logError("M8BluetoothBle", "retry enable ble notification times over.");
                    ((BleConnectionManager) this.holder).retryCount = 0;
                    ((BluetoothDeviceInfo) target).setFailedReason(267);
                    ((BleConnectionManager) this.holder).disconnectDevice((BluetoothDeviceInfo) target);
                    return;
                }
            }
            // A null device info cannot be connected, so only the payload device is logged.
            case 15:
                if (((BluetoothDeviceInfo) target) != null) {
                    Checks.log(5, "M8BluetoothBle", "-notifyDeviceCommunicationWay- Normal Work Mode, connect spp.");
                    ((BleCommandCallback) this.holder).owner.manager.statusNotifier.connectSpp((BluetoothDeviceInfo) target);
                    return;
                }
                Checks.logError("M8BluetoothBle", "notifyCommWayChangeOnConnectingCallBack Find device :" + ((BluetoothDeviceExt) this.payload) + " failed.");
                return;
            // Reset task for one property's velocity, built by the VelocityEntry constructor and
            // posted by kind 18 500 ms after the last non-zero velocity it set. If the target has
            // already been collected, nothing happens. Otherwise the tracker's samples are cleared
            // and its velocities zeroed.
            case 16: {
                MotionTarget motionTarget = (MotionTarget) ((WeakReference) this.holder).get();
                if (motionTarget != null) {
                    Iterator runningTasks = ((ConcurrentLinkedQueue) motionTarget.getAnimManager().d).iterator();
                    // Reset the velocity only when no running task animates this property.
                    while (true) {
                        if (!runningTasks.hasNext()) {
                            motionTarget.setVelocity((AnimProperty) this.payload, 0.0);
                            break;
                        }
                        // A match stops the scan without touching the velocity, but the tracker
                        // below is still cleared.
                        if (((AnimTask) runningTasks.next()).property.equals((AnimProperty) this.payload)) {
                            break;
                        }
                    }
                    ConnectedDeviceList connectedDeviceList = ((VelocityEntry) target).tracker;
                    ((LinkedList) connectedDeviceList.records).clear();
                    if (((float[]) connectedDeviceList.velocities) != null) {
                        Arrays.fill((float[]) connectedDeviceList.velocities, 0.0f);
                        return;
                    }
                    return;
                }
                return;
            }
            // Remeasures the view with its parent's measured width and height (spec bits plus
            // state) and runs the payload, with a view tag set only for that span. If the view has
            // no ViewGroup parent, the payload never runs. An exception from measure or the
            // payload leaves the tag set.
            case 17: {
                View view = (View) target;
                Runnable exec = (Runnable) this.payload;
                TargetFactory factory = ViewMotionTarget.factory;
                ViewParent parent = view.getParent();
                if (parent instanceof ViewGroup) {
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
            // Applies a stored state's values to the manager's target at once. It writes each
            // property's value, feeds the new values to per-property velocity trackers, then
            // reports the change to transition listeners.
            case 18: {
                AnimState state = ((StateManager) this.holder).getState(target, true);
                MotionTarget stateTarget = ((StateManager) this.holder).target;
                AnimManager animManager = stateTarget.getAnimManager();
                if (animManager.d()) {
                    animManager.a((AnimProperty[]) state.values.keySet().toArray(new AnimProperty[0]));
                }
                if (Logger2.enabled.get()) {
                    Logger2.log("FolmeState.setTo, state = " + state);
                }
                MotionTarget currentTarget = ((StateManager) this.holder).target;
                if (state != null && currentTarget != null) {
                    for (AnimProperty property : (Set<AnimProperty>) state.values.keySet()) {
                        ArrayMap stateValues = state.values;
                        if ((StateValue) stateValues.get(property) != null) {
                            // Flag bit 1 in the property's config marks the value as relative. For
                            // example, a stored 20 on a property currently at 100 is written as
                            // 120.
                            boolean relative = AnimUtils.hasFlag(state.getConfig(property).flags, 1L);
                            boolean isIntProperty = property instanceof IntAnimProperty;
                            if (isIntProperty) {
                                StateValue intStateValue;
                                int intValue;
                                if (isIntProperty && (intStateValue = (StateValue) state.values.get(property)) != null) {
                                    intValue = intStateValue.intValue;
                                } else {
                                    intValue = Integer.MAX_VALUE;
                                }
                                if (relative) {
                                    intValue += currentTarget.getIntValue((IntAnimProperty) property);
                                }
                                currentTarget.setIntValue((IntAnimProperty) property, intValue);
                            } else {
                                // Float values go through the target's resolveValue first, and the
                                // resolved number is stored back into the StateValue, so later
                                // reads of this state see the resolved value rather than the raw
                                // one.
                                StateValue floatStateValue = (StateValue) stateValues.get(property);
                                float floatValue;
                                if (floatStateValue == null) {
                                    floatValue = Float.MAX_VALUE;
                                } else {
                                    floatValue = currentTarget.resolveValue(property, floatStateValue.floatValue);
                                    floatStateValue.floatValue = floatValue;
                                }
                                if (relative) {
                                    floatValue += currentTarget.getValue(property);
                                }
                                currentTarget.setValue(property, floatValue);
                            }
                        }
                    }
                }
                // Second pass over the same properties, now reading the values written above. Each
                // reading becomes a timestamped sample in that property's tracker.
                for (AnimProperty property : (Set<AnimProperty>) state.values.keySet()) {
                    double currentValue = (double) (property instanceof IntAnimProperty ? stateTarget.getIntValue((IntAnimProperty) property) : stateTarget.getValue(property));
                    ArrayMap velocityEntries = stateTarget.velocityEntries;
                    VelocityEntry velocityEntry = (VelocityEntry) velocityEntries.get(property);
                    // The first use of a property creates its entry with a six-slot tracker and a
                    // kind-16 reset task. The task stays attached to the entry and is reused on
                    // later calls.
                    if (velocityEntry == null) {
                        velocityEntry = new VelocityEntry();
                        velocityEntry.tracker = new ConnectedDeviceList(6);
                        velocityEntry.resetTask = new TaskRunnable(velocityEntry);
                        velocityEntries.put(property, velocityEntry);
                    }
                    double[] currentValues = {currentValue};
                    ConnectedDeviceList tracker = velocityEntry.tracker;
                    AnimValues newRecord = new AnimValues();
                    newRecord.timestamp = SystemClock.uptimeMillis();
                    newRecord.values = currentValues;
                    ((LinkedList) tracker.records).add(newRecord);
                    // The tracker keeps at most 10 samples; the oldest is dropped once an eleventh
                    // arrives.
                    if (((LinkedList) tracker.records).size() > 10) {
                        ((LinkedList) tracker.records).remove(0);
                    }
                    int size = ((LinkedList) tracker.records).size();
                    // Velocity needs two samples. With fewer, any existing velocities are zeroed
                    // instead.
                    if (size >= 2) {
                        AnimValues last = (AnimValues) ((LinkedList) tracker.records).getLast();
                        AnimValues previous = (AnimValues) ((LinkedList) tracker.records).get(size - 2);
                        float[] oldVelocities = (float[]) tracker.velocities;
                        if (oldVelocities == null || oldVelocities.length < last.values.length) {
                            tracker.velocities = new float[last.values.length];
                        }
                        int index = 0;
                        while (true) {
                            double[] lastValues = last.values;
                            if (index >= lastValues.length) {
                                break;
                            }
                            float[] velocities = (float[]) tracker.velocities;
                            double lastValue = lastValues[index];
                            long lastTime = last.timestamp;
                            // recentVelocity uses only the two newest samples and serves as a sign
                            // check for the longer-window estimate.
                            double recentVelocity = ConnectedDeviceList.computeVelocity(lastValue, previous.values[index], lastTime - previous.timestamp);
                            int recordIndex = ((LinkedList) tracker.records).size() - 2;
                            long elapsed = 0L;
                            AnimValues sample = null;
                            float velocity = Float.MAX_VALUE;
                            // Look back for a sample taken 30-100 ms before the latest one.
                            while (recordIndex >= 0) {
                                sample = (AnimValues) ((LinkedList) tracker.records).get(recordIndex);
                                elapsed = lastTime - sample.timestamp;
                                // Example with samples at 0, 20, 50 and 70 ms: the scan starts at
                                // 50, which is 20 ms back and too close, then reaches 20, which is
                                // 50 ms back and inside the window, so velocity spans 20 to 70 ms.
                                // If it shares a sign with recentVelocity, whichever has the
                                // larger magnitude is kept.
                                if (elapsed > 30L && elapsed < 100L) {
                                    velocity = ConnectedDeviceList.computeVelocity(lastValue, sample.values[index], elapsed);
                                    double sampleVelocity = velocity;
                                    if (recentVelocity * sampleVelocity > 0.0) {
                                        velocity = (float) (velocity > 0.0F ? Math.max(recentVelocity, sampleVelocity) : Math.min(recentVelocity, sampleVelocity));
                                    }
                                    break;
                                } else {
                                    recordIndex--;
                                }
                            }
                            // If no sample falls in the window, the scan stops at the oldest
                            // record, so the velocity is measured across the whole history from
                            // there.
                            if (velocity == Float.MAX_VALUE && sample != null) {
                                velocity = ConnectedDeviceList.computeVelocity(lastValue, sample.values[index], elapsed);
                            }
                            velocities[index] = velocity;
                            index++;
                        }
                    } else {
                        float[] velocities = (float[]) tracker.velocities;
                        if (velocities != null) {
                            Arrays.fill(velocities, 0.0F);
                        }
                    }
                    long uptimeMillis = SystemClock.uptimeMillis();
                    float[] trackedVelocities;
                    float currentVelocity;
                    // The first tracked velocity is used only while the newest sample is at most
                    // 50 ms old. Otherwise the current velocity is zero and neither the reset nor
                    // setVelocity happens. A property seen for the first time has no velocity
                    // array yet, so it also yields zero.
                    if ((((LinkedList) tracker.records).size() <= 0
                            || Math.abs(uptimeMillis - ((AnimValues) ((LinkedList) tracker.records).getLast()).timestamp) <= 50L)
                            && (trackedVelocities = (float[]) tracker.velocities) != null && trackedVelocities.length > 0) {
                        currentVelocity = trackedVelocities[0];
                    } else {
                        currentVelocity = 0.0F;
                    }
                    // Each non-zero velocity cancels the pending reset and posts it again for 500
                    // ms later, so the reset fires only after 500 ms pass without a new non-zero
                    // velocity. The weak reference is replaced only when it is empty or points to
                    // another target.
                    if (currentVelocity != 0.0F) {
                        TaskRunnable resetTask = velocityEntry.resetTask;
                        Reference targetReference = (WeakReference) resetTask.holder;
                        if (targetReference == null || targetReference.get() != stateTarget) {
                            resetTask.holder = new WeakReference<>(stateTarget);
                        }
                        resetTask.payload = property;
                        Handler handler = stateTarget.handler;
                        handler.removeCallbacks(resetTask);
                        handler.postDelayed(resetTask, 500L);
                        stateTarget.setVelocity(property, currentVelocity);
                    }
                }
                TransitionConfig transitionConfig = (TransitionConfig) this.payload;
                ListenerNotifier existingNotifier = (ListenerNotifier) animManager.b;
                Object owner = animManager.c;
                // A ListenerNotifier is created and stored on the manager when none is there yet,
                // so the dispatches below always have one.
                if (existingNotifier == null) {
                    animManager.b = new ListenerNotifier((MotionTarget) owner);
                }
                ListenerNotifier notifier = (ListenerNotifier) animManager.b;
                Object tag = state.tag;
                // Listeners are notified only when addListeners returns true. The order is code 0
                // first, then code 1 once per property with a completed snapshot of its value,
                // threshold and frame time, then codes 2, 3 and 4 with the full snapshot list, and
                // finally 8.
                if (notifier.addListeners(tag, transitionConfig)) {
                    ((ListenerNotifier) animManager.b).dispatch(0, tag, null, null);
                    ArrayList arrayList = new ArrayList<>();
                    for (AnimProperty property : (Set<AnimProperty>) state.values.keySet()) {
                        UpdateInfo updateInfo = new UpdateInfo();
                        updateInfo.property = property;
                        MotionTarget ownerTarget = (MotionTarget) owner;
                        updateInfo.threshold = (float) ownerTarget.getThreshold(property);
                        updateInfo.value = property instanceof IntAnimProperty ? (float) ownerTarget.getIntValue((IntAnimProperty) property) : ownerTarget.getValue(property);
                        arrayList.add(updateInfo);
                        updateInfo.completed = true;
                        RunnerState runnerState = AnimRunner.runner;
                        updateInfo.frameTime = AnimClock.instance.currentFrame.get();
                    }
                    for (UpdateInfo updateInfo : (ArrayList<UpdateInfo>) arrayList) {
                        ((ListenerNotifier) animManager.b).dispatch(1, tag, updateInfo, null);
                    }
                    ListenerNotifier finalNotifier = (ListenerNotifier) animManager.b;
                    finalNotifier.dispatch(2, tag, null, arrayList);
                    finalNotifier.dispatch(3, tag, null, arrayList);
                    finalNotifier.dispatch(4, tag, null, arrayList);
                    ((ListenerNotifier) animManager.b).dispatch(8, tag, null, null);
                    return;
                }
                return;
            }
            // Kinds outside 0 to 18 land here and require a MotionTarget target and an
            // AnimProperty array payload.
            default:
                ((MotionTarget) target).getAnimManager().a((AnimProperty[]) this.payload);
                return;
        }
    }

    /**
     * General constructor. Its argument order (holder, target, payload, kind) differs from the
     * field order, as in the kind-2 branch, which passes the running task as holder, the consumer
     * as target and the result as payload.
     */
    public TaskRunnable(Object holder, Object target, Object payload, int kind) {
        this.kind = kind;
        this.holder = holder;
        this.target = target;
        this.payload = payload;
    }

    /**
     * Builds the kind-16 reset task for a velocity entry. Holder and payload stay null until kind
     * 18 fills them before posting.
     */
    public TaskRunnable(VelocityEntry config) {
        this.kind = 16;
        this.target = config;
    }

    /**
     * Builds a kind-5 task. The processor is checked for null at construction, while the token and
     * extras are stored as given.
     */
    public TaskRunnable(Processor processor, StartStopToken workSpec, WorkerParameters.RuntimeExtras wrapper) {
        this.kind = 5;
        Intrinsics.checkNotNull(processor, "processor");
        this.target = processor;
        this.payload = workSpec;
        this.holder = wrapper;
    }
}
