/*
 * Wraps many unrelated deferred actions in one Runnable. A constructor stores an integer code with
 * a target and an argument, and run() switches on the code, casts both objects to the types that
 * branch expects and performs one action. The branches drain serial executors and queues, complete
 * or cancel futures, notify font and constraint listeners, update headset screens from device
 * status strings, upload a crash log and device details over HTTP, and report Bluetooth command
 * errors. An instance holds only its three final fields. A target or argument of the wrong type
 * for its code fails with ClassCastException when run, and any code without its own case falls to
 * the default branch.
 */
package app.dispatch2;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.strictmode.FragmentStrictMode;
import androidx.fragment.app.strictmode.Violation;
import androidx.profileinstaller.ProfileInstallerInitializer;
import androidx.work.impl.StartStopToken;
import androidx.work.impl.WorkLauncher;
import androidx.work.impl.constraints.trackers.ConstraintTracker;
import androidx.work.impl.utils.futures.SettableFuture;

import app.base.Config;
import app.base.Observer;
import app.base.ObserverHolder;
import app.base.ObserverRegistry;
import app.base.ObserverWrapper;
import asset.loader.HandlerCompat;
import callback.CommandCallback;
import app.dispatch3.CommandThread;
import protocol.payload.TargetInfo;
import app.headset.mma.MessageInfo;
import app.headset.mma.MmaRegisterManager;
import mma.MmaCallback;
import app.headset.ui2.BaseActivity;
import app.headset3.FitFragment;
import app.headset3.HeadsetFragment;
import app.headset3.SpatialAudioFragment;
import http.FormBody;
import http.FormEncoder;
import http.HttpClient;
import http.RequestBuilder;
import bluetooth.BluetoothDeviceExt;
import bluetooth.BluetoothDeviceInfo;
import bz.zaa.mibudsm8.ui.activities.MiuiHeadsetActivity;
import constraints.ConstraintStateListener;
import headset.anc.HeadsetAncController;
import picker.HttpResponse;
import protocol.BaseError;

import com.google.common.util.concurrent.ListenableFuture;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Random;

import org.json.JSONObject;

/**
 * Runs one of several deferred actions, selected by {@code code}, on the given target and argument.
 */
public final class DispatchTask implements Runnable {

    /**
     * Selects the branch of run(). The two-argument constructor always stores 7; the
     * three-argument one accepts any value, and codes with no case of their own reach the default
     * branch.
     */
    public final int code;
    /**
     * The object the selected branch acts on. Its type depends on code, and each branch casts it
     * without a check.
     */
    public final Object target;
    /**
     * The second input of the selected branch, such as a command, a status string, a future or a
     * URL. Like target, it is cast without a check.
     */
    public final Object argument;

    /**
     * The caller must pair code with the target and argument types its case expects, because the
     * mismatch surfaces only in run().
     */
    public DispatchTask(int code, Object target, Object argument) {
        this.code = code;
        this.target = target;
        this.argument = argument;
    }

    /**
     * Runs under code 6 with an ObserverHolder as target and a String array of table names as
     * argument. It reads each observer entry while holding the registry's observers lock, so the
     * map is not changed by another thread during the walk.
     */
    private final void notifyObservers() {
        ObserverHolder holder = (ObserverHolder) this.target;
        String[] tables = (String[]) this.argument;
        int configVersion = Config.version;
        ObserverRegistry registry = holder.registry;
        String[] tableNames = Arrays.copyOf(tables, tables.length);
        synchronized (registry.observers) {
            Iterator iterator = registry.observers.iterator();
            while (iterator.hasNext()) {
                Map.Entry entry = (Map.Entry) iterator.next();
                Observer observer = (Observer) entry.getKey();
                ObserverWrapper wrapper = (ObserverWrapper) entry.getValue();
                observer.getClass();
            }
        }
    }

    /**
     * Hands the delegate's future to the worker's future, under the worker future's lock so the
     * completion is not raced by another one.
     */
    private final void propagateFuture() {
        SettableFuture future = (SettableFuture) this.target;
        ListenableFuture innerFuture = (ListenableFuture) this.argument;
        synchronized (future) {
            future.setFuture(innerFuture);
        }
    }

    /**
     * Each case reads only this task's fields and returns right after its action. An exception
     * thrown by the action itself goes to the thread that runs the task, except in branches that
     * catch and log it.
     */
    @Override
    public final void run() {
        switch (this.code) {
            case 0: {
                // Codes 0 and 7 behave the same. The command runs first, and scheduleNext() runs
                // in finally so the executor moves to its next command even when this one throws;
                // the exception still propagates afterwards.
                SerialExecutor executor = (SerialExecutor) this.target;
                Runnable command = (Runnable) this.argument;
                try {
                    command.run();
                } finally {
                    executor.scheduleNext();
                }
                return;
            }
            case 1: {
                ResourcesCompat.FontCallback callback = (ResourcesCompat.FontCallback) this.target;
                Typeface typeface = (Typeface) this.argument;
                callback.onFontRetrieved(typeface);
                return;
            }
            case 3: {
                // The target is the text put into the log message and the argument is the
                // violation itself. Throwing it ends the current thread's work, which is why it is
                // logged first.
                String violationMsg = (String) this.target;
                Violation violation = (Violation) this.argument;
                FragmentStrictMode.Policy policy = FragmentStrictMode.INSTANCE.getDefaultPolicy();
                Log.e("FragmentStrictMode", "Policy violation with PENALTY_DEATH in " + violationMsg, violation);
                throw violation;
            }
            case 4: {
                // Offering and draining in one step lets whichever thread runs this task also run
                // anything queued before it. With A already queued, offering B runs A and then B,
                // and the loop stops once poll() returns null.
                Queue<Runnable> dispatchQueue = (Queue<Runnable>) this.target;
                Runnable runnable = (Runnable) this.argument;
                if (!dispatchQueue.offer(runnable)) {
                    // Reached only when the queue refuses the runnable, for example a bounded
                    // queue that is full; nothing is run in that case.
                    throw new IllegalStateException("cannot enqueue any more runnables");
                } else {
                    for (Runnable queued = dispatchQueue.poll(); queued != null; queued = dispatchQueue.poll()) {
                        queued.run();
                    }
                    return;
                }
            }
            case 5: {
                ProfileInstallerInitializer initializer = (ProfileInstallerInitializer) this.target;
                Context context = (Context) this.argument;
                // On API 28 and newer the main-thread handler comes from HandlerCompat; older
                // releases use a plain Handler on the main looper.
                Handler handler = Build.VERSION.SDK_INT >= 28 ? HandlerCompat.create(Looper.getMainLooper()) : new Handler(Looper.getMainLooper());
                // Math.max(1000, 1) is 1000, so the random part is 0 to 999 ms and the install
                // task is posted 5000 to 5999 ms after this task runs.
                int delayMs = new Random().nextInt(Math.max(1000, 1));
                handler.postDelayed(new InstallTask(context, 2), delayMs + 5000);
                return;
            }
            case 6: {
                notifyObservers();
                return;
            }
            case 7: {
                // Built by the two-argument constructor; see the note for code 0.
                Runnable command = (Runnable) this.argument;
                SerialExecutor executor = (SerialExecutor) this.target;
                try {
                    command.run();
                } finally {
                    executor.scheduleNext();
                }
                return;
            }
            case 8: {
                ListenableFuture holder = (ListenableFuture) this.target;
                ListenableFuture jobFuture = (ListenableFuture) this.argument;
                // true lets the job be interrupted if it is already running. A state that is not
                // cancelled leaves the job untouched.
                if (holder.isCancelled()) {
                    jobFuture.cancel(true);
                }
                return;
            }
            case 9: {
                WorkLauncher dispatcher = (WorkLauncher) this.target;
                StartStopToken token = (StartStopToken) this.argument;
                dispatcher.stopWork(token, 3);
                return;
            }
            case 10: {
                // getState() is called once for each listener, so every listener receives the
                // tracker's state at the moment of its own call rather than one shared snapshot.
                Iterable listeners = (List) this.target;
                ConstraintTracker tracker = (ConstraintTracker) this.argument;

                for (Object element : listeners) {
                    ConstraintStateListener listener = (ConstraintStateListener) element;
                    listener.onConstraintChanged(tracker.getState());
                }
                return;
            }
            case 11: {
                // If the runner was cancelled, the outer future is cancelled with interruption
                // allowed; otherwise it completes with the current wall-clock time in
                // milliseconds.
                ListenableFuture runner = (ListenableFuture) this.target;
                SettableFuture outerFuture = (SettableFuture) this.argument;
                if (!runner.isCancelled()) {
                    outerFuture.set(System.currentTimeMillis());
                } else {
                    outerFuture.cancel(true);
                }

                return;
            }
            case 12: {
                propagateFuture();
                return;
            }
            case 13: {
                // Passes the mode string to the controller unchanged.
                HeadsetAncController controller = (HeadsetAncController) this.target;
                String ancMode = (String) this.argument;
                controller.updateAncUi(ancMode);
                return;
            }
            case 14: {
                BaseActivity activity = (BaseActivity) this.target;
                Intent restartIntent = (Intent) this.argument;
                // Finishing the task's activities before starting the intent leaves only the newly
                // started activity in the task, which restarts the screen.
                activity.finishAffinity();
                activity.startActivity(restartIntent);
                return;
            }
            case 15: {
                MiuiHeadsetActivity activity = (MiuiHeadsetActivity) this.target;
                HeadsetFragment fragment = (HeadsetFragment) this.argument;
                // With the service already bound the fragment reads its status at once; otherwise
                // the activity starts and binds it first. The log line is written in both cases.
                if (activity.service != null) {
                    fragment.loadServiceStatus();
                } else {
                    activity.startAndBindService();
                }

                Log.d("M8MiHeadsetActivity", "Launch settings fragment for " + activity.supportVersion);
                return;
            }
            case 16: {
                FitFragment fitFragment = (FitFragment) this.target;
                String value = (String) this.argument;
                // The status value is compared against fixed four-character codes. Values that
                // match none of them change nothing. The four layout cases below hide both status
                // texts (visibility 4 is INVISIBLE) and show both icon groups (0 is VISIBLE), then
                // set a title, a label, a label colour and an icon for each side.
                if ("0000".equals(value)) {
                    Log.e("M8MiHeadsetFitFrag", "FITNESS_VALUE_UNKOWN!");
                    fitFragment.resetFitnessView();
                    return;
                } else if ("0202".equals(value)) {
                    fitFragment.primaryStatus.setVisibility(4);
                    fitFragment.secondaryStatus.setVisibility(4);
                    fitFragment.leftIconGroup.setVisibility(0);
                    fitFragment.rightIconGroup.setVisibility(0);
                    fitFragment.titleView.setText(2131951755);
                    fitFragment.leftLabel.setText(2131951750);
                    fitFragment.leftLabel.setTextColor(ResourcesCompat.getColor(fitFragment.getActivity().getResources(), 2131099789, null));
                    fitFragment.rightLabel.setText(2131951753);
                    TextView label = fitFragment.rightLabel;
                    label.setTextColor(ResourcesCompat.getColor(fitFragment.getActivity().getResources(), 2131099789, null));
                    fitFragment.leftIcon.setImageResource(2131231625);
                    fitFragment.rightIcon.setImageResource(2131231637);
                    return;
                } else if ("0102".equals(value)) {
                    fitFragment.primaryStatus.setVisibility(4);
                    fitFragment.secondaryStatus.setVisibility(4);
                    fitFragment.leftIconGroup.setVisibility(0);
                    fitFragment.rightIconGroup.setVisibility(0);
                    fitFragment.titleView.setText(2131951755);
                    fitFragment.leftLabel.setText(2131951752);
                    fitFragment.leftLabel.setTextColor(ResourcesCompat.getColor(fitFragment.getActivity().getResources(), 2131099790, null));
                    fitFragment.rightLabel.setText(2131951753);
                    fitFragment.rightLabel.setTextColor(ResourcesCompat.getColor(fitFragment.getActivity().getResources(), 2131099789, null));
                    fitFragment.leftIcon.setImageResource(2131231626);
                    fitFragment.rightIcon.setImageResource(2131231637);
                    return;
                } else if ("0201".equals(value)) {
                    fitFragment.primaryStatus.setVisibility(4);
                    fitFragment.secondaryStatus.setVisibility(4);
                    fitFragment.leftIconGroup.setVisibility(0);
                    fitFragment.rightIconGroup.setVisibility(0);
                    fitFragment.titleView.setText(2131951755);
                    fitFragment.leftLabel.setText(2131951750);
                    fitFragment.leftLabel.setTextColor(ResourcesCompat.getColor(fitFragment.getActivity().getResources(), 2131099789, null));
                    fitFragment.rightLabel.setText(2131951752);
                    fitFragment.rightLabel.setTextColor(ResourcesCompat.getColor(fitFragment.getActivity().getResources(), 2131099790, null));
                    fitFragment.leftIcon.setImageResource(2131231625);
                    fitFragment.rightIcon.setImageResource(2131231638);
                    return;
                } else if ("0101".equals(value)) {
                    fitFragment.primaryStatus.setVisibility(4);
                    fitFragment.secondaryStatus.setVisibility(4);
                    fitFragment.leftIconGroup.setVisibility(0);
                    fitFragment.rightIconGroup.setVisibility(0);
                    fitFragment.titleView.setText(2131951754);
                    fitFragment.leftLabel.setText(2131951752);
                    fitFragment.leftLabel.setTextColor(ResourcesCompat.getColor(fitFragment.getActivity().getResources(), 2131099790, null));
                    fitFragment.rightLabel.setText(2131951752);
                    fitFragment.rightLabel.setTextColor(ResourcesCompat.getColor(fitFragment.getActivity().getResources(), 2131099790, null));
                    fitFragment.leftIcon.setImageResource(2131231626);
                    fitFragment.rightIcon.setImageResource(2131231638);
                    return;
                } else {
                    if ("0303".equals(value)) {
                        // The lock keeps the playing check and the pause key events together so a
                        // second thread cannot act on the same playback state in between. A pause
                        // is sent only when A2DP is streaming to this device and music is active,
                        // and pauseMusic records that it happened.
                        synchronized(fitFragment.playbackLock) {
                            if (fitFragment.a2dpProfile != null && fitFragment.audioManager != null && fitFragment.a2dpProfile.isA2dpPlaying(fitFragment.device) && fitFragment.audioManager.isMusicActive()) {
                                fitFragment.pauseMusic = true;
                                Log.d("M8MiHeadsetFitFrag", "NeedPauseMusic()");
                                // A key down (action 0) followed by a key up (action 1) for
                                // keycode 127, KEYCODE_MEDIA_PAUSE, forms one complete media-key
                                // press.
                                fitFragment.audioManager.dispatchMediaKeyEvent(new KeyEvent(0, 127));
                                fitFragment.audioManager.dispatchMediaKeyEvent(new KeyEvent(1, 127));
                            }
                        }

                        if (fitFragment.soundPool != null) {
                            // Plays the sound with id 1 at full volume on both channels, priority
                            // 0, no loop and normal rate. The returned stream id is stored for
                            // later use by the fragment.
                            fitFragment.soundStreamId = fitFragment.soundPool.play(1, 1.0F, 1.0F, 0, 0, 1.0F);
                        }
                    } else if ("0909".equals(value)) {
                        // Hides both icon groups, puts back their icon images, resets the fitness
                        // view and then shows a message.
                        fitFragment.leftIconGroup.setVisibility(4);
                        fitFragment.rightIconGroup.setVisibility(4);
                        fitFragment.leftIcon.setImageResource(2131231624);
                        fitFragment.rightIcon.setImageResource(2131231636);
                        fitFragment.resetFitnessView();
                        fitFragment.showMessage(2131951747);
                    }

                    return;
                }
            }
            case 17: {
                FitFragment fitFragment = (FitFragment) this.target;
                ImageView targetView = (ImageView) this.argument;
                // The margin is adjusted only when the title is at least 320 px tall. For example,
                // a 400 px title with a 24 px default dimension gives a top margin of 24 + 400 -
                // 210 = 214 px.
                int titleH = fitFragment.titleView.getHeight();
                if (titleH >= 320) {
                    int defMargin = fitFragment.hostView.getResources().getDimensionPixelSize(2131165448);
                    ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) targetView.getLayoutParams();
                    int topMargin = defMargin + titleH - 210;
                    // Layout params are written back only when the margin really changes, which
                    // avoids requesting a layout on every run.
                    if (layoutParams.topMargin != topMargin) {
                        layoutParams.topMargin = topMargin;
                        targetView.setLayoutParams(layoutParams);
                    }
                }

                // The target view and both icons are made visible whether or not the margin
                // changed.
                targetView.setVisibility(0);
                fitFragment.leftIcon.setVisibility(0);
                fitFragment.rightIcon.setVisibility(0);
                return;
            }
            case 18: {
                HeadsetFragment fragment = (HeadsetFragment) this.target;
                String cmd = (String) this.argument;
                // The array is read here but no later step in this branch uses it.
                String[] deviceList = HeadsetFragment.defaultDeviceList;

                try {
                    // The bar is escaped because split takes a regex. The limit -1 keeps empty
                    // fields, so "a||c|" (no wind-noise level yet) still has four. A null
                    // cmd throws here and the catch below logs it.
                    String[] array = cmd.split("\\|", -1);
                    // Only messages with exactly four fields are handled. Field 2 goes to the OTA
                    // status checker when it is not empty, and the whole array goes to the ANC
                    // controller.
                    if (!TextUtils.isEmpty(cmd) && array != null && array.length == 4) {
                        Log.d("M8MiHeadsetFragment", "at indicate".concat(cmd));
                        if (!TextUtils.isEmpty(array[2]) && fragment.otaStatusChecker != null) {
                            fragment.otaStatusChecker.onBatteryString(array[2]);
                        }

                        // initAncController() is called before ancController is used, so the
                        // status update goes to the controller the fragment holds after that call.
                        fragment.initAncController();
                        fragment.ancController.onStatusUpdate(array);
                    }
                } catch (Exception e) {
                    ErrorLogger.log("error ", e, "M8MiHeadsetFragment");
                    return;
                }
                return;
            }
            case 19: {
                SpatialAudioFragment fragment = (SpatialAudioFragment) this.target;
                String cmd = (String) this.argument;
                try {
                    if (!TextUtils.isEmpty(cmd)) {
                        // Unlike code 18, this split has no -1 limit, so trailing empty fields are
                        // dropped. "a||c|" gives three fields and is skipped, while "a||c|d" gives
                        // four.
                        String[] array = cmd.split("\\|");
                        if (array.length == 4) {
                            Log.d("M8HeadsetSoundFrg", "at indicate".concat(cmd));
                            String battery = array[2];
                            // The connection state is queried when field 2 or field 0 holds text
                            // and the headset profile exists.
                            if (!TextUtils.isEmpty(battery) || !TextUtils.isEmpty(array[0])) {
                                if (fragment.headsetProfile != null) {
                                    fragment.headsetProfile.getConnectionState(fragment.device);
                                }
                            }
                        }

                        return;
                    }
                } catch (Exception e) {
                    ErrorLogger.log("error ", e, "M8HeadsetSoundFrg");
                    return;
                }
                return;
            }
            case 20: {
                String crashPath = (String) this.target;
                String uploadUrl = (String) this.argument;
                // A null argument falls back to a fixed upload address, so callers may pass only
                // the crash file path.
                if (uploadUrl == null) {
                    uploadUrl = "https://app.example/apps/headset/upload.php";
                }

                File logFile = new File(crashPath);
                // A path that is missing or names a directory is only logged, and no connection is
                // opened.
                if (!logFile.isFile()) {
                    Log.e("CrashLogUtils", "Crash log file not found:" + crashPath);
                    return;
                } else {
                    FileInputStream in = null;
                    DataOutputStream dos = null;
                    HttpURLConnection conn = null;
                    try {
                        in = new FileInputStream(logFile);
                        // The request is a multipart POST whose boundary is the literal "*****".
                        // The body is a boundary line, a Content-Disposition header naming the
                        // file, a blank line, the file bytes, a line break and the closing
                        // boundary followed by "--".
                        conn = (HttpURLConnection) (new URL(uploadUrl)).openConnection();
                        conn.setDoInput(true);
                        conn.setDoOutput(true);
                        conn.setUseCaches(false);
                        conn.setRequestMethod("POST");
                        conn.setRequestProperty("Connection", "Keep-Alive");
                        conn.setRequestProperty("ENCTYPE", "multipart/form-data");
                        conn.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + "*****");
                        conn.setRequestProperty("uploaded_file", crashPath);
                        dos = new DataOutputStream(conn.getOutputStream());
                        String line = "--" + "*****" + "\r\n";
                        dos.writeBytes(line);
                        line = "Content-Disposition: form-data; name=\"uploaded_file\";filename=\"" + crashPath + "\"\r\n";
                        dos.writeBytes(line);
                        line = "\r\n";
                        dos.writeBytes(line);
                        // The chunk size is what the stream reports as available, capped at 1 MiB
                        // (1048576 bytes), and it is recalculated after each chunk.
                        int bufferSize = Math.min(in.available(), 1048576);
                        byte[] buffer = new byte[bufferSize];

                        int read;
                        for(read = in.read(buffer, 0, bufferSize); read > 0; read = in.read(buffer, 0, bufferSize)) {
                            dos.write(buffer, 0, bufferSize);
                            bufferSize = Math.min(in.available(), 1048576);
                        }

                        line = "\r\n";
                        dos.writeBytes(line);
                        line = "--" + "*****" + "--" + "\r\n";
                        dos.writeBytes(line);
                        // Reading the response code completes the request and waits for the
                        // server's answer before anything is logged.
                        int serverResponseCode = conn.getResponseCode();
                        String message = "HTTP Response is : " + conn.getResponseMessage() + ": " + serverResponseCode;
                        Log.i("CrashLogUtils", message);
                        in.close();
                        dos.flush();
                        dos.close();
                        // The log file is deleted only after HTTP 200, so a failed or rejected
                        // upload leaves it on disk for a later attempt.
                        if (serverResponseCode == 200) {
                            logFile.delete();
                        }
                    } catch (MalformedURLException e) {
                        // Both catch blocks only log, so an upload failure never reaches the
                        // caller.
                        Log.e("CrashLogUtils", "error: " + e.getMessage(), e);
                    } catch (Exception e) {
                        Log.e("CrashLogUtils", "Exception : " + e.getMessage(), e);
                    } finally {
                        // The cleanup runs on success and on failure. Each close is wrapped on its
                        // own so one failing close does not skip the next, and the connection is
                        // always released if it was opened.
                        try {
                            if (in != null) {
                                in.close();
                            }
                        } catch (IOException ignored) {
                        }
                        try {
                            if (dos != null) {
                                dos.close();
                            }
                        } catch (IOException ignored) {
                        }
                        if (conn != null) {
                            conn.disconnect();
                        }
                    }

                    return;
                }
            }
            case 21: {
                BluetoothDeviceExt bt = (BluetoothDeviceExt) this.target;
                TargetInfo targetInfo = (TargetInfo) this.argument;
                // A null target info sends nothing at all.
                if (targetInfo != null) {
                    JSONObject fileHeadError = new JSONObject();

                    try {
                        fileHeadError.put("name", targetInfo.name);
                        fileHeadError.put("versionCode", targetInfo.versionCode);
                        fileHeadError.put("versionName", targetInfo.versionName);
                        fileHeadError.put("quantity", targetInfo.quantity);
                        fileHeadError.put("vendorID", targetInfo.vendorId);
                        fileHeadError.put("productID", targetInfo.productId);
                        fileHeadError.put("mandatoryUpgradeFlag", targetInfo.mandatoryUpgrade);
                        fileHeadError.put("ubootVersionCode", targetInfo.ubootVersionCode);
                        fileHeadError.put("ubootVersionName", targetInfo.ubootVersionName);
                        fileHeadError.put("codecType", targetInfo.codecType);
                        // Battery levels are written as a bracketed, comma-separated string: {80,
                        // 75, 100} becomes "[80,75,100]". A null or empty array leaves the string
                        // empty.
                        int[] mulQuantity = targetInfo.batteryLevels;
                        StringBuilder quantityBuilder = new StringBuilder();
                        if (mulQuantity != null) {
                            for (int i = 0; i < mulQuantity.length; ++i) {
                                if (i == 0) {
                                    quantityBuilder.append("[");
                                }

                                quantityBuilder.append(mulQuantity[i]);
                                quantityBuilder.append(i == mulQuantity.length - 1 ? "]" : ",");
                            }
                        }

                        fileHeadError.put("mulQuantity", quantityBuilder.toString());
                        fileHeadError.put("supportPowerMode", targetInfo.supportPowerMode);
                        fileHeadError.put("supportFunctionKey", targetInfo.supportFunctionKey);
                        fileHeadError.put("supportHotWord", targetInfo.supportHotWord);
                        fileHeadError.put("charsetType", targetInfo.charsetType);
                        fileHeadError.put("colorType", targetInfo.colorType);
                        // With a null device each name field is an empty string. A null name on a
                        // non-null device appends the text "null", because StringBuilder.append
                        // writes null that way.
                        StringBuilder nameBuilder = (new StringBuilder()).append("");
                        CharSequence nameValue = "";
                        if (bt != null) {
                            nameValue = bt.bleName;
                        }

                        nameBuilder = nameBuilder.append(nameValue);
                        fileHeadError.put("bleName", nameBuilder.toString());
                        nameBuilder = (new StringBuilder()).append("");
                        nameValue = "";
                        if (bt != null) {
                            nameValue = bt.edrName;
                        }

                        nameBuilder = nameBuilder.append(nameValue);
                        fileHeadError.put("edrName", nameBuilder.toString());
                        nameBuilder = (new StringBuilder()).append("");
                        nameValue = "";
                        if (bt != null) {
                            nameValue = bt.getName();
                        }

                        nameBuilder = nameBuilder.append(nameValue);
                        fileHeadError.put("exName", nameBuilder.toString());
                    } catch (Exception ignored) {
                    }

                    // Flag 0 is Base64.DEFAULT, which includes line breaks in the output. The
                    // encoded JSON becomes the single form field "device".
                    String encoded = Base64.encodeToString(fileHeadError.toString().getBytes(), 0);
                    HttpClient httpClient = new HttpClient();
                    List names = new ArrayList();
                    List values = new ArrayList();
                    names.add(FormEncoder.encode("device", 0, 0, " \"':;<=>@[]^`{}|/\\?#&!$(),~", false, false, true, false, null, 91));
                    values.add(FormEncoder.encode(encoded, 0, 0, " \"':;<=>@[]^`{}|/\\?#&!$(),~", false, false, true, false, null, 91));
                    FormBody formBody = new FormBody(names, values);
                    RequestBuilder requestBuilder = new RequestBuilder();
                    // The target address is read from the "key_device_info_url" preference, with a
                    // fixed default when the preference is unset.
                    requestBuilder.url(app.util2.AppUtils.getStringPref("key_device_info_url", "https://app.example/apps/headset/data.php"));
                    requestBuilder.method("POST", formBody);
                    HttpResponse request = requestBuilder.build();

                    try {
                        // The call runs synchronously on the current thread, and the response body
                        // is closed without being read. An IOException is printed and the task
                        // ends normally.
                        httpClient.newCall(request).execute().body.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                return;
            }
            case 22: {
                CommandThread thread = (CommandThread) this.target;
                CommandCallback callback = (CommandCallback) this.argument;
                // Reports a response timeout for the connected device to the optional callback
                // first and then to the command thread. The thread is notified even when no
                // callback was given.
                BaseError error = new BaseError(3, "waiting for response timeout.", 12295);
                BluetoothDeviceInfo deviceInfo = thread.deviceInfo;
                if (callback != null) {
                    callback.onError(deviceInfo.deviceInfo, error);
                }

                thread.reportError(deviceInfo.deviceInfo, error);
                return;
            }
            case 23: {
                MmaCallback session = (MmaCallback) this.target;
                CommandCallback callback = (CommandCallback) this.argument;
                // A send failure goes only to the callback; with a null callback nothing is
                // reported.
                BaseError error = new BaseError(3, "send data failed.", 12290);
                if (callback != null) {
                    callback.onError(session.connection.deviceInfo, error);
                }
                return;
            }
            default: {
                // Handles every code without its own case. The packet is passed to the registered
                // manager for the classic (EDR) device, or for the BLE device when no classic
                // device is set; when no manager is registered, nothing happens.
                MmaCallback session = (MmaCallback) this.target;
                MessageInfo packet = (MessageInfo) this.argument;
                MmaRegisterManager mmaManager = MmaRegisterManager.getDefault();
                if (mmaManager != null) {
                    BluetoothDeviceInfo connection = session.connection;
                    BluetoothDeviceExt deviceExt = connection.deviceInfo;
                    BluetoothDevice device = deviceExt.edrDevice;
                    if (device == null) {
                        device = deviceExt.bleDevice;
                    }

                    mmaManager.onServiceData(deviceExt, device, packet.data, packet.targetType);
                    // Before the connection's authStage reaches 3, a packet whose byte at index 4
                    // is 80 or 81 is passed a second time with target type 1. The packet data
                    // therefore needs at least five bytes, or reading it throws
                    // ArrayIndexOutOfBoundsException.
                    if (connection.authStage != 3) {
                        byte[] data = packet.data;
                        byte type = data[4];
                        if (type == 80 || type == 81) {
                            mmaManager.onServiceData(connection.deviceInfo, device, data, 1);
                        }
                    }
                }

                return;
            }
        }
    }

    /**
     * Creates a code-7 task that runs the command and then lets the executor schedule its next
     * command, as described for code 0.
     */
    public DispatchTask(SerialExecutor executor, Runnable command) {
        this.code = 7;
        this.argument = command;
        this.target = executor;
    }
}
