/*
 * Routes messages on a looper to handling chosen by the kind fixed at construction.
 * dispatchMessage either passes each message to a wrapped Handler (kind 7) or uses Handler's
 * normal dispatch, which ends in handleMessage. handleMessage casts target to the owner's type and
 * reacts to message codes. It keeps a client registry for a messenger server, sequences the steps
 * and button states of a firmware update, triggers a download step, and sends headset commands
 * through a HeadsetBinder for several fragments. Apart from kind and target, all state it reads or
 * changes lives in the target objects.
 */
package app.ui2;

import android.bluetooth.BluetoothDevice;
import android.os.BaseBundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceGroupAdapter;
import androidx.preference.PreferenceScreen;

import app.callbacks.TaskRunnable;
import app.common.ClientRegistry;
import app.toast.ToastUtil;
import app.dispatch2.DispatchTask;
import app.dispatch2.ErrorLogger;
import app.headset.HeadsetBinder;
import headsetapi.CommandSenderBase;
import app.headset.ui.AutoUpgradeState;
import app.headset3.HeadsetFragment;
import app.headset3.HeadsetFragmentTask;
import app.headset3.HeadsetMoreSettingsFragment;
import app.headset3.HeadsetRefreshTask;
import app.headset3.SpatialAudioFragment;
import app.ota.FirmwareDownloadManager;
import app.ota.FirmwareUpdateController;
import app.ota.OtaCallback;
import app.ota.UpdateProgressDialog;
import command.OpE1Command;
import command.OtaResponse;
import app.panel.PopupController;
import app.device.DeviceUtils;
import app.util.FragmentViewUtils;
import bluetooth.BluetoothDeviceExt;
import bz.zaa.mibudsm8.R;

import java.util.Locale;
import java.util.Map;

/**
 * One handler serving several owners: kind fixes the type target is cast to and which message
 * codes apply (0 PreferenceFragmentCompat, 1 HeadsetFragment, 2 HeadsetMoreSettingsFragment, 3
 * SpatialAudioFragment, 4 FirmwareDownloadManager, 5 FirmwareUpdateController, 6 the client map of
 * a messenger server, 7 a wrapped Handler). A target of any other type throws
 * ClassCastException on its first message.
 */
public final class MessageHandler extends Handler {
    /** Selects what {@link #target} holds and how its messages are handled. */
    public final int kind;
    /**
     * Owner object, cast on every message to the type kind selects; set once in a constructor and
     * never replaced.
     */
    public final Object target;

    /**
     * No looper is passed, so the handler binds to the looper of the constructing thread, which
     * must therefore have one.
     */
    public MessageHandler(Map<Integer, Messenger> clients) {
        kind = 6;
        target = clients;
    }

    /**
     * kind is stored as given and nothing checks that obj matches it; a mismatch only shows as a
     * ClassCastException when the first message is handled.
     */
    public MessageHandler(Object obj, Looper looper, int kind) {
        super(looper);
        this.kind = kind;
        target = obj;
    }

    /**
     * Also binds to the calling thread's looper, but every message is handed to the wrapped
     * handler rather than to handleMessage here.
     */
    public MessageHandler(Handler handler) {
        kind = 7;
        target = handler;
    }

    @Override
    public void dispatchMessage(Message msg) {
        // Kind 7 skips Handler's own dispatch, so messages and posted callbacks both run through
        // the wrapped handler's dispatch, and any exception it throws is printed instead of
        // propagating into the looper.
        switch (kind) {
            case 7: {
                try {
                    ((Handler) target).dispatchMessage(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
            default:
                // Standard dispatch: a message carrying a callback runs it, otherwise
                // handleMessage below is called.
                super.dispatchMessage(msg);
        }
    }

    @Override
    public void handleMessage(Message msg) {
        switch (kind) {
            case 6: {
                // Client protocol: what 0 stores the reply messenger under the arg1 key, what 1
                // removes that key, and what 2 is passed on to every registered client.
                switch (msg.what) {
                    case 0:
                        ((Map<Integer, Messenger>) target).put(msg.arg1,
                                msg.replyTo);
                        break;
                    case 1:
                        ((Map<Integer, Messenger>) target).remove(msg.arg1);
                        break;
                    case 2: {
                        // Each client gets its own copy from Message.obtain(msg) rather than the
                        // original message. A client that throws RemoteException is printed and
                        // skipped, and the loop goes on to the rest.
                        for (Messenger client : ((Map<Integer, Messenger>) target).values()) {
                            try {
                                client.send(Message.obtain(msg));
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                        }
                        // After the broadcast, a MESSENGER_UTILS string in the data bundle is used
                        // as a key into ClientRegistry.clients, and the value found is passed to
                        // FragmentViewUtils.throwIfNonNullCast.
                        BaseBundle data = msg.getData();
                        if (data != null) {
                            String pkg = data.getString("MESSENGER_UTILS");
                            if (pkg != null) {
                                FragmentViewUtils.throwIfNonNullCast(ClientRegistry.clients.get(pkg));
                            }
                        }
                        break;
                    }
                    default:
                        // Other codes reach Handler's default handleMessage, which does nothing.
                        super.handleMessage(msg);
                        break;
                }
                break;
            }
            case 5: {
                // The default call does nothing. Each branch below needs the progress dialog and
                // its action button; without them only an error is logged.
                super.handleMessage(msg);
                FirmwareUpdateController controller = (FirmwareUpdateController) target;
                UpdateProgressDialog dialog = controller.progressDialog;
                if (dialog != null && dialog.actionButton != null) {
                    switch (msg.what) {
                        // Download progress: arg1 is the percentage, so arg1 = 42 shows the
                        // downloading label followed by " 42%". In silent mode this and every
                        // other button or text change below is skipped.
                        case 1: {
                            if (!controller.silent) {
                                int arg = msg.arg1;
                                Locale locale = Locale.CANADA;
                                String progressText = controller.activity.getResources().getString(R.string.common_downloading);
                                String suffix = arg + "%";
                                controller.progressDialog.actionButton.setText(progressText + " " + suffix);
                            }
                            return;
                        }
                        // Download finished: the dialog stops closing on outside touch and the
                        // button is tagged "updating".
                        case 2: {
                            if (!controller.silent) {
                                controller.progressDialog.setCanceledOnTouchOutside(false);
                                controller.progressDialog.actionButton.setText(
                                        controller.activity.getResources().getString(R.string.common_updating));
                                controller.progressDialog.actionButton.setTag("updating");
                            }
                            // Sent in both silent and visible mode, and before the cancellation
                            // check, so the device gets the flag even when the update was
                            // cancelled.
                            FirmwareUpdateController.sendSilentFlag((FirmwareUpdateController) target,
                                    ((FirmwareUpdateController) target).target, true);
                            // Unless cancelled, pendingVersion is built by appendTwoStrings from
                            // the download directory and "OTA.bin", and TaskRunnable 16 starts on
                            // a new thread so that its work runs off this looper.
                            if (((FirmwareUpdateController) target).cancelled) return;
                            ((FirmwareUpdateController) target).pendingVersion = FragmentViewUtils.appendTwoStrings(
                                    new StringBuilder(), FirmwareDownloadManager.directory, "OTA.bin");
                            new Thread(new TaskRunnable(16, target)).start();
                            return;
                        }
                        // Error: the button becomes an enabled retry button tagged "error".
                        case 3: {
                            if (!controller.silent) {
                                controller.progressDialog.actionButton.setText(
                                        controller.activity.getResources().getString(R.string.common_retry));
                                controller.progressDialog.actionButton.setTag("error");
                                controller.progressDialog.actionButton.setEnabled(true);
                            }
                            return;
                        }
                        // Completion: the button is tagged "ok" and enabled, and the message view
                        // is set to the reconnecting text only if it doesn't already show it. The
                        // download state is reset in both silent and visible mode.
                        case 4: {
                            if (!controller.silent) {
                                controller.progressDialog.actionButton.setText(
                                        controller.activity.getResources().getString(R.string.common_complete));
                                controller.progressDialog.actionButton.setTag("ok");
                                controller.progressDialog.actionButton.setEnabled(true);

                                if (controller.messageView != null) {
                                    String currentText = controller.messageView.getText().toString();
                                    String completeText = controller.activity.getResources().getString(R.string.connection_device_reconnecting_message);
                                    if (!completeText.equals(currentText)) {
                                        controller.messageView.setText(controller.activity.getResources().getString(R.string.connection_device_reconnecting_message));
                                    }
                                }
                            }
                            controller.device.getClass();
                            FirmwareDownloadManager.resetDownload();
                            return;
                        }
                        // Failure: the download state is reset first. A msg.obj equal to "timeout"
                        // adds a long toast when not silent, and the comparison tolerates a null
                        // obj because the literal is the receiver.
                        case 5: {
                            controller.device.getClass();
                            FirmwareDownloadManager.resetDownload();
                            if ("timeout".equals(msg.obj) && !controller.silent) {
                                String errorMsg = controller.activity.getResources().getString(R.string.connection_reconnect_fail_reason) + " - timeout";
                                ToastUtil.show(errorMsg, Toast.LENGTH_LONG);
                            }
                            // Cleared in both modes before the silent and visible paths split.
                            controller.reconnecting = false;
                            if (controller.silent) {
                                Log.e("M8FWUpdateController", "MSG_UPDATE_FAIL silent upgrade failed");
                            } else {
                                controller.progressDialog.actionButton.setText(
                                        controller.activity.getResources().getString(R.string.connection_reconnect_failed));
                                controller.progressDialog.actionButton.setTag("error");
                                controller.progressDialog.actionButton.setEnabled(true);
                                if (controller.messageView != null) {
                                    String currentMsg = controller.messageView.getText().toString();
                                    String timeoutMsg = controller.activity.getResources().getString(R.string.connection_reconnect_fail_reason);
                                    if (!timeoutMsg.equals(currentMsg)) {
                                        controller.messageView.setText(controller.activity.getResources().getString(R.string.connection_reconnect_fail_reason));
                                    }
                                }
                            }
                            return;
                        }
                        // Sync progress: msg.obj is formatted after the sync label with %s. An obj
                        // of "3/10" shows the label, a space and "3/10", and a null obj prints
                        // "null".
                        case 6: {
                            if (!controller.silent) {
                                if (controller.messageView != null) {
                                    String currentText2 = controller.messageView.getText().toString();
                                    String syncText = controller.activity.getResources().getString(R.string.common_sync);
                                    if (!syncText.equals(currentText2)) {
                                        controller.messageView.setText(controller.activity.getResources().getString(R.string.common_sync));
                                    }
                                }
                                Locale locale = Locale.CANADA;
                                String progressText = String.format(locale, "%s %s",
                                        controller.activity.getResources().getString(R.string.common_sync), msg.obj);
                                controller.progressDialog.actionButton.setText(progressText);
                            }
                            return;
                        }
                        // OpE1Command is sent only when firmware bytes are loaded and the update
                        // is not cancelled. It is passed 2000, and its reply goes to OtaCallback
                        // mode 4 on the controller's executor.
                        case 7: {
                            if (controller.firmwareData == null || controller.firmwareData.length <= 0 || controller.cancelled) {
                                return;
                            }
                            controller.bleClient.sendCommandAsync(controller.target, new OpE1Command(), 2000,
                                    new OtaCallback(controller, 4), controller.executor);
                            return;
                        }
                        // When arg1 and arg2 are both zero, silent mode only logs that sending
                        // finished, and visible mode sends OtaResponse unless cancelled. Any other
                        // pair, for example arg1 = 5 and arg2 = 128, goes to sendDataBlock. In
                        // both paths msg.obj must be a BluetoothDeviceExt.
                        case 8: {
                            int arg1 = msg.arg1;
                            int arg2 = msg.arg2;
                            if (arg1 == 0 && arg2 == 0) {
                                if (controller.silent) {
                                    Log.d("M8FWUpdateController", "silent upgrade ota send finished");
                                    return;
                                }
                                BluetoothDeviceExt target = (BluetoothDeviceExt) msg.obj;
                                if (controller.cancelled) return;
                                controller.bleClient.sendCommandAsync(target, new OtaResponse(), 2000,
                                        new OtaCallback(controller, 5), controller.executor);
                            } else {
                                BluetoothDeviceExt target = (BluetoothDeviceExt) msg.obj;
                                FirmwareUpdateController.sendDataBlock(controller, target, arg1, arg2);
                            }
                            return;
                        }
                        // The button shows the give-up-initialize label, is tagged "sync" and is
                        // disabled, so it can't be pressed during this step.
                        case 9: {
                            if (!controller.silent) {
                                controller.progressDialog.actionButton.setText(
                                        controller.activity.getResources().getString(R.string.give_up_initialize));
                                controller.progressDialog.actionButton.setTag("sync");
                                controller.progressDialog.actionButton.setEnabled(false);
                            }
                            return;
                        }
                        default:
                            return;
                    }
                }
                // Reached only when the dialog or its button is missing. None of the switch then
                // runs, including the steps of cases 2, 7 and 8 that don't touch the dialog.
                Log.e("M8FWUpdateController", "mAlert or BUTTON_POSITIVE is null");
                return;
            }
            case 4: {
                // Only what 1 starts a download step; any exception from it is logged rather than
                // reaching the looper.
                Log.d("M8FWDownloadManager", "handleMessage what: " + msg.what);
                try {
                    if (msg.what == 1) {
                        FirmwareDownloadManager.handleDownload((FirmwareDownloadManager) target);
                        return;
                    }
                    return;
                } catch (Exception e) {
                    ErrorLogger.log("handle the message failed ", e, "M8FWDownloadManager");
                    return;
                }
            }
            case 3: {
                try {
                    Log.d("M8HeadsetSoundFrg", "handleMessage: what: " + msg.what);
                    // 102 removes every 102 still queued on this handler, so a burst collapses to
                    // the one being handled. 104 refreshes state and 105 sends command 122 only
                    // when a service is bound. All other codes are ignored.
                    int what = msg.what;
                    if (what == 102) {
                        removeMessages(102);
                        return;
                    }
                    if (what != 104) {
                        if (what != 105) {
                            return;
                        }
                        if (((SpatialAudioFragment) target).service != null) {
                            CommandSenderBase service = ((SpatialAudioFragment) target).service;
                            BluetoothDevice device = ((SpatialAudioFragment) target).device;
                            ((HeadsetBinder) service).handleCommand(122, device, "");
                            return;
                        }
                        return;
                    }

                    // Refresh for 104: the response to command 109 reaches the fragment through
                    // DispatchTask 19 after 10 ms. HeadsetRefreshTask 0 follows when head tracking
                    // is enabled and a handler exists. A null service or handler here raises an
                    // exception that the catch below logs.
                    SpatialAudioFragment frag = (SpatialAudioFragment) target;
                    CommandSenderBase service = ((SpatialAudioFragment) target).service;
                    BluetoothDevice device = ((SpatialAudioFragment) target).device;
                    String response = ((HeadsetBinder) service).handleCommand(109, device, "");
                    Runnable r = new DispatchTask(19, frag, response);
                    frag.handler.postDelayed(r, 10);

                    if (((SpatialAudioFragment) target).headTrackEnabled && ((SpatialAudioFragment) target).handler != null) {
                        Runnable task = new HeadsetRefreshTask((SpatialAudioFragment) target, 0);
                        ((SpatialAudioFragment) target).handler.postDelayed(task, 10);
                        return;
                    }
                    // Logged when head tracking is disabled as well as when the handler is null.
                    Log.e("M8HeadsetSoundFrg", "refreshGyrStatus  mHandler is null");
                    return;

                } catch (Exception e) {
                    ErrorLogger.log("error ", e, "M8HeadsetSoundFrg");
                    return;
                }
            }
            case 2: {
                try {
                    // For this owner, 105 sends command 122 and 107 sends command 115, each only
                    // after the null checks on the fragment's fields. Any exception is logged
                    // under the fragment's tag.
                    Log.d("M8MiHeadsetMoreSetFrag", "handleMessage: what: " + msg.what);
                    switch (msg.what) {
                        case 105:
                            if (((HeadsetMoreSettingsFragment) target).service != null) {
                                CommandSenderBase service = ((HeadsetMoreSettingsFragment) target).service;
                                BluetoothDevice device = ((HeadsetMoreSettingsFragment) target).device;
                                ((HeadsetBinder) service).handleCommand(122, device, "");
                            }
                            break;
                        case 106: {
                            CommandSenderBase service = ((HeadsetMoreSettingsFragment) target).service;

                            return;
                        }
                        case 107:
                            if (((HeadsetMoreSettingsFragment) target).service != null && ((HeadsetMoreSettingsFragment) target).device != null) {
                                CommandSenderBase service = ((HeadsetMoreSettingsFragment) target).service;
                                BluetoothDevice device = ((HeadsetMoreSettingsFragment) target).device;
                                ((HeadsetBinder) service).handleCommand(115, device, "");
                            }
                            break;
                        case 109:
                            if (((HeadsetMoreSettingsFragment) target).service != null && ((HeadsetMoreSettingsFragment) target).device != null) {
                                if (msg.arg1 != 1) {
                                    ((HeadsetMoreSettingsFragment) target).getClass();
                                    throw null;
                                }
                                ((HeadsetMoreSettingsFragment) target).getClass();
                                throw null;
                            }


                    }
                    return;
                } catch (Exception e) {
                    ErrorLogger.log("error ", e, "M8MiHeadsetMoreSetFrag");
                    return;
                }
            }
            case 1: {
                try {
                    Log.d("M8MiHeadsetFragment", "handleMessage: what: " + msg.what);
                    // 107 goes to the else branch at the end and sends command 115 only when both
                    // the proxy and the device exist. 109 and 201 return on their own, and the
                    // remaining codes go through the switch.
                    int what = msg.what;
                    if (what != 107) {
                        if (what == 109) {
                            // initFirmwareUpdater runs before firmwareUpdater is read. arg1 == 1
                            // notifies without asking the headset. Any other arg1 queries command
                            // 117, and only the exact response "true" counts as enabled; it is
                            // stored in upgraded before listeners are notified.
                            if (((HeadsetFragment) target).serviceProxy != null && ((HeadsetFragment) target).bluetoothDevice != null) {
                                ((HeadsetFragment) target).initFirmwareUpdater();
                                if (msg.arg1 == 1) {
                                    ((HeadsetFragment) target).firmwareUpdater.notifySilentUpgrade(false, true);
                                    return;
                                } else {
                                    AutoUpgradeState state = ((HeadsetFragment) target).firmwareUpdater;
                                    state.getClass();
                                    try {
                                        // The referent of activityRef is cast to HeadsetBinder. A
                                        // cleared reference or another type throws, and the inner
                                        // catch prints the exception so the outer logger is never
                                        // reached.
                                        HeadsetBinder service = (HeadsetBinder) state.activityRef.get();
                                        BluetoothDevice device = state.device;
                                        String response = service.handleCommand(117, device, "");
                                        Log.d("M8MiHeadsetAutoUpgrade", "detail silentUpgrade status: " + response);

                                        boolean silentUpgrade = "true".equals(response);
                                        state.upgraded = silentUpgrade;
                                        state.notifySilentUpgrade(silentUpgrade, false);
                                        return;
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        return;
                                    }
                                }
                            }
                            return;
                        }
                        // 201 only creates the popup controller when it is missing and doesn't
                        // show it; 101 below creates it the same way and then shows it.
                        if (what == 201) {
                            if (((HeadsetFragment) target).popupController == null) {
                                HeadsetFragment frag = (HeadsetFragment) target;
                                frag.popupController = new PopupController(DeviceUtils.getDeviceName(frag.bluetoothDevice), frag.getActivity(),
                                        frag.rootView, frag.handler);
                            }
                            return;
                        }
                        switch (what) {
                            case 100: {
                                HeadsetFragment frag = (HeadsetFragment) target;
                                String info;
                                // The command 103 payload joins vendorId, productId and
                                // localVersionName with commas, then adds accountName or "INTL"
                                // when the account is null or empty. With values 1, 2 and 3.0 and
                                // no account this gives "1,2,3.0,INTL".
                                if (!TextUtils.isEmpty(frag.accountName)) {
                                    info = frag.vendorId + "," + frag.productId + "," + frag.localVersionName
                                            + "," + frag.accountName;
                                } else {
                                    info = frag.vendorId + "," + frag.productId + "," + frag.localVersionName
                                            + ",INTL";
                                }
                                ((HeadsetBinder) frag.serviceProxy).handleCommand(103, frag.bluetoothDevice, info);
                                // arg1 == 1 also pushes the online version, after the payload has
                                // been sent.
                                if (msg.arg1 == 1) {
                                    HeadsetFragment.pushOnlineVersion(frag);
                                }
                                break;
                            }
                            case 101: {
                                HeadsetFragment frag = (HeadsetFragment) target;
                                if (frag.popupController == null) {
                                    frag.popupController = new PopupController(DeviceUtils.getDeviceName(frag.bluetoothDevice), frag.getActivity(),
                                            frag.rootView, frag.handler);
                                }
                                frag.popupController.show();
                                break;
                            }
                            // Drops every other 102 still queued on this handler.
                            case 102:
                                removeMessages(102);
                                break;
                            // The connection state is refreshed before the status controller, the noise
                            // controller, whose throttle window this message ends.
                            case 103:
                                ((HeadsetFragment) target).loadServiceStatus();
                                ((HeadsetFragment) target).ancController.flushPendingAnc();
                                break;
                            // Same refresh sequence as for the spatial audio fragment, using
                            // DispatchTask 18 and HeadsetFragmentTask 1, gated on
                            // headTrackSupported.
                            case 104: {
                                HeadsetFragment frag = (HeadsetFragment) target;
                                CommandSenderBase service = frag.serviceProxy;
                                BluetoothDevice device = frag.bluetoothDevice;
                                String response = ((HeadsetBinder) service).handleCommand(109, device, "");
                                frag.handler.postDelayed(new DispatchTask(18, frag, response), 10L);
                                if (frag.headTrackSupported && frag.handler != null) {
                                    frag.handler.postDelayed(new HeadsetFragmentTask(frag, 1), 10L);
                                    break;
                                }
                                Log.e("M8MiHeadsetFragment", "refreshGyrStatus  mHandler is null");
                                break;
                            }
                            // Command 122 needs only the proxy; the device is passed as it is,
                            // even when null.
                            case 105:
                                if (((HeadsetFragment) target).serviceProxy != null) {
                                    CommandSenderBase service = ((HeadsetFragment) target).serviceProxy;
                                    BluetoothDevice device = ((HeadsetFragment) target).bluetoothDevice;
                                    ((HeadsetBinder) service).handleCommand(122, device, "");
                                }
                                break;
                            default:
                                break;
                        }

                    } else if (((HeadsetFragment) target).serviceProxy != null && ((HeadsetFragment) target).bluetoothDevice != null) {
                        CommandSenderBase service1 = ((HeadsetFragment) target).serviceProxy;
                        BluetoothDevice device1 = ((HeadsetFragment) target).bluetoothDevice;
                        ((HeadsetBinder) service1).handleCommand(115, device1, "");
                    }
                    return;

                } catch (Exception e) {
                    ErrorLogger.log("error ", e, "M8MiHeadsetFragment");
                    return;
                }
            }
            // Binds a new PreferenceGroupAdapter each time what 1 arrives. Nothing happens while the
            // preference screen is null.
            case 0:
                if (msg.what == 1) {
                    PreferenceScreen screen = ((PreferenceFragmentCompat) target).getPreferenceScreen();
                    if (screen != null) {
                        ((PreferenceFragmentCompat) target).getListView().setAdapter(new PreferenceGroupAdapter(screen));
                        screen.onAttached();
                    }
                }
                break;
            // Kinds outside 0 to 6 land here, and target must then be a Handler. Kind 7 reaches
            // this only through a direct handleMessage call, because its dispatchMessage bypasses
            // this method.
            default:
                ((Handler) target).handleMessage(msg);
                break;
        }

    }
}
