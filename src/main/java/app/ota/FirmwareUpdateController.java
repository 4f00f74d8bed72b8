/*
 * Drives a firmware update of a Bluetooth device, either with a progress dialog from an activity
 * or silently from a headset service. start sets up the dialog and the event listener and, when no
 * file path is given, copies a local firmware file and signals the handler. The static helpers
 * send the update-flag query, enter update mode and send firmware blocks, each handing its reply
 * to a callback. State lives in public fields shared with CommandCallback, DeviceEventListener and
 * the handler: cancelled stops the query, enter-mode and block sends, bytesSent and resumeOffset
 * drive the progress figure, and startTime is the base for timing. cancelUpdate drops queued
 * handler messages, leaves update mode if it was entered and unregisters the listener.
 */
package app.ota;

import app.dispatch2.ErrorLogger;
import app.dispatch2.SilentFlagCallback;
import app.headset.mma.MmaManager;
import app.headset.mma.MmaRegisterManager;
import app.headset.ui2.ClickDispatcher;
import app.settings.DeviceSettings;
import app.toast.ToastUtil;
import app.ui2.MessageHandler;
import app.util.FragmentViewUtils;
import app.util.SettingsCallbacks;

import app.ble.callback.BluetoothEngineImpl;

import bluetooth.BluetoothDeviceExt;

import protocol.command.BlockCommand;
import protocol.command.EnterModeCommand;
import protocol.command.ExitModeCommand;
import command.TargetInfoResponse;
import protocol.command.UpdateFlagCommand;
import command.CommandFrame;
import protocol.param.BlockParam;
import packet.IntPacket;
import packet.ReadCommandPacket;
import protocol.param.UpdateFileFlagParam;

import com.android.bluetooth.ble.app.headset.BluetoothHeadsetService;
import com.android.bluetooth.ble.app.headset.ota.FirmwareUpdateActivity;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Locale;
import java.util.zip.CRC32;

import org.json.JSONException;
import org.json.JSONObject;

public final class FirmwareUpdateController {

    public FirmwareUpdateActivity activity;
    public FirmwareDownloadManager device;
    public UpdateProgressDialog progressDialog;
    public final BluetoothDeviceExt target;
    public BluetoothHeadsetService headsetService;
    public BluetoothEngineImpl bleClient;
    /**
     * The whole firmware image; readFirmwareBytes copies chunks out of it and sendDataBlock uses
     * its length for the progress percentage and the resume rule.
     */
    public byte[] firmwareData;
    public String pendingVersion;
    public final String filePath;
    public final String subtitle;
    /**
     * Set to true only by the service constructor; while true no toast is shown and
     * getErrorMessage returns an empty string without touching resources.
     */
    public boolean silent = false;
    /**
     * When true, every chunk read gets a 4-byte CRC32 of its bytes appended.
     */
    public boolean crcEnabled = false;
    /**
     * Cleared by DeviceEventListener when the target reconnects with sppStatus 4, which then sends
     * the silent flag with false.
     */
    public boolean reconnecting = false;
    public boolean inUpdateMode = false;
    public boolean cancelled = false;
    /**
     * Sum of the lengths the device requested in successful block replies, not of the bytes
     * actually sent.
     */
    public int bytesSent = 0;
    /**
     * The first non-zero block offset below half the image length; progress is measured from it,
     * and 0 means it is not set yet.
     */
    public int resumeOffset = 0;
    /**
     * Set when the device accepts the update flag; the base for the elapsed time in progress logs
     * and for the reconnect timings.
     */
    public long startTime;
    public String deviceAddress;
    public final String onlineVersion;
    public final int onlineVersionCode;
    public TextView messageView;
    /**
     * Main-looper handler that receives the numbered messages posted by this controller, its
     * callbacks and its listener.
     */
    public final MessageHandler handler;
    public final SettingsCallbacks executor;

    /**
     * Built by the field initializer, so it exists before either constructor body runs, and the
     * same instance is added to and removed from the engine.
     */
    public final DeviceEventListener eventListener = new DeviceEventListener(this);

    public FirmwareUpdateController(BluetoothHeadsetService headsetService, BluetoothDeviceExt target, String filePath, String subtitle, String jsonData) {

        // Both constructors parse jsonData the same way: a missing key gives optString's empty
        // string or optInt's 0, and text that cannot be parsed gives an empty version and code -1.
        this.handler = new MessageHandler(this, Looper.getMainLooper(), 5);
        this.resumeOffset = 0;
        this.reconnecting = false;
        this.bytesSent = 0;
        this.headsetService = headsetService;
        this.target = target;
        this.filePath = filePath;
        this.subtitle = subtitle;
        // Updates started from the service run silently: toasts are skipped and error strings come
        // back empty.
        this.silent = true;
        String version;
        int versionCode;
        try {
            JSONObject jsonObj = new JSONObject(jsonData);
            version = jsonObj.optString("OnlineVersion");
            versionCode = jsonObj.optInt("OnlineVersionCode");
        } catch (JSONException e) {
            e.printStackTrace();
            version = "";
            versionCode = -1;
        }
        this.onlineVersion = version;
        this.onlineVersionCode = versionCode;
        this.executor = MmaManager.executor;
    }

    public FirmwareUpdateController(FirmwareUpdateActivity activity, BluetoothDeviceExt target, String filePath, String subtitle, String jsonData) {

        this.handler = new MessageHandler(this, Looper.getMainLooper(), 5);
        this.activity = activity;
        this.target = target;
        this.filePath = filePath;
        this.subtitle = subtitle;
        this.silent = false;
        String version;
        int versionCode;
        try {
            JSONObject jsonObj = new JSONObject(jsonData);
            version = jsonObj.optString("OnlineVersion");
            versionCode = jsonObj.optInt("OnlineVersionCode");
        } catch (Exception e) {
            e.printStackTrace();
            version = "";
            versionCode = -1;
        }
        this.onlineVersion = version;
        this.onlineVersionCode = versionCode;
        this.executor = MmaManager.executor;
    }

    /**
     * Reads the activity's dialog and resources, so it needs a controller built with an activity;
     * the listener is added before the target is checked.
     */
    public final void start() {
        this.device = new FirmwareDownloadManager(this.activity, this.filePath);
        this.device.owner = this;
        this.bleClient = (BluetoothEngineImpl) MmaRegisterManager.getDefault().mmaService;
        this.bleClient.addListener(this.eventListener);
        if (this.target == null) {
            ToastUtil.show(this.activity.getResources().getString(2131951713), 0);
            this.activity.finish();
        } else {
            // DeviceEventListener compares incoming events against this address.
            this.deviceAddress = this.target.getAddress();
            UpdateProgressDialog dialog = this.progressDialog = activity.dialog;
            TextView text = dialog.contentView.findViewById(2131362697);
            this.messageView = text;
            if (text != null) {
                text.setText(this.activity.getResources().getString(2131951864));
            }
            text = dialog.contentView.findViewById(2131362695);
            if (text != null) {
                text.setText(onlineVersion);
            }
            text = dialog.contentView.findViewById(2131362668);
            text.setText(this.subtitle);
            dialog.actionButton.setText(this.activity.getResources().getString(2131951863), null);
            if (!this.activity.isFinishing()) {
                this.activity.dialog.show();
            }

            dialog.actionButton.setVisibility(0);
            // The tag default marks the idle state; DeviceEventListener ends the update on a
            // disconnect only when the tag reads updating.
            dialog.actionButton.setTag("default");
            dialog.actionButton.setOnClickListener(new ClickDispatcher(4, this));
            // without a download path, use the firmware file placed in the external files dir
            if (TextUtils.isEmpty(this.filePath)) {
                try {
                    // Copies OTA.bin from the app's external files dir into the internal files
                    // dir, then posts message 2. A missing source file or a null external dir
                    // throws into the catch, which reports a download failure.
                    File source = new File(this.activity.getExternalFilesDir(null).getAbsolutePath() + File.separator + "OTA.bin");
                    File target = new File(this.activity.getFilesDir().getAbsolutePath() + File.separator + "OTA.bin");
                    FirmwareUpdateController.copyFile(source, target);
                    this.handler.sendEmptyMessage(2);
                } catch (Exception e) {
                    ErrorLogger.logError("error ", e, "M8FWUpdateController");
                    this.onDownloadFailed();
                }
            }
        }

    }

    public final void onDownloadProgress(int progress) {
        FragmentViewUtils.logDebugWithInt("onDownloadProgress ", progress, "M8FWUpdateController");
        // The percentage travels in arg1 of message 1.
        this.handler.sendMessage(this.handler.obtainMessage(1, progress, 0));
    }

    public final void onDownloadFailed() {
        Log.d("M8FWUpdateController", "onDownloadFailed");
        this.handler.sendEmptyMessage(3);
    }

    /**
     * Sends a configuration frame built from a hex string as command 242 with a 2000 ms timeout
     * and an OtaCallback in mode 1. The listener is added even when device is null, but then
     * nothing is sent.
     */
    public final void notifySilentUpgrade(String hex, BluetoothDeviceExt device) {
        Log.d("M8FWUpdateController", "silentUpgradeNotify " + "mode = 35" + " hex = " + hex);
        this.bleClient = (BluetoothEngineImpl) MmaRegisterManager.getDefault().mmaService;
        this.bleClient.addListener(this.eventListener);
        if (device != null) {
            Log.d("M8FWUpdateController", FragmentViewUtils.newBuilderWithStrings("buildDeviceConfigParamete ", hex, " ").append(hex.length()).toString());
            byte[] data = DeviceSettings.hexToBytes(hex);
            CommandFrame frame = new CommandFrame();
            // The frame length counts the payload plus two bytes, so a 6-byte payload gives length
            // 8.
            frame.length = data.length + 2;
            frame.type = 35;
            frame.data = data;
            CommandFrame[] frames = new CommandFrame[1];
            frames[0] = frame;
            bleClient.sendCommandAsync(device, bleClient.executeCommand(device, 242, new ReadCommandPacket(frames)), 2000, new OtaCallback(this, 1), executor);
        }

    }

    public final void cancelUpdate() {
        // Set first, so any query, enter-mode or block send that runs after this point stops
        // before building a command.
        this.cancelled = true;
        FirmwareDownloadManager device = this.device;
        if (device.downloadTask != null && device.downloading) {
            device.downloadTask.cancel();
        }

        FirmwareDownloadManager.resetDownload();
        // Drops every pending message and runnable on the handler, including a delayed next-block
        // message 8 and the 1000 ms busy retries, so no further block goes out.
        this.handler.removeCallbacksAndMessages(null);
        // Exit is requested only when inUpdateMode is already set; this method never sets it.
        if (this.inUpdateMode) {
            Log.d("M8FWUpdateController", "-exitUpdateMode-");
            if (this.target != null) {
                Log.d("M8FWUpdateController", "-sendCmdAsync- " + " ExitUpdateModeCmd");
                this.bleClient.sendCommandAsync(target, new ExitModeCommand(), 2000, new OtaCallback(this, 3), executor);
            }
        }

        this.bleClient.removeListener(this.eventListener);
    }

    /**
     * Maps a device status code to a string resource. Codes 16, 17, 18, 19 and 21 have their own
     * strings, and any other code picks a fallback by outerMsg: one string for 226, another for
     * every other value. Silent controllers get an empty string without reading resources.
     */
    public static String getErrorMessage(FirmwareUpdateController controller, int msgWhat, int outerMsg) {
        String message;
        if (controller.silent) {
            return "";
        } else {
            int res;
            switch (msgWhat) {
                case 16:
                    res = 2131951727;
                    break;
                case 17:
                    res = 2131951726;
                    break;
                case 18:
                    res = 2131951728;
                    break;
                case 19:
                    res = 2131951731;
                    break;
                case 21:
                    res = 2131951730;
                    break;
                default:
                    if (outerMsg == 226) {
                        res = 2131951729;
                    } else {
                        res = 2131951740;
                    }
            }

            message = controller.activity.getResources().getString(res);

        }
        return message;
    }

    /**
     * CRC32 yields an unsigned 32-bit value held in a long; the int cast keeps those 32 bits and
     * ByteBuffer writes them big-endian, so 0x12345678 becomes bytes 12 34 56 78, and values above
     * 0x7FFFFFFF keep the same bytes.
     */
    public static byte[] computeCrc32(byte[] data, int offset, int len) {
        CRC32 crc32 = new CRC32();
        crc32.update(data, offset, len);
        long longValue = crc32.getValue();
        byte[] result = new byte[4];
        ByteBuffer.wrap(result).putInt((int) longValue);
        Log.d("M8FWUpdateController", "[generateCRC32Data] long value: " + longValue + ", byte array " + Arrays.toString(result));
        return result;
    }

    /**
     * Reads a chunk with the fourth argument as offset and the third as length, and sends it in an
     * UpdateFlagCommand with a 2000 ms timeout. The same two values go to a mode 1
     * CommandCallback, so a busy reply calls back here with them in the same order.
     */
    public static void sendUpdateFileFlag(FirmwareUpdateController controller, BluetoothDeviceExt device, int len, int offset) {
        Log.d("M8FWUpdateController", "-checkInquireUpdateCmd- > " + device + "; " + len + "; " + offset);
        if (!controller.cancelled) {
            UpdateFileFlagParam param = new UpdateFileFlagParam();
            // A null chunk means readFirmwareBytes has already posted the failure and shown any
            // toast, so nothing is sent.
            byte[] data = controller.readFirmwareBytes(offset, len);
            if (data != null) {
                param.data = data;
                Log.d("M8FWUpdateController", "-checkInquireUpdateCmd- > setUpdateFileFlagData " + Arrays.toString(data));
                controller.bleClient.sendCommandAsync(device, new UpdateFlagCommand(param), 2000, new CommandCallback(controller, len, offset, 1), controller.executor);
            }
        }
    }

    /**
     * Sends EnterModeCommand with a 2000 ms timeout and an OtaCallback in mode 2; does nothing
     * once cancelled is set.
     */
    public static void enterUpdateMode(FirmwareUpdateController controller, BluetoothDeviceExt device) {
        Log.d("M8FWUpdateController", "--------------------enterUpdateMode --------------------- ");
        if (!controller.cancelled) {
            Log.d("M8FWUpdateController", "-enterUpdateMode- > " + device);
            controller.bleClient.sendCommandAsync(device, new EnterModeCommand(), 2000, new OtaCallback(controller, 2), controller.executor);
        }
    }

    public static void showToast(FirmwareUpdateController controller, String msgBody) {
        ToastUtil.show(msgBody, 1);
    }

    /**
     * Wraps packet value 256 when entering and -1 otherwise, and passes the same boolean to
     * SilentFlagCallback; unlike the other senders this does not check cancelled.
     */
    public static void sendSilentFlag(FirmwareUpdateController controller, BluetoothDeviceExt device, boolean enter) {
        controller.bleClient.sendCommandAsync(device, enter ? new TargetInfoResponse(new IntPacket(256)) : new TargetInfoResponse(new IntPacket(-1)), 2000, new SilentFlagCallback(controller, enter), controller.executor);
    }

    /**
     * Here the third argument is the firmware offset and the fourth the chunk length; both go in
     * that order to readFirmwareBytes and to a mode 0 CommandCallback, whose reply schedules the
     * next block. Blocks use a 4000 ms timeout, twice that of the other commands.
     */
    public static void sendDataBlock(FirmwareUpdateController controller, BluetoothDeviceExt device, int len, int offset) {
        if (!controller.cancelled) {
            BlockParam param = new BlockParam();
            BlockCommand cmd = new BlockCommand(param);
            byte[] data = controller.readFirmwareBytes(len, offset);
            if (data != null) {
                param.data = data;
                // resumeOffset is fixed once, at the first non-zero offset below half the image;
                // for a 100000-byte image, offset 30000 sets it and offset 60000 does not.
                if (controller.resumeOffset == 0 && len != 0 && len < controller.firmwareData.length / 2) {
                    controller.resumeOffset = len;
                }

                if (!controller.silent) {
                    // Evaluated after the update above, so it is true only while no qualifying
                    // offset has been seen.
                    boolean noResumeOffset = controller.resumeOffset == 0;
                    float progress;
                    String oldProgress;
                    // progress is counted from the offset the transfer resumed at
                    if (controller.resumeOffset == 0 || len == 0) {
                        oldProgress = "0%";
                    } else {
                        // Example: an image of 100000 bytes, resumeOffset 20000 and bytesSent
                        // 60000 give 40000 / 80000 * 100 = 50%; anything past 100 is clamped to
                        // 100.
                        progress = (float) (controller.bytesSent - controller.resumeOffset) / (float) (controller.firmwareData.length - controller.resumeOffset) * 100.0F;
                        if (progress - 100.0F > 0.0F) {
                            progress = 100.0F;
                        }

                        oldProgress = String.valueOf((int) progress) + "%";
                    }

                    TextView textView = controller.progressDialog.actionButton;
                    // Message 6 with the percentage text is posted only when the button does not
                    // already show that label and percentage, so repeated identical values cause
                    // no UI update.
                    if (textView != null && !(controller.activity.getResources().getString(2131951742) + " " + oldProgress).equals(textView.getText().toString())) {
                        oldProgress = noResumeOffset ? "0%" : oldProgress;
                        Handler handler = controller.handler;
                        handler.sendMessage(handler.obtainMessage(6, oldProgress));

                        // Logs the elapsed time since startTime as mm:ss:mmm; for example 125430
                        // ms logs 02:05:430.
                        long elapsed = System.currentTimeMillis() - controller.startTime;
                        long seconds = elapsed / 1000L;
                        int min = (int) (seconds / 60L);
                        int sec = (int) (seconds % 60L);
                        int ms = (int) (elapsed % 1000L);
                        Log.d("M8FWUpdateController", "Current progress:" + (noResumeOffset ? "0%" : oldProgress) + " Time：" + String.format(Locale.CANADA, "%02d", min) + ":" + String.format(Locale.CANADA, "%02d", sec) + ":" + String.format(Locale.CANADA, "%03d", ms));
                    }
                }

                controller.bleClient.sendCommandAsync(device, cmd, 4000, new CommandCallback(controller, len, offset, 0), controller.executor);
            }
        }
    }

    /**
     * Returns len bytes of firmwareData starting at offset, or len plus 4 with a CRC32 of those
     * bytes appended when crcEnabled is set; len 512 gives 516 bytes with the checksum at 512 to
     * 515.
     */
    public final byte[] readFirmwareBytes(int offset, int len) {
        Log.d("M8FWUpdateController", "offset=" + offset + " len=" + len);
        byte[] data;
        if (this.crcEnabled) {
            data = new byte[len + 4];
        } else {
            data = new byte[len];
        }

        // An out-of-range offset or length, or a null image, throws inside arraycopy. The catch
        // posts message 5, shows a toast unless silent and returns null, and both senders then
        // skip the send.
        try {
            System.arraycopy(this.firmwareData, offset, data, 0, len);
            // the chunk's CRC32 is appended after the data when enabled
            if (this.crcEnabled) {
                System.arraycopy(FirmwareUpdateController.computeCrc32(this.firmwareData, offset, len), 0, data, len, 4);
            }

            return data;
        } catch (Exception e) {
            e.printStackTrace();
            this.handler.sendEmptyMessage(5);
            if (!this.silent) {
                ToastUtil.show(this.activity.getResources().getString(2131951740), 1);
            }

            return null;
        }
    }

    /**
     * Streams in 1024-byte chunks. try-with-resources closes both streams even when a read or
     * write fails, FileOutputStream truncates an existing target first, and IOException reaches
     * the caller.
     */
    public static void copyFile(File fromFile, File toFile) throws IOException {
        try (InputStream from = new FileInputStream(fromFile); OutputStream to = new FileOutputStream(toFile)) {
            byte[] buffer = new byte[1024];

            int read;
            while ((read = from.read(buffer)) != -1) {
                to.write(buffer, 0, read);
            }
        }

    }
}
