/*
 * Packs many unrelated deferred actions into one Runnable. The int type code picks a case in
 * run(), and value holds the single object that case acts on, cast to the type the case expects.
 * The cases cover activity work such as menu refresh and recreation, lifecycle and WorkManager
 * callbacks, dialog show and dismiss, widget preview layout, stream closing, queue draining,
 * firmware file loading and logging, and Material component refreshes. The instance holds no state
 * beyond its two final fields, so a given TaskRunnable takes the same case on every run. Only case
 * 6 goes through the private resetFlag helper.
 */
package app.callbacks;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.work.CoroutineWorker;
import androidx.work.impl.workers.ConstraintTrackingWorker;

import bz.zaa.mibudsm8.R;
import bz.zaa.mibudsm8.ui.activities.LaboratoryActivity;
import bz.zaa.mibudsm8.widget.AppWidgetConfigActivity;

import com.google.android.material.carousel.CarouselLayoutManager;
import com.google.android.material.motion.MaterialBackOrchestrator;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;

import common.Checks;
import app.toast.ToastUtil;

import compat.ConfigHolder;
import compat.LifecycleCallbacks;
import compat.RecreateReflection;


import kotlinx.coroutines.Job;

import android.app.Dialog;



import app.headset.HeadsetNotifications;

import ble.HexUtil;

import app.ota.FirmwareUpdateController;

import streams.StreamCloser;

import sync.SyncedState;


import tasks.CacheHolder;
import tasks.TaskQueue;





/**
 * Dispatch depends on the type code alone, and the value is not checked at construction; a value
 * of the wrong class only fails with ClassCastException when run() executes.
 */
public final class TaskRunnable implements Runnable {
    /**
     * Picks the case in run(). Codes 0 to 17 have their own case except 3; 3, and any code outside
     * 0 to 17, falls to the default branch.
     */
    public final int type;
    /**
     * The single target object of the chosen case, cast to that case's expected type inside run().
     */
    public final Object value;

    public TaskRunnable(int i, Object obj) {
        this.type = i;
        this.value = obj;
    }

    /**
     * Clears the pending flag and signals the notifier while holding the state's lock, so any
     * waiter woken by the signal reads the flag already cleared.
     */
    private final void resetFlag() {
        SyncedState syncedState = (SyncedState) this.value;
        synchronized (syncedState.lock) {
            syncedState.pending = false;
            syncedState.notifier.signal();
        }
    }

    @Override
    public final void run() {
        int i = this.type;
        switch (i) {
            case 0:
                ((Activity) this.value).invalidateOptionsMenu();
                return;
            case 1:
                // The pending runnable is cleared only after it returns. If it throws, the field
                // still holds it and a later run calls it again; if it is null, nothing happens.
                ProfileManager iNotesManager = (ProfileManager) this.value;
                Runnable runnable = iNotesManager.pendingRunnable;
                if (runnable != null) {
                    runnable.run();
                    iNotesManager.pendingRunnable = null;
                    return;
                }
                return;
            case 2:
                DrawReporter.report((DrawReporter) this.value);
                return;
            case 11:
                LaboratoryActivity laboratoryActivity = (LaboratoryActivity) this.value;
                int i3 = LaboratoryActivity.DEFAULT_INT;
                Checks.checkParam(laboratoryActivity, "this$0");
                // Queries firmware info for a fixed list of argument combinations and logs each
                // result under the M8Laboratory tag. The first thirteen calls pass "INTL" as the
                // last argument. The eleven "CN" calls repeat that list without its first two
                // entries.
                String requestFirmwareInfo = HeadsetNotifications.requestFirmwareInfo(laboratoryActivity, "2717", "506a", "1", "INTL");
                String requestFirmwareInfo2 = HeadsetNotifications.requestFirmwareInfo(laboratoryActivity, "2717", "506b", "1", "INTL");
                String requestFirmwareInfo3 = HeadsetNotifications.requestFirmwareInfo(laboratoryActivity, "2717", "506c", "1", "INTL");
                String requestFirmwareInfo4 = HeadsetNotifications.requestFirmwareInfo(laboratoryActivity, "2717", "507d", "1", "INTL");
                String requestFirmwareInfo5 = HeadsetNotifications.requestFirmwareInfo(laboratoryActivity, "2717", "507e", "1", "INTL");
                String requestFirmwareInfo6 = HeadsetNotifications.requestFirmwareInfo(laboratoryActivity, "2717", "507f", "1", "INTL");
                String requestFirmwareInfo7 = HeadsetNotifications.requestFirmwareInfo(laboratoryActivity, "0001", "0001", "8620", "INTL");
                String requestFirmwareInfo8 = HeadsetNotifications.requestFirmwareInfo(laboratoryActivity, "0001", "0000", "1", "INTL");
                String requestFirmwareInfo9 = HeadsetNotifications.requestFirmwareInfo(laboratoryActivity, "2717", "5034", "4148", "INTL");
                String requestFirmwareInfo10 = HeadsetNotifications.requestFirmwareInfo(laboratoryActivity, "2717", "505d", "4148", "INTL");
                String requestFirmwareInfo11 = HeadsetNotifications.requestFirmwareInfo(laboratoryActivity, "2717", "5027", "4159", "INTL");
                String requestFirmwareInfo12 = HeadsetNotifications.requestFirmwareInfo(laboratoryActivity, "2717", "5035", "4159", "INTL");
                String requestFirmwareInfo13 = HeadsetNotifications.requestFirmwareInfo(laboratoryActivity, "2717", "503b", "1", "INTL");
                String requestFirmwareInfo14 = HeadsetNotifications.requestFirmwareInfo(laboratoryActivity, "2717", "506c", "1", "CN");
                String requestFirmwareInfo15 = HeadsetNotifications.requestFirmwareInfo(laboratoryActivity, "2717", "507d", "1", "CN");
                String requestFirmwareInfo16 = HeadsetNotifications.requestFirmwareInfo(laboratoryActivity, "2717", "507e", "1", "CN");
                String requestFirmwareInfo17 = HeadsetNotifications.requestFirmwareInfo(laboratoryActivity, "2717", "507f", "1", "CN");
                String requestFirmwareInfo18 = HeadsetNotifications.requestFirmwareInfo(laboratoryActivity, "0001", "0001", "8620", "CN");
                String requestFirmwareInfo19 = HeadsetNotifications.requestFirmwareInfo(laboratoryActivity, "0001", "0000", "1", "CN");
                String requestFirmwareInfo20 = HeadsetNotifications.requestFirmwareInfo(laboratoryActivity, "2717", "5034", "4148", "CN");
                String requestFirmwareInfo21 = HeadsetNotifications.requestFirmwareInfo(laboratoryActivity, "2717", "505d", "4148", "CN");
                String requestFirmwareInfo22 = HeadsetNotifications.requestFirmwareInfo(laboratoryActivity, "2717", "5027", "4159", "CN");
                String requestFirmwareInfo23 = HeadsetNotifications.requestFirmwareInfo(laboratoryActivity, "2717", "5035", "4159", "CN");
                String requestFirmwareInfo24 = HeadsetNotifications.requestFirmwareInfo(laboratoryActivity, "2717", "503b", "1", "CN");
                Log.d("M8Laboratory", "FW_ >>>> " + requestFirmwareInfo);
                Log.d("M8Laboratory", "FW_0 >>>> " + requestFirmwareInfo2);
                Log.d("M8Laboratory", "FW_1 >>>> " + requestFirmwareInfo3);
                Log.d("M8Laboratory", "FW_2 >>>> " + requestFirmwareInfo4);
                Log.d("M8Laboratory", "FW_3 >>>> " + requestFirmwareInfo5);
                Log.d("M8Laboratory", "FW_4 >>>> " + requestFirmwareInfo6);
                Log.d("M8Laboratory", "FW_5 >>>> " + requestFirmwareInfo7);
                Log.d("M8Laboratory", "FW_6 >>>> " + requestFirmwareInfo8);
                Log.d("M8Laboratory", "FW_7 >>>> " + requestFirmwareInfo9);
                Log.d("M8Laboratory", "FW_8 >>>> " + requestFirmwareInfo10);
                Log.d("M8Laboratory", "FW_9 >>>> " + requestFirmwareInfo11);
                Log.d("M8Laboratory", "FW_10 >>>> " + requestFirmwareInfo12);
                Log.d("M8Laboratory", "FW_10g >>>> " + requestFirmwareInfo13);
                Log.d("M8Laboratory", "FW_11 >>>> " + requestFirmwareInfo14);
                Log.d("M8Laboratory", "FW_21 >>>> " + requestFirmwareInfo15);
                Log.d("M8Laboratory", "FW_31 >>>> " + requestFirmwareInfo16);
                Log.d("M8Laboratory", "FW_41 >>>> " + requestFirmwareInfo17);
                Log.d("M8Laboratory", "FW_51 >>>> " + requestFirmwareInfo18);
                Log.d("M8Laboratory", "FW_61 >>>> " + requestFirmwareInfo19);
                Log.d("M8Laboratory", "FW_71 >>>> " + requestFirmwareInfo20);
                Log.d("M8Laboratory", "FW_81 >>>> " + requestFirmwareInfo21);
                Log.d("M8Laboratory", "FW_91 >>>> " + requestFirmwareInfo22);
                Log.d("M8Laboratory", "FW_101 >>>> " + requestFirmwareInfo23);
                Log.d("M8Laboratory", "FW_101g >>>> " + requestFirmwareInfo24);
                return;
            case 4:
                // Recreates the activity and returns at once if it is already finishing. For
                // example, on API 30 the next branch calls recreate() directly, while on API 27
                // the reflective path below is tried first.
                Activity activity2 = (Activity) this.value;
                int i4 = ConfigHolder.version;
                if (activity2.isFinishing()) {
                    return;
                }
                int i5 = Build.VERSION.SDK_INT;
                // From API 28 on, the plain platform recreate() is used with no reflection.
                if (i5 >= 28) {
                    Class<?> cls = RecreateReflection.threadClass;
                    activity2.recreate();
                    return;
                }
                Class<?> cls2 = RecreateReflection.threadClass;
                // i6 marks API 26 and 27, the only levels that need the reflected invoke method.
                // For them, a null method forces the plain recreate; for example, API 27 with no
                // method skips straight to the last line.
                int i6 = (i5 == 26 || i5 == 27) ? 1 : 0;
                Method method = RecreateReflection.invokeMethod;
                // Any missing field or failure on the reflective path falls back to a plain recreate()
                if ((i6 == 0 || method != null) && !(RecreateReflection.pendingField == null && RecreateReflection.stateField == null)) {
                    // The try runs only when at least one of pendingField and stateField was
                    // resolved. If both are null, for example on API 24, the plain recreate at the
                    // end is used.
                    try {
                        // The objects held in tokenField and activityField are read reflectively
                        // from the activity, and a null for either one drops out to the plain
                        // recreate below.
                        Object obj = RecreateReflection.tokenField.get(activity2);
                        if (obj != null) {
                            Object obj2 = RecreateReflection.activityField.get(activity2);
                            if (obj2 != null) {
                                Application application = activity2.getApplication();
                                // The callbacks are registered before the restart is triggered so
                                // they see the new instance. The posted task carries the token
                                // read just above.
                                LifecycleCallbacks lifecycleCallbacks = new LifecycleCallbacks(activity2);
                                application.registerActivityLifecycleCallbacks(lifecycleCallbacks);
                                Handler handler = RecreateReflection.handler;
                                handler.post(() -> lifecycleCallbacks.currentlyRecreatingToken = obj);
                                try {
                                    // Only API 26 and 27 restart through the reflective invoke
                                    // with the token. Other levels that reach this point still
                                    // call recreate(), but with the lifecycle callbacks registered
                                    // around it.
                                    if (i5 != 26 && i5 != 27) {
                                        activity2.recreate();
                                    } else {
                                        method.invoke(obj2, obj, null, null, 0, Boolean.FALSE, null, null, Boolean.FALSE, Boolean.FALSE);
                                    }
                                } finally {
                                    // Unregistering is posted rather than done inline, so it runs
                                    // after the queued token assignment on the same handler. The
                                    // finally still posts it when the restart call throws.
                                    handler.post(() -> application.unregisterActivityLifecycleCallbacks(lifecycleCallbacks));
                                }
                                return;
                            }
                        }
                    } catch (Throwable unused) {
                    }
                }
                // Reached when a precondition above fails, when a reflected field is null, or when
                // anything in the try throws. That includes a failed reflective invoke, which gets
                // one plain recreate after its callbacks are queued for removal.
                activity2.recreate();
                return;
            case 5:
                ProcessLifecycleOwner appLifecycleOwner = (ProcessLifecycleOwner) this.value;
                Checks.checkParam(appLifecycleOwner, "this$0");
                // Pause is handled before stop, so observers see the events in lifecycle order.
                appLifecycleOwner.dispatchPauseIfNeeded$lifecycle_process_release();
                appLifecycleOwner.dispatchStopIfNeeded$lifecycle_process_release();
                return;
            case 6:
                resetFlag();
                return;
            case 7:
                CoroutineWorker coroutineWorker = (CoroutineWorker) this.value;
                Checks.checkParam(coroutineWorker, "this$0");
                // The coroutine job is cancelled only when the work was stopped; work completed
                // any other way is left alone.
                if (coroutineWorker.isStopped()) {
                    coroutineWorker.onStopped();
                    return;
                }
                return;
            case 8:
                ConstraintTrackingWorker constraintTrackingWorker = (ConstraintTrackingWorker) this.value;
                Checks.checkParam(constraintTrackingWorker, "this$0");
                // The worker sets up its constraint tracking and delegate on its background
                // executor; a stopped worker is not started.
                if (constraintTrackingWorker.isStopped()) {
                    return;
                }
                constraintTrackingWorker.startWork();
                return;
            case 9:
                Job logcatJob = (Job) this.value;
                Checks.checkParam(logcatJob, "$job");
                // Cancelling with a null cause gives the job a plain cancellation with no specific
                // exception attached.
                logcatJob.cancel(null);
                return;
            case 10:
                ((Dialog) this.value).dismiss();
                return;
            case 12:
                ((Dialog) this.value).show();
                return;
            case 13:
                AppWidgetConfigActivity appWidgetConfigActivity = (AppWidgetConfigActivity) this.value;
                int i7 = AppWidgetConfigActivity.NO_WIDGET_ID;
                Checks.checkParam(appWidgetConfigActivity, "this$0");
                // Rebuilds the preview for the widget id the activity holds at the moment this
                // task runs, not when it was posted.
                appWidgetConfigActivity.layoutWidgetPreview(appWidgetConfigActivity.widgetId);
                return;
            case 14:
                InputStream inputStream = (InputStream) this.value;
                HashMap hashMap = CacheHolder.entries;
                // The stream is closed through StreamCloser instead of by a direct close() call.
                StreamCloser.close(inputStream);
                return;
            case 15:
                TaskQueue taskQueue = (TaskQueue) this.value;
                ExecutorService executorService = TaskQueue.executor;
                taskQueue.drain();
                return;
            case 16:
                FirmwareUpdateController firmwareUpdateController = (FirmwareUpdateController) this.value;
                firmwareUpdateController.getClass();
                // The file path comes from pendingVersion, and try-with-resources closes the
                // stream on success and on IOException alike.
                try (FileInputStream fileInputStream = new FileInputStream(firmwareUpdateController.pendingVersion)) {
                    // The buffer is sized from available(), the byte count the stream reports it
                    // can read without blocking. A single read() fills it, and its return value is
                    // used only in the log line below.
                    firmwareUpdateController.firmwareData = new byte[fileInputStream.available()];
                    int read = fileInputStream.read(firmwareUpdateController.firmwareData);
                    fileInputStream.close();
                    Handler handler2 = firmwareUpdateController.handler;
                    // The handler gets message code 7 only after firmwareData has been filled, and
                    // a failed read never sends it.
                    handler2.sendMessage(handler2.obtainMessage(7));
                    Log.d("M8FWUpdateController", "read bfu:" + HexUtil.toHexString(30, firmwareUpdateController.firmwareData) + " => " + read + " bytes");
                    return;
                } catch (IOException e) {
                    e.printStackTrace();
                    Log.e("M8FWUpdateController", "Failed to read the upgrade file");
                    // When silent is set, a read failure is only logged. Otherwise a toast shows
                    // the upgrade_file_read_fail string, read from the controller activity's
                    // resources.
                    if (firmwareUpdateController.silent) {
                        return;
                    }
                    ToastUtil.show(firmwareUpdateController.activity.getResources().getString(R.string.upgrade_file_read_fail), 1);
                    return;
                }
            case 17:
                CarouselLayoutManager carouselLayoutManager = (CarouselLayoutManager) this.value;
                // Setting the same alignment again refreshes the keylines for the new size.
                carouselLayoutManager.setCarouselAlignment(carouselLayoutManager.getCarouselAlignment());
                return;
            default:
                ((MaterialBackOrchestrator) this.value).startListeningForBackCallbacksWithPriorityOverlay();
                return;
        }
    }
}
