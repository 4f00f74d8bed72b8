/*
 * Routes Bluetooth and app broadcasts to one of several unrelated handlers, chosen by the integer
 * kind fixed when the receiver is built, with target holding the object that handler reads and
 * changes. onReceive switches on kind and casts target to the type that handler expects, so the
 * pair must be built to match or the cast throws. Kinds 0 to 5 refresh UI objects such as a
 * night-mode delegate, a headset activity and several fragments. Kind 6 hands off to
 * handleHeadsetEvent, which edits the headset service's notifications, box states, device maps and
 * handler messages. Kind 7 turns adapter, bond, ACL and profile events into tasks posted on
 * Checks.mainHandler for the connection manager, and any other kind feeds classic discovery
 * results into a scanner's queue.
 */
package app.dispatch2;

import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.ParcelUuid;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;

import bz.zaa.mibudsm8.ui.activities.MiuiHeadsetActivity;

import com.android.bluetooth.ble.app.headset.BluetoothHeadsetService;

import app.headset.HeadsetBinder;
import app.headset.HeadsetNotifications;
import app.headset.Record;
import app.bluetooth.widget.WidgetUpdater;
import app.util2.AppUtils;
import app.headset3.BaseHeadsetFragment;
import app.headset3.FindStateRunnable;
import app.headset3.HeadsetFindFragment;
import app.headset3.PressKeyFragment;
import app.ble.callback.BleScanner;
import app.ble.callback.BluetoothConnectionManager;
import app.ble.callback.ConnectionStateTask;
import app.ble.callback.ConnectCallbackTask;
import app.ble.callback.ListenerDispatchTask;
import app.ble.callback.ListenerNotifierTask;
import app.work.CompatUtils;
import bluetooth.BluetoothDeviceExt;
import bluetooth.BluetoothDeviceInfo;
import bluetooth.DeviceExtra;
import protocol.BaseError;
import app.dispatch.TaskRunnable;
import common.Checks;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.work.impl.constraints.trackers.BroadcastReceiverConstraintTracker;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * One receiver class serves every kind; the kind and target of an instance cannot be reassigned
 * after construction because both fields are final.
 */
public final class HeadsetEventReceiver extends BroadcastReceiver {
    /**
     * Selects the branch of onReceive: 0 night mode, 1 constraint tracker, 2 headset activity, 3
     * find fragment, 4 key-config fragment, 5 press-key fragment, 6 headset service, 7 connection
     * manager, and any other value the scanner.
     */
    public final int kind;
    /**
     * Object the selected branch casts and acts on; its runtime type must match kind, for example
     * a BluetoothHeadsetService when kind is 6 or a BleScanner when kind is 8.
     */
    public final Object target;

    /**
     * Stores the pair as given; nothing here checks that target suits kind, so a mismatch only
     * shows up as a ClassCastException once a matching broadcast arrives.
     */
    public HeadsetEventReceiver(final int kind, final Object target) {
        this.kind = kind;
        this.target = target;
    }


    /**
     * Handles kind 6 for the headset service held in target; several branches also use the static
     * BluetoothHeadsetService.instance, so both must be live. The two custom actions are tested
     * with separate ifs, and the system actions form one else-if chain; since an intent has one
     * action, at most one block does work. Every exception from any branch is caught at the end,
     * so a missing extra or null field ends handling of that intent without crashing the receiver.
     */
    private void handleHeadsetEvent(Context mContext, Intent intent) {
        // With no context or intent there is nothing to read, so the event is dropped.
        if (mContext == null || intent == null) {
            return;
        }
        try {
            // Read before the action is known; actions that carry no device leave this null, and
            // the later blocks test it where they need it.
            BluetoothDevice device = intent.getParcelableExtra("android.bluetooth.device.extra.DEVICE");
            String action = intent.getAction();
            Log.d("M8BtHeadsetService", "headset receviver " + action);

            // Notification buttons arrive here: the "disconnect" extra carries the button's action
            // string and the btData bundle carries the device it refers to, and both go to the
            // service's static handler.
            if ("mibudsm8.bluetooth.headset.notification".equals(action)) {
                String btAction = intent.getStringExtra("disconnect");
                BluetoothDevice btDevice = (BluetoothDevice) intent.getBundleExtra("btData").get("Device");
                BluetoothHeadsetService.handleNotificationAction((BluetoothHeadsetService) target, btAction, btDevice);
            }

            // When the user dismisses an anti-lost alert, that device's Record gets the current
            // time; the map is null after any adapter state change, hence the null check before
            // the lookup.
            if ("mibudsm8.bluetooth.headset.cancel.antilost".equals(action)) {
                // The fallback argument only matters for the log text when the intent has no
                // cancelID.
                Log.d("M8BtHeadsetService", "user cancled anti-lost notify id is:" + intent.getIntExtra("cancelID", ((BluetoothHeadsetService) target).nextNotificationId));
                if (((BluetoothHeadsetService) target).deviceStates != null) {
                    Record deviceState = (Record) ((BluetoothHeadsetService) target).deviceStates.get(device);
                    if (deviceState == null) {
                        Log.d("M8BtHeadsetService", "deviceState is null");
                    } else {
                        deviceState.timestamp = System.currentTimeMillis();
                        Log.d("M8BtHeadsetService", "user cancled anti-lost in " + deviceState.timestamp);
                    }
                }
            }

            // Vendor-specific events are passed to both parsers in turn, the vendor handler first
            // and then the AT command handler.
            if ("android.bluetooth.headset.action.VENDOR_SPECIFIC_HEADSET_EVENT".equals(action)) {
                BluetoothHeadsetService.handleVendorAtIntent((BluetoothHeadsetService) target, intent);
                BluetoothHeadsetService.handleAtCommandIntent((BluetoothHeadsetService) target, intent);
            } else if ("android.bluetooth.headset.profile.action.CONNECTION_STATE_CHANGED".equals(action)) {
                // Standard profile states: 0 disconnected, 2 connected, 3 disconnecting; the
                // default 0 treats a missing extra as a disconnect.
                int connectionState = intent.getIntExtra("android.bluetooth.profile.extra.STATE", 0);

                // Anti-lost is switched on per device by storing "1" under "anti_lost" plus the
                // device address in the DeviceIdCached preferences; an absent key yields "" and
                // never matches.
                String isAntiLostOpen = ((BluetoothHeadsetService) target).getSharedPreferences("DeviceIdCached", Context.MODE_PRIVATE).getString("anti_lost" + device.getAddress(), "");
                // All four must hold: the headset just disconnected, message 117 is still queued,
                // the service singleton exists and anti-lost is "1". The queued 117 is removed and
                // scheduleNextDelayedMessage runs for the device before the notification is shown;
                // for example a device whose key is "0" disconnecting with 117 pending skips the
                // block and leaves 117 queued.
                if (connectionState == 0 && ((BluetoothHeadsetService) target).btHandler != null && ((BluetoothHeadsetService) target).btHandler.hasMessages(117) && BluetoothHeadsetService.instance != null && "1".equals(isAntiLostOpen)) {
                    ((BluetoothHeadsetService) target).btHandler.removeMessages(117);
                    ((BluetoothHeadsetService) target).scheduleNextDelayedMessage(device);
                    Log.d("M8BtHeadsetService", "headset is fit anti-lost & disconnect, show anti-lost notification." + System.currentTimeMillis());
                    // The notification id is looked up per device, so each headset has its own
                    // anti-lost alert, which the unbond path below cancels by the same id.
                    HeadsetNotifications.showAntiLostNotification(((BluetoothHeadsetService) target).getDeviceNotificationId(device), device, BluetoothHeadsetService.instance);
                }


                // The service updates its own connection bookkeeping first; the cleanup below then
                // runs only for the disconnected and disconnecting states.
                BluetoothHeadsetService.handleConnectionState((BluetoothHeadsetService) target, device, connectionState);
                // On state 0 or 3 any open OTA dialog is dismissed and its field cleared, so a
                // later check sees no helper; a connect (2) skips this.
                if (connectionState == 0 || connectionState == 3) {
                    if (((BluetoothHeadsetService) target).otaHelper != null) {
                        ((BluetoothHeadsetService) target).otaHelper.dismiss();
                        ((BluetoothHeadsetService) target).otaHelper = null;
                    }
                    // The same preference reset appears in the unbond and ACL-disconnect paths, so
                    // each way a headset goes away sets the earbuds popup flag back to true.
                    AppUtils.putBoolean("key_allow_earbuds_popup_dialog", true);
                }

            } else if ("android.bluetooth.device.action.BOND_STATE_CHANGED".equals(action)) {
                // Integer.MIN_VALUE as the default means a missing extra can never match 10 below.
                int bondState = intent.getIntExtra("android.bluetooth.device.extra.BOND_STATE", Integer.MIN_VALUE);

                // 10 is BOND_NONE, meaning the device was unpaired, so the service's state for it
                // is torn down step by step.
                if (bondState == 10) {

                    // Rechecks the device's live bond state and that the service has cached info
                    // for it before zeroing the case and earbud box states, cancelling the detail
                    // notification and refreshing the widget with no device.
                    if (device != null && device.getBondState() == 10 && ((BluetoothHeadsetService) target).hasCachedDeviceInfo(device)) {
                        ((BluetoothHeadsetService) target).caseBoxState = 0;
                        ((BluetoothHeadsetService) target).leftEarBoxState = 0;
                        ((BluetoothHeadsetService) target).rightEarBoxState = 0;
                        HeadsetNotifications.cancelDetailNotification(BluetoothHeadsetService.instance);
                        WidgetUpdater.updateForDevice(BluetoothHeadsetService.instance, null);
                    }


                    // Cancels that device's anti-lost notification and drops its Record; if the
                    // singleton is gone both steps are skipped and the entry stays in the map.
                    if (device != null && ((BluetoothHeadsetService) target).hasCachedDeviceInfo(device) && ((BluetoothHeadsetService) target).deviceStates != null) {
                        BluetoothHeadsetService service = BluetoothHeadsetService.instance;
                        if (service != null) {
                            HeadsetNotifications.cancelAntiLostNotification(service, ((BluetoothHeadsetService) target).getDeviceNotificationId(device));
                            ((BluetoothHeadsetService) target).deviceStates.remove(device);
                        }
                    }


                    // A queued 117 is replaced by a fresh schedule for this device, the same pair
                    // of calls as in the disconnect path above.
                    if (device != null && ((BluetoothHeadsetService) target).btHandler != null && ((BluetoothHeadsetService) target).btHandler.hasMessages(117)) {
                        ((BluetoothHeadsetService) target).btHandler.removeMessages(117);
                        ((BluetoothHeadsetService) target).scheduleNextDelayedMessage(device);
                    }

                    // Message 100 is sent on every unbond, whether or not the intent named a
                    // device.
                    if (((BluetoothHeadsetService) target).btHandler != null) {
                        ((BluetoothHeadsetService) target).btHandler.sendMessage(((BluetoothHeadsetService) target).btHandler.obtainMessage(100));
                    }

                    // The size and contains checks make the removal a no-op for a null, empty or
                    // non-matching list.
                    if (device != null && ((BluetoothHeadsetService) target).connectedDevices != null && ((BluetoothHeadsetService) target).connectedDevices.size() != 0 && ((BluetoothHeadsetService) target).connectedDevices.contains(device)) {
                        ((BluetoothHeadsetService) target).connectedDevices.remove(device);
                    }

                    // Message 112 carries the unbonded device as its obj for the handler.
                    if (device != null && ((BluetoothHeadsetService) target).btHandler != null) {
                        ((BluetoothHeadsetService) target).btHandler.sendMessage(((BluetoothHeadsetService) target).btHandler.obtainMessage(112, device));
                    }

                    // Same OTA dialog cleanup and popup reset as the disconnect path.
                    if (((BluetoothHeadsetService) target).otaHelper != null) {
                        ((BluetoothHeadsetService) target).otaHelper.dismiss();
                        ((BluetoothHeadsetService) target).otaHelper = null;
                    }
                    AppUtils.putBoolean("key_allow_earbuds_popup_dialog", true);
                }
            } else if ("android.bluetooth.adapter.action.STATE_CHANGED".equals(action)) {
                // Any adapter state change, on or off, cancels every notification of the service
                // and forgets all device Records and box states before the adapter state is even
                // read.
                Log.d("M8HeadsetLostNotify", "cancel all headset anti-lost notification");
                ((NotificationManager) BluetoothHeadsetService.instance.getSystemService("notification")).cancelAll();
                ((BluetoothHeadsetService) target).deviceStates = null;
                ((BluetoothHeadsetService) target).caseBoxState = 0;
                ((BluetoothHeadsetService) target).leftEarBoxState = 0;
                ((BluetoothHeadsetService) target).rightEarBoxState = 0;
                HeadsetNotifications.cancelDetailNotification(BluetoothHeadsetService.instance);
                WidgetUpdater.updateForDevice(BluetoothHeadsetService.instance, null);
                // The default 10 is STATE_OFF, so an intent without the extra counts as off.
                int adapterState = intent.getIntExtra("android.bluetooth.adapter.extra.STATE", 10);
                // Profiles are reconnected when the adapter reports 12 (on) or when no headset
                // proxy is held yet; e.g. state 13 with a proxy returns here, while 13 with no
                // proxy still calls connectProfiles.
                if (adapterState != 12 && ((BluetoothHeadsetService) target).headsetProfile != null) {
                    return;
                }
                ((BluetoothHeadsetService) target).connectProfiles();
            } else if ("android.bluetooth.a2dp.profile.action.ACTIVE_DEVICE_CHANGED".equals(action)) {
                // A new active audio device first triggers profile connection if no headset proxy
                // exists. Message 123 is then removed and reposted with a one second delay, so a
                // burst of changes yields a single 123 about a second after the last one.
                if (((BluetoothHeadsetService) target).headsetProfile == null) {
                    ((BluetoothHeadsetService) target).connectProfiles();
                }

                ((BluetoothHeadsetService) target).btHandler.removeMessages(123);
                ((BluetoothHeadsetService) target).btHandler.sendMessageDelayed(((BluetoothHeadsetService) target).btHandler.obtainMessage(123), 1000L);
            } else if ("android.bluetooth.device.action.ACL_DISCONNECTED".equals(action)) {

                // A low-level link drop gets the OTA and popup cleanup plus the detail
                // notification and widget reset, but leaves the device maps and box states
                // untouched.
                if (((BluetoothHeadsetService) target).otaHelper != null) {
                    ((BluetoothHeadsetService) target).otaHelper.dismiss();
                    ((BluetoothHeadsetService) target).otaHelper = null;
                }
                AppUtils.putBoolean("key_allow_earbuds_popup_dialog", true);
                HeadsetNotifications.cancelDetailNotification(BluetoothHeadsetService.instance);
                WidgetUpdater.updateForDevice(BluetoothHeadsetService.instance, null);
            }

        } catch (Exception e) {
            // Any failure above, such as an absent bundle or a null service field, is printed and
            // logged and the intent is ignored.
            e.printStackTrace();
            Log.e("M8BtHeadsetService", "error headset receiver " + e);
        }
    }

    /**
     * Dispatches on kind; every case returns or breaks out of the switch, so no branch runs into
     * the next.
     */
    @Override
    public final void onReceive(Context context, Intent intent) {
        switch (kind) {
            case 0: {
                // Kind 0 asks the AppCompat delegate to apply its day/night setting again whenever
                // the registered broadcast arrives.
                AppCompatDelegate mEvent = (AppCompatDelegate) target;
                switch (mEvent.getLocalNightMode()) {
                    // Both branches make the same refresh call, so the night mode does not change
                    // the outcome.
                    case AppCompatDelegate.MODE_NIGHT_AUTO_TIME:
                        mEvent.applyDayNight();
                        break;
                    default:
                        mEvent.applyDayNight();
                        break;


                }
                return;
            }


            // Kind 1 passes the intent unchanged to the WorkManager constraint tracker, which
            // decides what it means.
            case 1: {
                ((BroadcastReceiverConstraintTracker) target).onBroadcastReceive(intent);
                return;
            }
            case 2: {
                // Kind 2 updates the headset activity; any exception in this block is swallowed
                // without a log.
                try {
                    String action = intent.getAction();
                    Log.d("M8MiHeadsetActivity", "headset receviver " + action);
                    if (action != null) {
                        // Switching on hashCode and then confirming with equals picks the action;
                        // a hash match with a different string returns with no effect, and an
                        // unlisted hash reaches the break below.
                        switch (action.hashCode()) {
                            case -1769641732:
                                if (action.equals("mibudsm8.bluetooth.headset.notification")) {
                                    // Notification events act only while earbuds notifications are
                                    // enabled for the activity. The bound service is asked to run
                                    // command 111 for the shown device, then message 120 with that
                                    // device goes straight to the service's handler.
                                    if (HeadsetNotifications.isEarbudsNotificationEnabled((MiuiHeadsetActivity) target)) {
                                        if (!(((MiuiHeadsetActivity) target).service == null)) {
                                            ((HeadsetBinder) ((MiuiHeadsetActivity) target).service).handleCommand(111, ((MiuiHeadsetActivity) target).headsetDevice, "");
                                        }
                                        if (!(((MiuiHeadsetActivity) target).service == null)) {
                                            BluetoothDevice device = ((MiuiHeadsetActivity) target).headsetDevice;
                                            Handler handler = ((HeadsetBinder) ((MiuiHeadsetActivity) target).service).service.btHandler;
                                            if (handler != null) {
                                                handler.sendMessage(handler.obtainMessage(120, device));
                                            }
                                        }
                                    } else {
                                        return;
                                    }
                                } else {
                                    return;
                                }
                                break;
                            case -1530327060:
                                if (action.equals("android.bluetooth.adapter.action.STATE_CHANGED")) {
                                    int intExtra = intent.getIntExtra("android.bluetooth.adapter.extra.STATE", 0);
                                    // Adapter states 11 (turning on) and 12 (on), as well as 1 and
                                    // 2, leave the screen as it is; any other, such as 10 (off),
                                    // shows the placeholder and clears the stored headset device.
                                    if (new ArrayList<>(Arrays.asList(new Integer[]{2, 1, 11, 12})).contains(Integer.valueOf(intExtra))) {
                                        return;
                                    }
                                    ((MiuiHeadsetActivity) target).setPlaceholderVisible(true);
                                    ((MiuiHeadsetActivity) target).headsetDevice = null;
                                    return;
                                }
                                return;
                            case 545516589:
                                if (action.equals("android.bluetooth.headset.profile.action.CONNECTION_STATE_CHANGED")) {
                                    // Only state 2 (connected) shows the headset fragment, passing
                                    // 100L; every other state, connecting included, shows the
                                    // placeholder and clears the device.
                                    if (intent.getIntExtra("android.bluetooth.profile.extra.STATE", 0) == 2) {
                                        MiuiHeadsetActivity miuiHeadsetActivity = (MiuiHeadsetActivity) target;
                                        miuiHeadsetActivity.showHeadsetFragment(100L);
                                        return;
                                    }
                                    ((MiuiHeadsetActivity) target).setPlaceholderVisible(true);
                                    ((MiuiHeadsetActivity) target).headsetDevice = null;
                                    break;
                                } else {
                                    return;
                                }
                        }
                    }
                    break;
                } catch (Exception e) {
                    return;
                }
            }
            case 3: {
                // Kind 3 keeps the find fragment in step with headset connection changes for its
                // own device; events for other devices, or before its content view exists, are
                // ignored.
                Log.d("M8MiHeadsetFindFrag", "BluetoothReceiver.onReceive intent=" + intent);
                String action = intent.getAction();
                if ("android.bluetooth.headset.profile.action.CONNECTION_STATE_CHANGED".equals(action)) {
                    int state = intent.getIntExtra("android.bluetooth.profile.extra.STATE", 0);
                    BluetoothDevice dev = (BluetoothDevice) intent.getParcelableExtra("android.bluetooth.device.extra.DEVICE");
                    // A disconnect switches the view through a FindStateRunnable posted to the
                    // activity's UI thread.
                    if (state == 0 && dev != null && dev.equals(((HeadsetFindFragment) target).device) && ((HeadsetFindFragment) target).contentView != null) {
                        Log.d("M8MiHeadsetFindFrag", "updateDisconnectedView disconnect");
                        ((HeadsetFindFragment) target).getActivity().runOnUiThread(new FindStateRunnable((HeadsetFindFragment) target, 0));
                        return;
                    }
                    // A connect updates the connected view and then refreshes the status, in that
                    // order, on the thread running onReceive.
                    if (state == 2 && dev != null && dev.equals(((HeadsetFindFragment) target).device) && ((HeadsetFindFragment) target).contentView != null) {
                        ((HeadsetFindFragment) target).updateConnectedView();
                        ((HeadsetFindFragment) target).refreshStatus();
                        return;
                    }
                    return;
                }
                return;
            }
            case 4: {
                // Kind 4 tracks connection for the key-config fragment from two sources: headset
                // profile state changes and MMA status broadcasts.
                Log.d("M8MiHeadsetKeyConfig", "LDAC: mBluetoothA2dpReceiver.onReceive intent=" + intent);
                String action2 = intent.getAction();
                if ("android.bluetooth.headset.profile.action.CONNECTION_STATE_CHANGED".equals(action2)) {
                    int state2 = intent.getIntExtra("android.bluetooth.profile.extra.STATE", 0);
                    BluetoothDevice dev2 = (BluetoothDevice) intent.getParcelableExtra("android.bluetooth.device.extra.DEVICE");
                    Log.d("M8MiHeadsetKeyConfig", "state changed " + state2 + ", " + dev2);
                    // The connected flag changes only for the fragment's own device, but
                    // updateState runs for every headset state change with the possibly unchanged
                    // flag; e.g. state 2 for another headset re-sends the current value.
                    if (state2 == 0 && dev2 != null && dev2.equals(((BaseHeadsetFragment) target).device)) {
                        ((BaseHeadsetFragment) target).connected = false;
                    } else if (state2 == 2 && dev2 != null && dev2.equals(((BaseHeadsetFragment) target).device)) {
                        ((BaseHeadsetFragment) target).connected = true;
                    }
                    ((BaseHeadsetFragment) target).updateState(((BaseHeadsetFragment) target).connected);
                } else if ("com.xiaomi.bluetooth.ACTION.MMA_STATUS_CHANGED".equals(action2) && intent.getIntExtra("mma_type", 1) == 0) {
                    // Only MMA events with mma_type 0 reach here; a missing mma_type defaults to 1
                    // and is ignored.
                    BluetoothDevice dev3 = (BluetoothDevice) intent.getParcelableExtra("android.bluetooth.device.extra.DEVICE");
                    String leStr = "";
                    // The LE address text comes from the LE proxy when one is held; without a
                    // proxy leStr stays empty and the event is dropped below.
                    if (((BaseHeadsetFragment) target).leProxy != null) {
                        leStr = CompatUtils.findLeAddressCached(((BaseHeadsetFragment) target).leProxy);
                    }
                    Log.d("M8MiHeadsetKeyConfig", "ACTION_MMA_STATUS, device " + dev3 + " LEstr " + leStr);
                    // The device matches when its address occurs anywhere inside leStr; status 4
                    // or 2 counts as connected and any other value as not connected.
                    if (dev3 != null && !TextUtils.isEmpty(leStr) && leStr.indexOf(dev3.getAddress()) != -1) {
                        int status = intent.getIntExtra("mma_status", 0);
                        ((BaseHeadsetFragment) target).updateState(status == 4 || status == 2);
                    }
                    return;
                }
                return;
            }
            case 5: {
                // Kind 5 mirrors kind 4 for the press-key fragment, except that updateState is
                // called only when the event names the fragment's own device.
                Log.d("M8MiHeadsetPressKeyFrag", "LDAC: mBluetoothA2dpReceiver.onReceive intent=" + intent);
                String action3 = intent.getAction();
                if ("android.bluetooth.headset.profile.action.CONNECTION_STATE_CHANGED".equals(action3)) {
                    int state3 = intent.getIntExtra("android.bluetooth.profile.extra.STATE", 0);
                    BluetoothDevice dev4 = (BluetoothDevice) intent.getParcelableExtra("android.bluetooth.device.extra.DEVICE");
                    Log.d("M8MiHeadsetPressKeyFrag", "state changed " + state3 + ", " + dev4);
                    // Disconnect and connect of the fragment's device map to false and true; other
                    // states and other devices change nothing.
                    if (state3 == 0 && dev4 != null && dev4.equals(((PressKeyFragment) target).device)) {
                        ((PressKeyFragment) target).updateState(false);
                        return;
                    } else if (state3 == 2 && dev4 != null && dev4.equals(((PressKeyFragment) target).device)) {
                        ((PressKeyFragment) target).updateState(true);
                        return;
                    }
                    return;
                } else if (!"com.xiaomi.bluetooth.ACTION.MMA_STATUS_CHANGED".equals(action3) || intent.getIntExtra("mma_type", 1) != 0) {
                    // Anything other than an MMA status event with mma_type 0 is ignored.
                    return;
                } else {
                    BluetoothDevice dev5 = (BluetoothDevice) intent.getParcelableExtra("android.bluetooth.device.extra.DEVICE");
                    String leStr2 = "";
                    if (((PressKeyFragment) target).leProxy != null) {
                        leStr2 = CompatUtils.findLeAddressCached(((PressKeyFragment) target).leProxy);
                    }
                    Log.d("M8MiHeadsetPressKeyFrag", "ACTION_MMA_STATUS, device " + dev5 + " LEstr " + leStr2);
                    // Same address-containment test as kind 4, written as early returns: no
                    // device, no LE text or no match ends handling.
                    if (dev5 == null || TextUtils.isEmpty(leStr2) || !leStr2.contains(dev5.getAddress())) {
                        return;
                    }
                    // Status 4 or 2 means connected, any other value not connected; a missing
                    // extra gives 0, which reads as not connected.
                    int status2 = intent.getIntExtra("mma_status", 0);
                    ((PressKeyFragment) target).updateState(status2 == 4 || status2 == 2);
                    return;
                }
            }


            // Kind 6 is the headset service handler above; context and intent are passed through
            // unchanged.
            case 6:
                handleHeadsetEvent(context, intent);
                return;
            case 7: {
                Integer intOf;
                // Kind 7 ignores a null intent or an empty action; otherwise each handler below
                // posts its work to Checks.mainHandler instead of doing it inside the receiver.
                if (intent != null) {
                    String stringExtra = intent.getAction();
                    if (!TextUtils.isEmpty(stringExtra)) {
                        // Map the action to the index of its handler below
                        switch (stringExtra) {
                            case "android.bluetooth.adapter.action.STATE_CHANGED":
                                intOf = 0;
                                break;
                            case "android.bluetooth.a2dp.profile.action.PLAYING_STATE_CHANGED":
                                intOf = 9;
                                break;
                            case "android.bluetooth.device.action.UUID":
                                intOf = 4;
                                break;
                            case "android.bluetooth.device.action.ACL_CONNECTED":
                                intOf = 5;
                                break;
                            case "android.bluetooth.a2dp.profile.action.ACTIVE_DEVICE_CHANGED":
                                intOf = 7;
                                break;
                            case "android.bluetooth.headset.profile.action.CONNECTION_STATE_CHANGED":
                                intOf = 2;
                                break;
                            case "android.bluetooth.a2dp.profile.action.CONNECTION_STATE_CHANGED":
                                intOf = 3;
                                break;
                            case "android.bluetooth.hfp.profile.action.ACTIVE_DEVICE_CHANGED":
                                intOf = 8;
                                break;
                            case "android.bluetooth.device.action.ACL_DISCONNECTED":
                                intOf = 6;
                                break;
                            case "android.bluetooth.device.action.BOND_STATE_CHANGED":
                                intOf = 1;
                                break;
                            default:
                                intOf = -1;
                                break;
                        }


                        // Indexes follow the mapping above, e.g. ACL_CONNECTED becomes 5 and
                        // unknown actions become -1, which falls to default.
                        switch (intOf) {
                            case 0:
                                // Reads the adapter's live state rather than the intent extra; 10
                                // (off) and 12 (on) notify listeners with false or true along with
                                // the LE feature flag, and transitional states are ignored.
                                BluetoothConnectionManager bluetoothConnectionManager = ((BluetoothConnectionManager) target);
                                BluetoothAdapter adapter = bluetoothConnectionManager.adapter;
                                if (adapter == null) {
                                    return;
                                }
                                int btState = adapter.getState();
                                Checks.log(4, "M8BluetoothBase", "recv action : ACTION_STATE_CHANGED, state : " + btState);
                                if (10 == btState) {
                                    Checks.mainHandler.post(new ListenerNotifierTask(bluetoothConnectionManager, false, bluetoothConnectionManager.hasLeFeature, 1));
                                    return;
                                } else if (12 == btState) {
                                    Checks.mainHandler.post(new ListenerNotifierTask(bluetoothConnectionManager, true, bluetoothConnectionManager.hasLeFeature, 1));
                                    return;
                                } else {
                                    return;
                                }
                            case 1:
                                // Bond changes are handled only for devices already in
                                // host.connectedDevices. The reason extra, 0 if absent, is stored
                                // in failedState, created on first use, and the posted task gets
                                // the bond state read from the device at this moment.
                                BluetoothDevice device = intent.getParcelableExtra("android.bluetooth.device.extra.DEVICE");
                                if (device != null) {
                                    int curBondState = device.getBondState();
                                    BluetoothDeviceInfo deviceInfo = ((BluetoothConnectionManager) target).host.connectedDevices.findDevice(device);
                                    if (deviceInfo != null) {
                                        deviceInfo.setCurrentOpType(device.getType());
                                        int reason = intent.getIntExtra("android.bluetooth.device.extra.REASON", 0);
                                        BluetoothDeviceExt deviceExt = deviceInfo.deviceInfo;
                                        DeviceExtra failState = deviceExt.failedState;
                                        if (failState == null) {
                                            deviceExt.failedState = new DeviceExtra();
                                        }
                                        deviceExt.failedState.failedReason = reason;
                                        String name = device.getName();
                                        int type = device.getType();
                                        String address = device.getAddress();
                                        Checks.log(3, "M8BluetoothBase", "name: " + name + " type: " + type + " address: " + address + " bond state: " + curBondState + " bond reason: " + deviceExt.getStatusCode());
                                        Checks.mainHandler.post(new ConnectionStateTask((BluetoothConnectionManager) target, deviceExt, curBondState, 5));
                                        return;
                                    }
                                    return;
                                }
                                return;
                            case 2:
                                // HFP state changes post a ConnectionStateTask only for a device
                                // on the list, but the ListenerDispatchTask is posted for any
                                // device, with -1 when the state extra is missing.
                                BluetoothDevice hfpDevice = intent.getParcelableExtra("android.bluetooth.device.extra.DEVICE");
                                if (hfpDevice != null) {
                                    try {
                                        int state = intent.getIntExtra("android.bluetooth.profile.extra.STATE", -1);
                                        BluetoothDeviceInfo hfpDeviceInfo = ((BluetoothConnectionManager) target).host.connectedDevices.findDevice(hfpDevice);
                                        if (hfpDeviceInfo != null) {
                                            Checks.log(4, "M8BluetoothBase", "onReceive: hfp ACTION_CONNECTION_STATE_CHANGED device : " + hfpDeviceInfo.getName() + ", state : " + state);
                                            Checks.mainHandler.post(new ConnectionStateTask((BluetoothConnectionManager) target, hfpDeviceInfo.deviceInfo, state, 0));
                                        }
                                        Checks.mainHandler.post(new ListenerDispatchTask((BluetoothConnectionManager) target, hfpDevice, state, 1));
                                        return;
                                    } catch (Exception e2) {
                                        e2.printStackTrace();
                                        Checks.logError("M8BluetoothBase", "onReceive: hfp ACTION_CONNECTION_STATE_CHANGED " + e2.getMessage(), e2);
                                        return;
                                    }
                                } else {
                                    return;
                                }
                            case 3:
                                // A2DP handling matches the HFP case above apart from the task
                                // codes, 3 and 0 instead of 0 and 1.
                                BluetoothDevice a2dpDevice = intent.getParcelableExtra("android.bluetooth.device.extra.DEVICE");
                                if (a2dpDevice != null) {
                                    try {
                                        int state = intent.getIntExtra("android.bluetooth.profile.extra.STATE", -1);
                                        BluetoothDeviceInfo a2dpDeviceInfo = ((BluetoothConnectionManager) target).host.connectedDevices.findDevice(a2dpDevice);
                                        if (a2dpDeviceInfo != null) {
                                            Checks.log(4, "M8BluetoothBase", "onReceive: a2dp ACTION_CONNECTION_STATE_CHANGED device : " + a2dpDeviceInfo.getName() + ", state : " + state);
                                            Checks.mainHandler.post(new ConnectionStateTask((BluetoothConnectionManager) target, a2dpDeviceInfo.deviceInfo, state, 3));
                                        }
                                        Checks.mainHandler.post(new ListenerDispatchTask((BluetoothConnectionManager) target, a2dpDevice, state, 0));
                                        return;
                                    } catch (Exception e3) {
                                        e3.printStackTrace();
                                        Checks.logError("M8BluetoothBase", "onReceive: a2dp ACTION_CONNECTION_STATE_CHANGED " + e3.getMessage(), e3);
                                        return;
                                    }
                                } else {
                                    return;
                                }
                            case 4:
                                // UUID results are used only for devices on the list; an unknown
                                // device is logged and skipped.
                                BluetoothDevice uuidDevice = intent.getParcelableExtra("android.bluetooth.device.extra.DEVICE");
                                if (uuidDevice == null) {
                                    return;
                                }
                                Parcelable[] parcelables = intent.getParcelableArrayExtra("android.bluetooth.device.extra.UUID");
                                BluetoothDeviceInfo deviceInfo2 = ((BluetoothConnectionManager) target).host.connectedDevices.findDevice(uuidDevice);
                                if (deviceInfo2 == null) {
                                    Checks.log(5, "M8BluetoothBase", "onReceive: ACTION_UUID no device :" + uuidDevice.getAddress() + "on list");
                                    return;
                                }
                                // The current operation type is refreshed from the device type
                                // before the UUIDs are handed on.
                                deviceInfo2.setCurrentOpType(uuidDevice.getType());

                                // Each parcelable's string form is parsed into a ParcelUuid, so an
                                // array of n entries yields n values in the same order; a null
                                // array still posts the task, with null in place of the UUIDs.
                                if (!(parcelables == null)) {
                                    int length = parcelables.length;
                                    ParcelUuid[] uuids = new ParcelUuid[length];
                                    for (int i = 0; i < length; i++) {
                                        uuids[i] = ParcelUuid.fromString(parcelables[i].toString());
                                        Checks.log(4, "M8BluetoothBase", "onReceive: ACTION_UUID " + uuids[i].toString());
                                    }
                                    Checks.mainHandler.post(new TaskRunnable((BluetoothConnectionManager) target, deviceInfo2, uuids, 13));
                                    return;
                                }
                                Checks.mainHandler.post(new TaskRunnable((BluetoothConnectionManager) target, deviceInfo2, null, 13));
                                Checks.log(4, "M8BluetoothBase", "onReceive: ACTION_UUID no uuids");
                                return;
                            case 5:
                                // ACL connects are handled for any device: one not on the list
                                // gets a fresh BluetoothDeviceInfo with every counter and flag at
                                // zero or false, wrapping the device.
                                BluetoothDevice device2 = intent.getParcelableExtra("android.bluetooth.device.extra.DEVICE");
                                if (device2 == null) {
                                    return;
                                }
                                BluetoothDeviceInfo deviceInfo3 = ((BluetoothConnectionManager) target).host.connectedDevices.findDevice(device2);
                                if (deviceInfo3 == null) {
                                    Checks.log(4, "M8BluetoothBase", "onConnection Find device :" + device2 + " not exist.");
                                    deviceInfo3 = new BluetoothDeviceInfo();
                                    deviceInfo3.authStage = 0;
                                    deviceInfo3.isDeviceInfoUpdated = false;
                                    deviceInfo3.isConnected = false;
                                    deviceInfo3.isClosed = false;
                                    deviceInfo3.opCount = 0;
                                    deviceInfo3.bleStatus = 0;
                                    deviceInfo3.channelStatus = 0;
                                    deviceInfo3.retries = 0;
                                    deviceInfo3.authCmd = false;
                                    deviceInfo3.sppStatus = 0;
                                    deviceInfo3.deviceInfo = new BluetoothDeviceExt(device2);
                                }
                                Checks.log(4, "M8BluetoothBase", "onReceive: ACTION_ACL_CONNECTED,  device : " + deviceInfo3);
                                // Only LE (2) and dual-mode (3) links post the state task with
                                // state 4; classic links are only logged.
                                if (device2.getType() == 2 || device2.getType() == 3) {
                                    BluetoothDeviceExt deviceExt2 = deviceInfo3.deviceInfo;
                                    Checks.mainHandler.post(new ConnectionStateTask((BluetoothConnectionManager) target, deviceExt2, 4, 4));
                                    return;
                                }
                                return;
                            case 6:
                                // ACL disconnects of devices not on the list are only logged.
                                BluetoothDevice device3 = intent.getParcelableExtra("android.bluetooth.device.extra.DEVICE");
                                if (device3 == null) {
                                    return;
                                }
                                String name2 = device3.getName();
                                int type2 = device3.getType();
                                Checks.log(5, "M8BluetoothBase", "onReceive: ACTION_ACL_DISCONNECTED, device:" + name2 + " type:" + type2);
                                BluetoothDeviceInfo deviceInfo4 = ((BluetoothConnectionManager) target).host.connectedDevices.findDevice(device3);
                                if (deviceInfo4 == null) {
                                    return;
                                }
                                BluetoothDeviceExt deviceExt3 = deviceInfo4.deviceInfo;
                                // Dual-mode devices (3) take both branches, the state task with 0
                                // and removal from the profile manager; LE-only devices skip
                                // removal and classic ones skip the task.
                                if (device3.getType() == 2 || device3.getType() == 3) {
                                    Checks.mainHandler.post(new ConnectionStateTask((BluetoothConnectionManager) target, deviceExt3, 0, 4));
                                }
                                if (device3.getType() == 1 || device3.getType() == 3) {
                                    ((BluetoothConnectionManager) target).host.profileManager.removeDevice(deviceExt3);
                                    return;
                                }
                                return;
                            case 7:
                                // Active A2DP device changes post EngineTask 21 with the device
                                // itself, whether or not it is on the list.
                                BluetoothDevice activeDevice = intent.getParcelableExtra("android.bluetooth.device.extra.DEVICE");
                                if (activeDevice != null) {
                                    String name3 = activeDevice.getName();
                                    int type3 = activeDevice.getType();
                                    Checks.log(5, "M8BluetoothBase", "onReceive: A2DP_ACTION_ACTIVE_DEVICE_CHANGED, device:" + name3 + " type:" + type3);
                                    Checks.mainHandler.post(new app.ble.callback.EngineTask(21, (BluetoothConnectionManager) target, activeDevice));
                                    return;
                                }
                                return;
                            case 8:
                                // HFP active device changes and, below, A2DP playing state changes
                                // are only logged.
                                BluetoothDevice hfpActiveDevice = intent.getParcelableExtra("android.bluetooth.device.extra.DEVICE");
                                if (hfpActiveDevice == null) {
                                    return;
                                }
                                String str2 = "onReceive: HFP_ACTION_ACTIVE_DEVICE_CHANGED, device:" + hfpActiveDevice.getName() + " type:" + hfpActiveDevice.getType();
                                Checks.log(5, "M8BluetoothBase", str2);
                                return;
                            case 9:
                                BluetoothDevice a2dpPlayDevice = intent.getParcelableExtra("android.bluetooth.device.extra.DEVICE");
                                if (a2dpPlayDevice != null) {
                                    int state2 = intent.getIntExtra("android.bluetooth.profile.extra.STATE", -1);
                                    Checks.log(5, "M8BluetoothBase", "onReceive: ACTION_PLAYING_STATE_CHANGED, device:" + a2dpPlayDevice.getName() + " state:" + state2);
                                    return;
                                }
                                return;
                            default:
                                return;
                        }
                    } else {
                        return;
                    }
                } else {
                    return;
                }
            }
            default: {
                // Any other kind handles classic discovery for the scanner; null intents and empty
                // actions are ignored.
                if (intent != null) {
                    String stringExtra2 = intent.getAction();
                    if (!TextUtils.isEmpty(stringExtra2)) {
                        switch (stringExtra2) {
                            // A new scan starts with an empty queue, so duplicates are only judged
                            // within one discovery run.
                            case "android.bluetooth.adapter.action.DISCOVERY_STARTED":
                                ((BleScanner) target).discovering = true;
                                ((BleScanner) target).deviceQueue.clear();
                                ((BleScanner) target).context.connectionBase.notifyEnabledChanged(false, true);
                                return;
                            case "android.bluetooth.device.action.FOUND":
                                BluetoothDevice br = intent.getParcelableExtra("android.bluetooth.device.extra.DEVICE");
                                String name4 = intent.getStringExtra("android.bluetooth.device.extra.NAME");
                                int rssi = intent.getIntExtra("android.bluetooth.device.extra.RSSI", 0);
                                // Results without a device, with an empty name, of LE-only type
                                // (2), or arriving while Bluetooth is off are dropped.
                                if (br == null || TextUtils.isEmpty(name4) || br.getType() == 2 || !((BleScanner) target).context.connectionBase.isBluetoothEnabled()) {
                                    return;
                                } else {
                                    // Fields get defaults, then initBaseDevice fills base data
                                    // from the device and its type; rssi and the ids are set again
                                    // afterwards so they hold whatever initBaseDevice assigned,
                                    // with rssi taken from the intent and 0 when absent.
                                    BluetoothDeviceExt foundDevice = new BluetoothDeviceExt();
                                    foundDevice.vendorId = 65535;
                                    foundDevice.productId = 65535;
                                    foundDevice.dualBackupFlag = -1;
                                    foundDevice.powerMode = 0;
                                    foundDevice.mandatoryUpgrade = false;
                                    foundDevice.isPaired = false;
                                    foundDevice.isSecure = false;
                                    foundDevice.rssi = -9999;
                                    foundDevice.distance = -9999.0;
                                    foundDevice.scale = 1.0;
                                    foundDevice.connectType = 0;
                                    foundDevice.boundByOtherDevice = false;
                                    foundDevice.edrConnectedByOtherDevice = false;
                                    foundDevice.failedState = new DeviceExtra();
                                    foundDevice.autoConnect = true;
                                    foundDevice.channelType = -1;
                                    foundDevice.colorType = -1;
                                    foundDevice.initBaseDevice(br.getType(), br);
                                    foundDevice.rssi = rssi;
                                    foundDevice.productId = 65535;
                                    foundDevice.vendorId = 65535;
                                    foundDevice.address = new byte[6];
                                    Arrays.fill(foundDevice.address, (byte) 0);
                                    // A device the queue already contains, by the queue's own
                                    // equality test, is skipped; a new one is queued and reported
                                    // through ConnectCallbackTask 0 on the main handler.
                                    if (((BleScanner) target).deviceQueue.contains(foundDevice)) {
                                        return;
                                    } else {
                                        ((BleScanner) target).deviceQueue.add(foundDevice);
                                        BluetoothConnectionManager connectionBase = ((BleScanner) target).context.connectionBase;
                                        Checks.mainHandler.post(new ConnectCallbackTask(0, foundDevice, connectionBase));
                                        return;
                                    }
                                }
                            // Ending discovery clears the flag, tells the connection base scanning
                            // stopped, and cancels the pending cancelTask.
                            case "android.bluetooth.adapter.action.DISCOVERY_FINISHED":
                                ((BleScanner) target).discovering = false;
                                ((BleScanner) target).context.connectionBase.notifyEnabledChanged(false, false);
                                Checks.mainHandler.removeCallbacks(((BleScanner) target).cancelTask);
                                // The field is nulled after unregistering so a repeated finish
                                // does not unregister twice, which Android rejects with
                                // IllegalArgumentException.
                                if (!(((BleScanner) target).receiver == null)) {
                                    Checks.appContext.unregisterReceiver(((BleScanner) target).receiver);
                                    ((BleScanner) target).receiver = null;
                                }
                                // An empty queue at the end reports a BaseError with no device; if
                                // anything was found, no error is reported here.
                                if (((BleScanner) target).deviceQueue.size() == 0) {
                                    BaseError bluetoothError = new BaseError(2, "scan device found nothing.", 8195);
                                    ((BleScanner) target).context.connectionBase.notifyDeviceAction(null, bluetoothError);
                                    return;
                                }
                                return;
                            default:
                                return;
                        }
                    }
                    return;
                }
                return;
            }
        }
    }
}
