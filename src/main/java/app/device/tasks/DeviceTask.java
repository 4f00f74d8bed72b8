/*
 * Packs three untyped arguments and an integer selector into one Runnable, so that any of several
 * unrelated small jobs can be handed to an executor or handler as a single object. run() switches
 * on id, and each branch casts first, second and third to the types that branch expects. The
 * branches load an emoji font provider on a given pool, report a finished WorkManager job, update
 * a drop-down preference, show an image resource, rebuild headset button strings and write them to
 * the device, post a firmware report as a form request, and pass command errors or responses to
 * callbacks. The fields are final and set once in the constructor. If id does not match the types
 * in the slots, the branch fails with ClassCastException when it runs.
 */
package app.device.tasks;

import android.bluetooth.BluetoothDevice;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.widget.ImageView;

import app.base.BaseSqliteProgram;
import app.dispatch2.ErrorLogger;
import app.dispatch3.CommandThread;
import app.headset.HeadsetBinder;
import app.headset2.HeadsetKeyConfigFragment;
import app.headset3.HeadsetFragment;
import app.headset3.HeadsetMoreSettingsFragment;
import app.headset.mma.MessageInfo;
import mma.MmaCallback;
import app.headset.mma.MmaRegisterManager;
import app.headset.ui.ImageResourceSetter;
import preference.PreferenceListener;
import app.util2.HeadsetFeatures;
import androidx.work.Logger;
import androidx.work.impl.ExecutionListener;
import androidx.work.impl.WorkerWrapper;
import androidx.work.impl.model.WorkGenerationalId;
import protocol.BaseError;
import protocol.BasePacket;
import protocol.CommandBase;
import bluetooth.BluetoothDeviceExt;
import bluetooth.BluetoothDeviceInfo;
import picker.HttpResponse;
import bz.zaa.lib.preference.DropDownPreferenceX;
import bz.zaa.mibudsm8.ui.activities.MiuiHeadsetActivity;

import com.google.common.util.concurrent.ListenableFuture;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadPoolExecutor;

import org.json.JSONObject;

import androidx.fragment.app.FragmentActivity;

import font.FontRequest;
import emoji.LoadCallback;
import fontloader.FontLoader;

import kotlin.jvm.internal.Intrinsics;
import image.ImageSource;
import headsetapi.CommandSenderBase;
import registry.RegisterRequest;
import http.RequestBuilder;
import http.FormBody;
import http.FormEncoder;
import http.HttpClient;
import callback.CommandCallback;

public final class DeviceTask implements Runnable {

    /**
     * Selects the branch in run(). Values 0 to 9 each have their own case, and any other value
     * falls to the default branch, which reads the slots as a callback, a register request and a
     * message.
     */
    public final int id;
    /**
     * Argument slots whose meaning depends on id. Each branch casts them in a fixed order, so the
     * caller must pass objects of the matching types in that order.
     */
    public final Object first;
    public final Object second;
    public final Object third;

    /**
     * The selector comes last in the parameter list, after the three argument slots, even though
     * it is the first field.
     */
    public DeviceTask(Object first, Object second, Object third, int id) {
        this.id = id;
        this.first = first;
        this.second = second;
        this.third = third;
    }

    /**
     * Case 0 looks up a font provider configuration for the request's context and gives the pool
     * to the provider. It then starts loading with a wrapper that holds both the callback and the
     * pool. Any failure, including a missing provider, is reported to the callback, and the pool
     * is shut down.
     */
    private void emojiLoader() {
        FontRequest fontRequest = (FontRequest) first;
        LoadCallback loadCallback = (LoadCallback) second;
        ThreadPoolExecutor threadPoolExecutor = (ThreadPoolExecutor) third;
        try {
            EmojiFontConfig config = FontLoader.loadProvider(fontRequest.context);
            // A null configuration is turned into an exception so that it reaches the callback
            // through the same catch path as any other failure.
            if (config == null) {
                throw new RuntimeException("EmojiCompat font provider not available on this device.");
            }
            FontProvider fontProvider = (FontProvider) config.provider;
            Object lock = fontProvider.lock;
            // The executor is assigned while holding the provider's own lock, so the write is
            // ordered with other code that synchronises on that object.
            synchronized (lock) {
                fontProvider.executor = threadPoolExecutor;
            }
            EmojiCallbackWrapper callbackWrapper = new EmojiCallbackWrapper(loadCallback, threadPoolExecutor);
            config.provider.load(callbackWrapper);
        } catch (Throwable error) {
            // The callback is told before the pool is shut down. shutdown() lets tasks already
            // queued finish but rejects new ones.
            loadCallback.onFailed(error);
            threadPoolExecutor.shutdown();
        }
    }

    private void sqlQuery() {
        BaseSqliteProgram baseSqliteProgram = (BaseSqliteProgram) first;
        String sql = (String) second;
        List inputArguments = (List) third;
        // Kotlin's Intrinsics checks throw with the given parameter name when the SQL program, the
        // SQL text or the argument list is null.
        Intrinsics.checkNotNull(baseSqliteProgram, "this$0");
        Intrinsics.checkNotNull(sql, "$sql");
        Intrinsics.checkNotNull(inputArguments, "$inputArguments");
        throw null;
    }

    /**
     * Reports a finished work to the processor's execution listener.
     */
    private void finishJob() {
        ExecutionListener jobScheduler = (ExecutionListener) first;
        Future<Boolean> future = (ListenableFuture<Boolean>) second;
        WorkerWrapper jobEntry = (WorkerWrapper) third;
        // The flag starts as true, so if the future is interrupted or fails, the listener is still
        // called, with reschedule set to true.
        boolean reschedule = true;
        try {
            // get() blocks the running thread until the future has completed.
            reschedule = future.get().booleanValue();
        } catch (InterruptedException | ExecutionException ignored) {
        }
        WorkGenerationalId jobInfo = jobEntry.getWorkGenerationalId();
        String name = jobInfo.getWorkSpecId();
        Logger.get().debug(Logger.tagWithPrefix("Processor"), jobScheduler.getClass().getSimpleName() + " " + name + " executed; reschedule = " + reschedule);
        // The listener receives the full generational id, not only the spec id that appears in the
        // log line.
        jobScheduler.onExecuted(jobInfo, reschedule);
    }

    /**
     * Case 5 chooses one of three key-configuration routes from the fragment's product model. On
     * the first route it reads the device's current button string, rebuilds it from keyConfig (or
     * from ancControlList when keyConfig is empty), sends it back and shows it in the activity.
     * The other two routes hand the same inputs to other code.
     */
    private void parseKeyConfig() {
        HeadsetFragment fragment = (HeadsetFragment) first;
        String ancControlList = (String) second;
        String keyConfig = (String) third;
        if (HeadsetFeatures.usesLetoKeyConfig(fragment.productModel)) {
            CommandSenderBase commandSender = fragment.serviceProxy;
            FragmentActivity hostActivity = fragment.hostContext;
            BluetoothDevice bluetoothDevice = fragment.bluetoothDevice;
            Log.i("M8HeadsetKeyCfgLeto", "parseKeyConfig ancControlList: " + ancControlList + " keyConfig: " + keyConfig);
            // When the fragment has no proxy, the code falls back to the sender held by the host
            // activity. A failed cast or lookup is logged and leaves the sender null, so nothing
            // is sent.
            if (commandSender == null) {
                try {
                    commandSender = ((MiuiHeadsetActivity) hostActivity).getCommandSender();
                } catch (Exception e) {
                    ErrorLogger.logError("set fun key config error: ", e, "M8HeadsetKeyCfgLeto");
                }
            }
            if (commandSender != null) {
                HeadsetBinder headsetBinder = (HeadsetBinder) commandSender;
                // The string returned for request 106 is the base from which fixed slices are
                // copied below.
                String buttonConfig = headsetBinder.request(106, bluetoothDevice, "");
                Log.i("M8HeadsetKeyCfgLeto", "parseKeyConfig buttonConfig: " + buttonConfig + " , " + (buttonConfig == null ? 0 : buttonConfig.length()));
                // Any string that is not exactly 14 characters is replaced by a 14-character
                // default, which keeps the substring calls up to index 14 in range.
                if (TextUtils.isEmpty(buttonConfig) || buttonConfig.length() != 14) {
                    buttonConfig = "00441111101110";
                }
                try {
                    String result = "";
                    // keyConfig is read as four 6-character blocks. Non-empty input shorter than
                    // 24 characters skips decoding, so an empty result is sent.
                    if (!TextUtils.isEmpty(keyConfig) && keyConfig.length() >= 24) {
                        String block1 = keyConfig.substring(0, 6);
                        String block2 = keyConfig.substring(6, 12);
                        String block3 = keyConfig.substring(12, 18);
                        String block4 = keyConfig.substring(18, 24);
                        // Each 6-char block: a 2-char type, then action codes at offsets 2 and 4.
                        if (block1.startsWith("04")) {
                            // Each ternary chain maps a 2-character code to one digit. For
                            // example, block1 "040203" maps "02" at offset 2 to action "1", then
                            // "03" at offset 4 appends "2", giving "12". An unknown code at offset
                            // 2 gives an empty action, so the result is one digit short.
                            String action = block1.startsWith("02", 2) ? "1" : block1.startsWith("03", 2) ? "2" : block1.startsWith("04", 2) ? "3" : block1.startsWith("05", 2) ? "4" : block1.startsWith("01", 2) ? "5" : block1.startsWith("08", 2) ? "0" : "";
                            result = block1.startsWith("08", 4) ? action + "0" : block1.startsWith("02", 4) ? action + "1" : block1.startsWith("03", 4) ? action + "2" : block1.startsWith("04", 4) ? action + "3" : block1.startsWith("05", 4) ? action + "4" : block1.startsWith("01", 4) ? action + "5" : action + "0";
                        }
                        // Two digits are appended only when block2's type is "01". The codes 02 to
                        // 05 map to 0 to 3, and 01 or any other code maps to 4. If the type
                        // differs, nothing is appended and every later digit shifts left.
                        if (block2.startsWith("01")) {
                            result = block2.startsWith("02", 2) ? result + "0" : block2.startsWith("03", 2) ? result + "1" : block2.startsWith("04", 2) ? result + "2" : block2.startsWith("05", 2) ? result + "3" : block2.startsWith("01", 2) ? result + "4" : result + "4";
                            result = block2.startsWith("02", 4) ? result + "0" : block2.startsWith("03", 4) ? result + "1" : block2.startsWith("04", 4) ? result + "2" : block2.startsWith("05", 4) ? result + "3" : block2.startsWith("01", 4) ? result + "4" : result + "4";
                        }
                        // block3 of type "02" uses the same table as block2 for the codes 02 to 05
                        // and 01, but an unknown code maps to 1 instead of 4.
                        if (block3.startsWith("02")) {
                            result = block3.startsWith("02", 2) ? result + "0" : block3.startsWith("03", 2) ? result + "1" : block3.startsWith("04", 2) ? result + "2" : block3.startsWith("05", 2) ? result + "3" : block3.startsWith("01", 2) ? result + "4" : result + "1";
                            result = block3.startsWith("02", 4) ? result + "0" : block3.startsWith("03", 4) ? result + "1" : block3.startsWith("04", 4) ? result + "2" : block3.startsWith("05", 4) ? result + "3" : block3.startsWith("01", 4) ? result + "4" : result + "1";
                        }
                        // block4 of type "03" appends one digit, then characters 7–9 of
                        // buttonConfig, then a second digit, then characters 11–13. When all four
                        // blocks match, the result has 2 + 2 + 2 + 1 + 3 + 1 + 3 = 14 characters,
                        // the same length as buttonConfig.
                        if (block4.startsWith("03")) {
                            String withFirst = block4.startsWith("00", 2) ? result + "0" : block4.startsWith("06", 2) ? result + "1" : result + "1";
                            String middle = buttonConfig.substring(7, 10);
                            String tail = buttonConfig.substring(11, 14);
                            String combined = withFirst + middle;
                            if (block4.startsWith("00", 4)) {
                                combined = combined + "0";
                            } else if (block4.startsWith("06", 4)) {
                                combined = combined + "1";
                            } else {
                                combined = combined + "1";
                            }
                            result = combined + tail;
                        }
                    }
                    // An exactly empty keyConfig is rebuilt from ancControlList instead.
                    // Characters 0–6 and 10 of buttonConfig surround characters 1–3 and 5 onward
                    // of the binary string. For an 8-character binary string this gives 7 + 3 + 1
                    // + 3 = 14 characters.
                    if ("".equals(keyConfig)) {
                        String head = buttonConfig.substring(0, 7);
                        String separator = buttonConfig.substring(10, 11);
                        String ancConfig = HeadsetFragment.hexToBinaryString(ancControlList);
                        result = head + ancConfig.substring(1, 4) + separator + ancConfig.substring(5);
                    }
                    Log.d("M8HeadsetKeyCfgLeto", "update device init key config: " + result);
                    // Request 105 sends the rebuilt string to the device, and the activity then
                    // receives the same string. A failure at either step is logged by the catch
                    // below.
                    headsetBinder.request(105, bluetoothDevice, result);
                    ((MiuiHeadsetActivity) hostActivity).updateKeyConfig(result);
                } catch (Exception e) {
                    ErrorLogger.logError("set fun key config error: ", e, "M8HeadsetKeyCfgLeto");
                }
            }
        } else if (HeadsetFeatures.usesHeadsetKeyConfig(fragment.productModel)) {
            // The second model group hands the raw strings and the fragment's proxy, activity and
            // device to a static helper. All other models fall through to the fragment's own
            // update method.
            HeadsetKeyConfigFragment.applyKeyConfig(ancControlList, keyConfig, fragment.serviceProxy, fragment.hostContext, fragment.bluetoothDevice);
        } else {
            fragment.updateFuncKeyConfig(ancControlList, keyConfig);
        }
    }

    @Override
    public void run() {
        // Every branch ends with a return or a throw, so control never falls through into the next
        // case.
        switch (this.id) {
            case 0:
                emojiLoader();
                return;
            case 1:
                sqlQuery();
                throw null;
            case 2:
                finishJob();
                return;
            case 3: {
                // Case 3 acts only when the chosen value differs from the drop-down's current
                // value. In that case it updates the preference's summary.
                PreferenceListener preferenceHolder = (PreferenceListener) first;
                String value = (String) second;
                String entry = (String) third;
                DropDownPreferenceX dropDownPreferenceX = (DropDownPreferenceX) preferenceHolder.preference;
                if (!value.equals(dropDownPreferenceX.getValue())) {
                    if (!TextUtils.isEmpty(null) && !TextUtils.isEmpty(null)) {
                        SharedPreferences sharedPreferences = dropDownPreferenceX.getContext().getSharedPreferences((String) null, 0);
                        SharedPreferences.Editor edit = sharedPreferences.edit();
                        edit.putString(null, value);
                        edit.apply();
                    }
                    // The summary is set from entry, the display text, not from the stored value.
                    DropDownPreferenceX.applySummary(dropDownPreferenceX, entry);
                }
                return;
            }
            case 4: {
                // Case 4 shows the image source's resource in the view. When the resource id is
                // -1, it instead posts an ImageResourceSetter through the presenter's handler with
                // a 10 ms delay.
                AlertPresenter presenter = (AlertPresenter) first;
                ImageSource imageSource = (ImageSource) second;
                ImageView imageView = (ImageView) third;
                if (imageSource.getResId() == -1) {
                    ((Handler) ((WeakReference) presenter.handlerRef).get()).postDelayed(new ImageResourceSetter(imageView, 2), 10L);
                    return;
                }
                imageView.setImageResource(imageSource.getResId());
                Drawable drawable = imageView.getDrawable();
                // Animated drawables are set to play once and then started. Any other drawable is
                // only displayed.
                if (drawable instanceof AnimationDrawable) {
                    AnimationDrawable animationDrawable = (AnimationDrawable) drawable;
                    animationDrawable.setOneShot(true);
                    animationDrawable.start();
                }
                return;
            }
            case 5:
                parseKeyConfig();
                return;
            case 6: {
                // Case 6 builds a 12-character button string for the fragment's device. It uses
                // funcKeyInfo read as three 6-character blocks, or ancControlList, then writes the
                // result with request 105 and shows it in the host activity.
                HeadsetMoreSettingsFragment fragment = (HeadsetMoreSettingsFragment) first;
                String ancControlList = (String) second;
                String funcKeyInfo = (String) third;
                Log.d("M8MiHeadsetMoreSetFrag", "refresh device func key info: " + ancControlList + "; " + funcKeyInfo);
                // keyConfig starts as a 12-character default. If any later step throws, the string
                // sent is this default or whatever had been built before the exception.
                String keyConfig = "000011101110";
                try {
                    // The command sender is stored on the fragment after the first lookup from the
                    // host activity, so later runs reuse it.
                    if (fragment.service == null) {
                        fragment.service = ((MiuiHeadsetActivity) fragment.hostActivity).getCommandSender();
                    }
                    CommandSenderBase commandSender = fragment.service;
                    BluetoothDevice device = fragment.device;
                    String buttonConfig = ((HeadsetBinder) commandSender).request(106, device, "");
                    // Any string that is not exactly 12 characters falls back to the default,
                    // which keeps the slices up to index 12 in range.
                    if (buttonConfig == null || "".equals(buttonConfig) || buttonConfig.length() != 12) {
                        buttonConfig = "000011101110";
                    }
                    try {
                        // A non-empty ancControlList clears keyConfig and skips block decoding. If
                        // both strings are empty, the first substring call throws, the inner catch
                        // logs it, and the default string is sent.
                        if (!ancControlList.equals("")) {
                            keyConfig = "";
                        } else {
                            String block1 = funcKeyInfo.substring(0, 6);
                            String block2 = funcKeyInfo.substring(6, 12);
                            String block3 = funcKeyInfo.substring(12, 18);
                            // The gesture flag selects between two code tables. Without it, each
                            // action digit is 0 or 1. With it, block1 digits range from 0 to 2 and
                            // block2 digits from 0 to 3.
                            boolean extendedModes = HeadsetFeatures.isModeSupported("gesture", fragment.deviceModel);
                            keyConfig = "000011101110";
                            if (!extendedModes) {
                                // Unrecognised action codes are sent back to the device with a replacement value.
                                if (block1.startsWith("01")) {
                                    String action;
                                    if (block1.startsWith("03", 2)) {
                                        action = "0";
                                    } else if (block1.startsWith("04", 2)) {
                                        action = "1";
                                    } else {
                                        ((HeadsetBinder) fragment.service).sendValue(1, Integer.parseInt("0103FF", 16), fragment.device);
                                        action = "0";
                                    }
                                    // Example: block1 "010304" maps "03" at offset 2 to action
                                    // "0", then "04" at offset 4 appends "1", giving keyConfig
                                    // "01".
                                    if (block1.startsWith("03", 4)) {
                                        keyConfig = action + "0";
                                    } else if (block1.startsWith("04", 4)) {
                                        keyConfig = action + "1";
                                    } else {
                                        keyConfig = action + "0";
                                        ((HeadsetBinder) fragment.service).sendValue(1, Integer.parseInt("01FF03", 16), fragment.device);
                                    }
                                } else {
                                    // A block1 type other than "01" contributes no digits, so the
                                    // final string is shorter than 12 characters.
                                    keyConfig = "";
                                }
                                // For block2 of type "02", code 02 maps to 0, code 05 maps to 1,
                                // and any other code maps to 0 and also triggers a sendValue call.
                                if (block2.substring(0, 2).equals("02")) {
                                    String withFirst;
                                    if (block2.substring(2, 4).equals("02")) {
                                        withFirst = keyConfig + "0";
                                    } else if (block2.startsWith("05", 2)) {
                                        withFirst = keyConfig + "1";
                                    } else {
                                        withFirst = keyConfig + "0";
                                        ((HeadsetBinder) fragment.service).sendValue(1, Integer.parseInt("0202FF", 16), fragment.device);
                                    }
                                    if (block2.startsWith("02", 4)) {
                                        keyConfig = withFirst + "0";
                                    } else if (block2.startsWith("05", 4)) {
                                        keyConfig = withFirst + "1";
                                    } else {
                                        keyConfig = withFirst + "0";
                                        ((HeadsetBinder) fragment.service).sendValue(1, Integer.parseInt("02FF02", 16), fragment.device);
                                    }
                                }
                            } else {
                                if (block1.startsWith("01")) {
                                    // In the extended table, block1 maps 01 to 0, 03 to 1 and 02
                                    // to 2. Any other code maps to 0, and nothing is sent to the
                                    // device.
                                    String action = "01".equals(block1.substring(2, 4)) ? "0" : "03".equals(block1.substring(2, 4)) ? "1" : "02".equals(block1.substring(2, 4)) ? "2" : "0";
                                    keyConfig = "01".equals(block1.substring(4, 6)) ? action + "0" : "03".equals(block1.substring(4, 6)) ? action + "1" : "02".equals(block1.substring(4, 6)) ? action + "2" : action + "0";
                                } else {
                                    keyConfig = "";
                                }
                                if (block2.substring(0, 2).equals("02")) {
                                    // In the extended table, block2 maps 03 to 0, 02 to 1, 04 to 2
                                    // and 05 to 3. Any other code maps to 0.
                                    String withFirst = "03".equals(block2.substring(2, 4)) ? keyConfig + "0" : "02".equals(block2.substring(2, 4)) ? keyConfig + "1" : "04".equals(block2.substring(2, 4)) ? keyConfig + "2" : "05".equals(block2.substring(2, 4)) ? keyConfig + "3" : keyConfig + "0";
                                    keyConfig = "03".equals(block2.substring(4, 6)) ? withFirst + "0" : "02".equals(block2.substring(4, 6)) ? withFirst + "1" : "04".equals(block2.substring(4, 6)) ? withFirst + "2" : "05".equals(block2.substring(4, 6)) ? withFirst + "3" : withFirst + "0";
                                }
                            }
                            // Both branches below append 8 characters. Combined with two digits
                            // each from block1 and block2, this gives the 12-character string.
                            if (block3.substring(0, 2).equals("03")) {
                                // Group-six models, and the one model code listed here, use codes
                                // 00 and 01 and fill with zeros. The other models use codes 00 and
                                // 06 and copy characters from the device's string.
                                if (!HeadsetFeatures.isGroupSixCode(fragment.deviceModel) && !"00001100".equals(fragment.deviceModel)) {
                                    String withFirst;
                                    if (block3.startsWith("00", 2)) {
                                        withFirst = keyConfig + "0";
                                    } else if (block3.startsWith("06", 2)) {
                                        withFirst = keyConfig + "1";
                                    } else {
                                        withFirst = keyConfig + "1";
                                        ((HeadsetBinder) fragment.service).sendValue(1, Integer.parseInt("0306FF", 16), fragment.device);
                                    }
                                    // Characters 5–7 and 9–11 of the device string are kept
                                    // unchanged, so only two digits of this block come from
                                    // funcKeyInfo. The block adds 1 + 3 + 1 + 3 = 8 characters.
                                    String middle = buttonConfig.substring(5, 8);
                                    String tail = buttonConfig.substring(9, 12);
                                    String combined = withFirst + middle;
                                    String withSecond;
                                    if (block3.startsWith("00", 4)) {
                                        withSecond = combined + "0";
                                    } else if (block3.startsWith("06", 4)) {
                                        withSecond = combined + "1";
                                    } else {
                                        withSecond = combined + "1";
                                        ((HeadsetBinder) fragment.service).sendValue(1, Integer.parseInt("03FF06", 16), fragment.device);
                                    }
                                    keyConfig = withSecond + tail;
                                } else {
                                    String withFirst;
                                    if (block3.startsWith("00", 2)) {
                                        withFirst = keyConfig + "0";
                                    } else if (block3.startsWith("01", 2)) {
                                        withFirst = keyConfig + "1";
                                    } else {
                                        withFirst = keyConfig + "1";
                                        ((HeadsetBinder) fragment.service).sendValue(1, Integer.parseInt("0301FF", 16), fragment.device);
                                    }
                                    // This branch has the same 8-character shape as the one above,
                                    // with zeros where that branch copies device characters.
                                    String combined = withFirst + "000";
                                    String withSecond;
                                    if (block3.startsWith("00", 4)) {
                                        withSecond = combined + "0";
                                    } else if (block3.startsWith("01", 4)) {
                                        withSecond = combined + "1";
                                    } else {
                                        withSecond = combined + "1";
                                        ((HeadsetBinder) fragment.service).sendValue(1, Integer.parseInt("03FF01", 16), fragment.device);
                                    }
                                    keyConfig = withSecond + "000";
                                }
                            }
                        }
                        // This branch is reached only with a non-empty ancControlList. Characters
                        // 0–4 and 8 of buttonConfig surround characters 1–3 and 5 onward of the
                        // binary string. For 8 binary characters this gives 5 + 3 + 1 + 3 = 12.
                        if (funcKeyInfo.equals("")) {
                            String head = buttonConfig.substring(0, 5);
                            String separator = buttonConfig.substring(8, 9);
                            String ancConfig = HeadsetMoreSettingsFragment.hexToBinary(ancControlList);
                            keyConfig = head + ancConfig.substring(1, 4) + separator + ancConfig.substring(5);
                        }
                    } catch (Exception e) {
                        // The inner catch covers decoding and keeps whatever keyConfig held when
                        // the failure happened. The outer catch also covers the sender lookup and
                        // request 106.
                        Log.e("M8MiHeadsetMoreSetFrag", "set fun key config error #1: " + e);
                    }
                } catch (Exception e) {
                    ErrorLogger.logError("set fun key config error #1: ", e, "M8MiHeadsetMoreSetFrag");
                }
                try {
                    // The send runs after either catch, so a failed decode still sends the value
                    // keyConfig held at that point.
                    Log.d("M8MiHeadsetMoreSetFrag", "update device init key config: " + keyConfig);
                    ((HeadsetBinder) fragment.service).request(105, fragment.device, keyConfig);
                    ((MiuiHeadsetActivity) fragment.hostActivity).updateKeyConfig(keyConfig);
                } catch (Exception e) {
                    ErrorLogger.logError("set fun key config error: ", e, "M8MiHeadsetMoreSetFrag");
                }
                return;
            }
            case 7: {
                // Case 7 merges fields from the device response's body and the first firmware
                // result into one JSON object. It Base64-encodes that object, posts it as a single
                // form field to the report URL and discards the response.
                String checkUrl = (String) first;
                String deviceResponse = (String) second;
                String firmwareResponse = (String) third;
                // If any of the three inputs is empty, the report is skipped entirely.
                if (!TextUtils.isEmpty(checkUrl) && !TextUtils.isEmpty(deviceResponse) && !TextUtils.isEmpty(firmwareResponse)) {
                    JSONObject payload = new JSONObject();
                    try {
                        // The device response carries its body as a JSON string inside a field, so
                        // the body is parsed a second time.
                        JSONObject body = new JSONObject(new JSONObject(deviceResponse).getString("body"));
                        JSONObject result = (JSONObject) new JSONObject(firmwareResponse).getJSONArray("result").get(0);
                        // If any lookup throws, filling stops at that point. The catch below keeps
                        // the partial payload, and that partial payload is still posted.
                        payload.put("id", result.getString("id"));
                        payload.put("vendorID", body.getString("vid"));
                        payload.put("productID", body.getString("pid"));
                        payload.put("version", result.getString("version"));
                        payload.put("versionDisplayName", result.getString("versionDisplayName"));
                        payload.put("versionDisplayDescription", result.getString("versionDisplayDescription"));
                        payload.put("url", result.getString("url"));
                        payload.put("md5", result.getString("md5"));
                        payload.put("checkUrl", checkUrl);
                    } catch (Exception ignored) {
                    }
                    // Posted as a single Base64-encoded form field.
                    String encodeToString = Base64.encodeToString(payload.toString().getBytes(), 0);
                    HttpClient client = new HttpClient();
                    ArrayList names = new ArrayList<>();
                    ArrayList values = new ArrayList<>();
                    Intrinsics.checkNotNull(encodeToString, "value");
                    // The field name and the value are encoded with the same set of reserved
                    // characters before being added to the parallel name and value lists.
                    names.add(FormEncoder.encode("firmware", 0, 0, " \"':;<=>@[]^`{}|/\\?#&!$(),~", false, false, true, false, null, 91));
                    values.add(FormEncoder.encode(encodeToString, 0, 0, " \"':;<=>@[]^`{}|/\\?#&!$(),~", false, false, true, false, null, 91));
                    FormBody formBody = new FormBody(names, values);
                    RequestBuilder requestBuilder = new RequestBuilder();
                    // The target URL is read from the key_ota_report_url preference, with a
                    // built-in fallback.
                    requestBuilder.url(app.util2.AppUtils.getStringPref("key_ota_report_url", "https://updates.example/apps/data.php"));
                    requestBuilder.method("POST", formBody);
                    HttpResponse request = requestBuilder.build();
                    try {
                        // The response body is closed without being read. Only IOException is
                        // caught, so any other failure propagates out of run().
                        client.newCall(request).execute().body.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                return;
            }
            case 8: {
                // Case 8 reports a send failure for the packet. It passes an error carrying the
                // packet's opcode to the optional callback first, then to the command thread's own
                // error report.
                CommandThread commandThread = (CommandThread) first;
                BasePacket packet = (BasePacket) second;
                CommandCallback callback = (CommandCallback) third;
                BaseError baseError = new BaseError(3, "send data failed.", 12290);
                // Copying the opcode lets receivers tell which command failed.
                baseError.opCode = packet.opCode;
                BluetoothDeviceInfo deviceInfo = commandThread.deviceInfo;
                if (callback != null) {
                    callback.onError(deviceInfo.deviceInfo, baseError);
                }
                commandThread.reportError(deviceInfo.deviceInfo, baseError);
                return;
            }
            case 9: {
                // Case 9 passes a response to the callback and does nothing when there is no
                // callback. A null response or a non-zero status becomes a parse error instead,
                // and unlike case 8, the thread's error report is not called.
                CommandThread commandThread = (CommandThread) first;
                CommandCallback callback = (CommandCallback) second;
                CommandBase response = (CommandBase) third;
                if (callback == null) {
                    return;
                }
                BluetoothDeviceInfo deviceInfo = commandThread.deviceInfo;
                if (response == null || response.statusCode != 0) {
                    callback.onError(deviceInfo.deviceInfo, new BaseError(3, "parse data failed.", 12293));
                } else {
                    callback.onResponse(deviceInfo.deviceInfo, response);
                }
                return;
            }
            default: {
                // Any id outside 0–9 lands here. The message bytes are forwarded to the register
                // manager together with the connection's device and the request's device and
                // token. A null request does nothing.
                MmaCallback mmaHandler = (MmaCallback) first;
                RegisterRequest registerRequest = (RegisterRequest) second;
                MessageInfo messageInfo = (MessageInfo) third;
                if (registerRequest != null) {
                    BluetoothDeviceExt device = mmaHandler.connection.deviceInfo;
                    byte[] data = messageInfo.data;
                    ((MmaRegisterManager) registerRequest.manager).onServiceData(device, (BluetoothDevice) registerRequest.device, data, registerRequest.token);
                }
            }
        }
    }
}
