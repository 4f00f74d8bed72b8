/*
 * Runs one of several deferred actions picked by kind, using owner, payload and the writable code
 * as that action's arguments. One Runnable type can therefore be posted for activity results,
 * permission replies, font and emoji callbacks, WorkManager hand-offs, preference updates, tracked
 * entries and Bluetooth authentication retries. Constructors fix kind and the two objects. The
 * authentication kind uses code as an attempt counter across runs. failAuth ends that retry loop
 * by cancelling both timeout tasks held on the BluetoothAuth owner and reporting failure.
 */
package app.callbacks;

import android.app.Activity;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.emoji2.text.EmojiCompat;
import androidx.preference.TwoStatePreference;
import androidx.work.impl.background.systemalarm.SystemAlarmDispatcher;
import androidx.work.impl.foreground.SystemForegroundService;

import common.Checks;
import app.contracts.ImmediateResult;
import app.fonts.FontLoadRequest;
import app.headset3.HeadsetFragment;
import app.headset3.HeadsetMoreSettingsFragment;
import app.results.CallbackHolder;
import app.results.ResultCallback;
import app.results.ResultRegistry;
import app.text.FontLoadCallback;
import app.tracking.EntryTracker;
import app.tracking.TrackedEntry;
import bluetooth.BluetoothDeviceInfo;
import com.xiaomi.aivsbluetoothsdk.impl.BluetoothAuth;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

// Runnable whose work is chosen by kind; owner and payload carry the arguments of that work.
public final class ActionTask implements Runnable {
    public int kind;
    public final Object owner;
    public final Object payload;
    /**
     * Its meaning depends on kind: a request code, a failure reason, a success flag, a start id, a
     * notification id, a switch selector, a generation, or the number of authentication attempts
     * so far.
     */
    public int code;

    /**
     * Delegates to the list constructor with a null throwable, so this builds an
     * emoji-initialisation task (kind 4) whose failure path passes null to onFailed.
     */
    public ActionTask(int code, ArrayList callbacks) {
        this(callbacks, code, null);
    }

    /**
     * Resets the attempt counter, so a later run counts from one again; random data and both
     * pending timeout tasks are cleared before failure is reported for the payload's deviceInfo.
     */
    public final void failAuth() {
        this.code = 0;
        BluetoothAuth bluetoothAuth = (BluetoothAuth) this.owner;
        bluetoothAuth.randomData = null;
        if (bluetoothAuth.bleStopTask != null) {
            Checks.mainHandler.removeCallbacks(bluetoothAuth.bleStopTask);
            bluetoothAuth.bleStopTask = null;
        }
        if (bluetoothAuth.sppStopTask != null) {
            Checks.mainHandler.removeCallbacks(bluetoothAuth.sppStopTask);
            bluetoothAuth.sppStopTask = null;
        }
        Checks.log(5, "M8BluetoothAuth", "-AuthDeviceTask- auth device failed.");
        bluetoothAuth.sendAuthFailure(((BluetoothDeviceInfo) this.payload).deviceInfo);
    }

    @Override // java.lang.Runnable
    public final void run() {
        Object payload = this.payload;
        Object owner = this.owner;
        switch (this.kind) {
            case 0:
                ResultRegistry registry = (HostResultRegistry) owner;
                int requestCode = this.code;
                Object result = ((ImmediateResult) payload).value;
                String key = (String) registry.keysByRequestCode.get(requestCode);
                if (key != null) {
                    CallbackHolder holder = (CallbackHolder) registry.callbacksByKey.get(key);
                    if (holder != null) {
                        ResultCallback callback = holder.callback;
                        if (callback != null) {
                            // The callback fires only while the key is still marked launched, and
                            // removing the mark drops any second delivery for the same key; a
                            // result for a key that is not marked is discarded.
                            if (registry.launchedKeys.remove(key)) {
                                callback.onResult(result);
                                return;
                            }
                            return;
                        }
                    }
                    // With no callback yet, the result is kept under its key as already parsed, and
                    // any older raw copy is dropped so that the parsed value is the one read later.
                    registry.pendingResults.remove(key);
                    registry.parsedPendingResults.put(key, result);
                    return;
                }
                return;
            case 1:
                ((HostResultRegistry) owner).dispatchResult(this.code, 0, new Intent().setAction("androidx.activity.result.contract.action.INTENT_SENDER_REQUEST").putExtra("androidx.activity.result.contract.extra.SEND_INTENT_EXCEPTION", (IntentSender.SendIntentException) this.payload));
                return;
            case 2:
                // Kind 2 answers a permission request with each permission's current state; for
                // example, two permissions of which only the first is granted give {0, -1}.
                int[] grantResults = new int[((String[]) payload).length];
                Context context = (Activity) owner;
                PackageManager packageManager = context.getPackageManager();
                String packageName = context.getPackageName();
                int length = ((String[]) payload).length;
                for (int index = 0; index < length; index++) {
                    grantResults[index] = packageManager.checkPermission(((String[]) payload)[index], packageName);
                }
                ((ActivityCompat.OnRequestPermissionsResultCallback) context).onRequestPermissionsResult(this.code, (String[]) payload, grantResults);
                return;
            case 3:
                FontLoadRequest fontRequest = (FontLoadRequest) payload;
                int reason = this.code;
                FontLoadCallback fontCallback = (FontLoadCallback) fontRequest.callback;
                // Without a callback the failure reason is dropped.
                if (fontCallback != null) {
                    fontCallback.onFontRetrievalFailed(reason);
                    return;
                }
                return;
            case 4:
                int size = ((List) payload).size();
                // Code 1 means initialisation succeeded; any other value calls onFailed on every
                // callback with owner, which is null for tasks built from a single callback or by
                // the two-argument constructor.
                if (this.code != 1) {
                    for (int index = 0; index < size; index++) {
                        ((EmojiCompat.InitCallback) ((List) payload).get(index)).onFailed((Throwable) owner);
                    }
                    return;
                }
                for (int index = 0; index < size; index++) {
                    ((EmojiCompat.InitCallback) ((List) payload).get(index)).onInitialized();
                }
                return;
            case 5:
                ((SystemAlarmDispatcher) payload).add((Intent) owner, this.code);
                return;
            case 6:
                ((SystemForegroundService) owner).notify(this.code, (Notification) payload);
                return;
            case 7:
                int fragmentCode = this.code;
                if (fragmentCode != 3) {
                    if (fragmentCode == 4) {
                        HeadsetFragment headsetFragment = (HeadsetFragment) owner;
                        String[] deviceList = HeadsetFragment.defaultDeviceList;
                        headsetFragment.getClass();
                        return;
                    }
                    return;
                }
                HeadsetFragment headsetFragment2 = (HeadsetFragment) owner;
                String[] deviceList2 = HeadsetFragment.defaultDeviceList;
                headsetFragment2.getClass();
                return;
            case 8:
                // Code 3 updates autoAckPref and code 4 updates multiConnectPref; any other code
                // changes nothing.
                int prefCode = this.code;
                if (prefCode != 3) {
                    if (prefCode != 4) {
                        return;
                    }
                    TwoStatePreference twoStatePreference = ((HeadsetMoreSettingsFragment) owner).multiConnectPref;
                    if (twoStatePreference == null) {
                        return;
                    }
                    // The switch is on only for the exact string "01"; any other value, including
                    // null, turns it off.
                    twoStatePreference.setChecked("01".equals((String) payload));
                    return;
                }
                TwoStatePreference twoStatePreference2 = ((HeadsetMoreSettingsFragment) owner).autoAckPref;
                if (twoStatePreference2 == null) {
                    return;
                }
                twoStatePreference2.setChecked("01".equals((String) payload));
                return;
            case 9:
                EntryTracker tracker = (EntryTracker) owner;
                TrackedEntry entry = (TrackedEntry) payload;
                // Only handle the entry if it is still current for this generation.
                if (this.code == tracker.generation && entry == tracker.entries.get(entry.key)) {
                    tracker.handleEntry(entry);
                    return;
                }
                return;
            default:
                // This branch serves kind 10, set by the Bluetooth constructors; a null device
                // does nothing and leaves the counter untouched.
                BluetoothDeviceInfo deviceInfo = (BluetoothDeviceInfo) payload;
                if (deviceInfo != null) {
                    int attempts = this.code + 1;
                    this.code = attempts;
                    // Worked count: code starts at 0, so runs one to three each send random data,
                    // and the fourth run sees 4 > 3 and gives up through failAuth.
                    if (attempts > 3) {
                        Checks.log(5, "M8BluetoothAuth", "-AuthBtDeviceTask- mAuthCount over limit......");
                        failAuth();
                        return;
                    }
                    BluetoothAuth bluetoothAuth = (BluetoothAuth) owner;
                    // Only a return of 0 counts as success; any other value fails authentication
                    // at once without using the remaining attempts.
                    if (bluetoothAuth.sendRandomAuth(deviceInfo) == 0) {
                        // Restart both timeouts after a successful send.
                        ActionTask bleStopTask = bluetoothAuth.bleStopTask;
                        // Only timeout tasks that already exist are restarted with a fresh 3000 ms
                        // delay; none are created here.
                        if (bleStopTask != null) {
                            Checks.mainHandler.removeCallbacks(bleStopTask);
                            Checks.mainHandler.postDelayed(bluetoothAuth.bleStopTask, 3000L);
                        }
                        ActionTask sppStopTask = bluetoothAuth.sppStopTask;
                        if (sppStopTask != null) {
                            Checks.mainHandler.removeCallbacks(sppStopTask);
                            Checks.mainHandler.postDelayed(bluetoothAuth.sppStopTask, 3000L);
                            return;
                        }
                        return;
                    }
                    String message = "-AuthBtDeviceTask- send data failed......";
                    Checks.log(5, "M8BluetoothAuth", message);
                    failAuth();
                    return;
                }
                return;
        }
    }

    /**
     * The single callback is wrapped in a mutable list so kind 4 can loop over it like several;
     * owner is null, so a failure passes null to onFailed.
     */
    public ActionTask(EmojiCompat.InitCallback callback, int code) {
        this.kind = 4;
        Objects.requireNonNull(callback, "initCallback cannot be null");
        this.payload = new ArrayList(Arrays.asList(callback));
        this.owner = null;
        this.code = code;
    }

    /**
     * Starts the attempt counter at 0 for the default authentication branch.
     */
    public ActionTask(BluetoothAuth bluetoothAuth, BluetoothDeviceInfo deviceInfo) {
        this.kind = 10;
        this.owner = bluetoothAuth;
        this.payload = deviceInfo;
        this.code = 0;
    }

    public ActionTask(BluetoothAuth bluetoothAuth, BluetoothDeviceInfo deviceInfo, int extra) {
        this(bluetoothAuth, deviceInfo);
    }

    public ActionTask(Object owner, int code, Object payload, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.code = code;
        this.payload = payload;
    }

    /**
     * Stores the same fields as the previous constructor with payload and owner swapped in the
     * argument order, so callers must match that order to the kind.
     */
    public ActionTask(Object payload, Object owner, int code, int kind) {
        this.kind = kind;
        this.payload = payload;
        this.owner = owner;
        this.code = code;
    }

    public ActionTask(Object owner, Object payload, int code, int kind, int extra) {
        this.kind = kind;
        this.owner = owner;
        this.payload = payload;
        this.code = code;
    }

    /**
     * The list is copied, so later changes to the caller's list do not reach the callbacks. The
     * throwable is kept as owner and handed to the callbacks when loading failed.
     */
    public ActionTask(List list, int code, Throwable throwable) {
        this.kind = 4;
        Objects.requireNonNull(list, "initCallbacks cannot be null");
        this.payload = new ArrayList(list);
        this.code = code;
        this.owner = throwable;
    }
}
