/*
 * Acts as one ServiceConnection for two kinds of binding, chosen by type. Type 0 gives a Room
 * multi-instance invalidation client its service and queues that client's set-up. Any other type
 * wires the headset activity to its command service. In that path the binder is stored on the
 * activity and in a static field, and the fragment currently in the activity's container is given
 * the service according to its type. The activity's callback handler is then registered with the
 * service, and the current device's connection is recorded. On disconnection the Room binding is
 * undone, while the headset path only logs.
 */
package app.base;

import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Message;
import android.util.Log;

import androidx.fragment.app.Fragment;
import androidx.room.IMultiInstanceInvalidationService;
import androidx.room.MultiInstanceInvalidationClient;

import bz.zaa.mibudsm8.MiBudsApp;
import bz.zaa.mibudsm8.ui.activities.MiuiHeadsetActivity;

import app.headset.ui2.HeadsetCallbackHandler;
import headsetapi.CommandSenderBase;
import app.headset3.BaseHeadsetFragment;
import app.headset3.FitFragment;
import app.headset3.HeadsetFindFragment;
import app.headset3.HeadsetFragment;
import app.headset3.HeadsetMainFragment;
import app.headset3.PressKeyFragment;
import app.headset3.SpatialAudioFragment;
import app.dispatch2.ErrorLogger;
import app.headset.HeadsetBinder;
import app.device.DeviceUtils;

public final class MultiServiceConnection implements ServiceConnection {
    /**
     * Selects the branch in both callbacks: 0 means target is a MultiInstanceInvalidationClient,
     * and any other value means target is the headset activity.
     */
    public final int type;
    public final Object target;

    public MultiServiceConnection(int type, Object target) {
        this.type = type;
        this.target = target;
    }

    @Override
    public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        int i = this.type;
        Object obj = this.target;
        switch (i) {
            case 0:
                MultiInstanceInvalidationClient invalidationClient = (MultiInstanceInvalidationClient)obj;
                // Returns the service object itself when it lives in this process, so the client
                // can call it directly instead of through a binder proxy.
                IInterface queryLocalInterface = iBinder.queryLocalInterface("androidx.room.IMultiInstanceInvalidationService");
                if(queryLocalInterface == null || !(queryLocalInterface instanceof IMultiInstanceInvalidationService)) {
                    // No local implementation: talk to the remote service through a proxy
                    queryLocalInterface = IMultiInstanceInvalidationService.Stub.asInterface(iBinder);
                }
                invalidationClient.setService((IMultiInstanceInvalidationService)queryLocalInterface);
                // The set-up runnable is queued only after the service is assigned, so it sees
                // the bound service.
                invalidationClient.getExecutor().execute(invalidationClient.getSetUpRunnable());
                return;
            default:
                // Every non-zero type lands here, so target must be the headset activity or this
                // cast throws ClassCastException.
                MiuiHeadsetActivity m8MiHeadsetActivity = (MiuiHeadsetActivity) obj;
                // The binder is cast directly, so the service must run in this process and hand
                // back its own binder object; a remote proxy would throw ClassCastException here.
                m8MiHeadsetActivity.service = (CommandSenderBase)iBinder;
                // The service is also published statically, so code that has no reference to the
                // activity can still reach it.
                MiBudsApp.service = m8MiHeadsetActivity.service;
                Log.d("M8MiHeadsetActivity", "Set service to " + m8MiHeadsetActivity.service);
                // Only the fragment currently in this container is updated; this method tells no
                // other fragment about the new service.
                Fragment fragment = m8MiHeadsetActivity.getSupportFragmentManager().findFragmentById(2131362284);
                // Only the first matching instanceof branch runs, so BaseHeadsetFragment, tested
                // last, handles only fragments that match none of the earlier types. When there is
                // no fragment, or none matches, control goes straight to registration.
                if(fragment instanceof HeadsetMainFragment) {
                    HeadsetMainFragment headsetMainFragment = (HeadsetMainFragment)fragment;
                    headsetMainFragment.controller = headsetMainFragment.hostActivity.getService();
                    // With the controller now set, the fragment rebuilds its state and pushes it
                    // to its profile controller.
                    headsetMainFragment.profileController.applyState(headsetMainFragment.buildState());
                }else if(fragment instanceof HeadsetFragment) {
                    HeadsetFragment headsetFragment = (HeadsetFragment)fragment;
                    headsetFragment.loadServiceStatus();
                }else if(fragment instanceof SpatialAudioFragment) {
                    SpatialAudioFragment spatialAudioFragment = (SpatialAudioFragment)fragment;
                    // A Handler created this way binds to the looper of the thread running this
                    // callback.
                    if(spatialAudioFragment.handler == null) {
                        spatialAudioFragment.handler = new Handler();
                    }

                    try {
                        // Because of the service == null guard, a repeated connection neither
                        // resends the messages nor reissues the command below once a service is
                        // held.
                        if(spatialAudioFragment.service == null) {
                            spatialAudioFragment.service = ((MiuiHeadsetActivity)spatialAudioFragment.hostActivity).getService();
                            // Message 104 is posted only if a profile is already held or the
                            // device check passes for the fragment's current device.
                            if(spatialAudioFragment.headsetProfile != null || DeviceUtils.checkDevice(spatialAudioFragment.hostActivity, spatialAudioFragment.device)) {
                                Handler profileHandler = spatialAudioFragment.messageHandler;
                                Message profileMessage = spatialAudioFragment.messageHandler.obtainMessage(104);
                                profileHandler.sendMessage(profileMessage);
                            }

                            CommandSenderBase soundService = spatialAudioFragment.service;
                            BluetoothDevice soundDevice = spatialAudioFragment.device;
                            StringBuilder versionLog = new StringBuilder();
                            versionLog.append("get local version code: ");
                            // Command 110 is sent with an empty string, and its result is only
                            // logged. The cast assumes the service is a HeadsetBinder; if it is
                            // not, the catch below handles the failure.
                            versionLog.append(((HeadsetBinder)soundService).handleCommand(110, soundDevice, ""));
                            Log.d("M8HeadsetSoundFrg", versionLog.toString());
                            Handler firstHandler = spatialAudioFragment.messageHandler;
                            Message firstMessage = spatialAudioFragment.messageHandler.obtainMessage(107);
                            firstHandler.sendMessage(firstMessage);
                            Handler secondHandler = spatialAudioFragment.messageHandler;
                            Message secondMessage = spatialAudioFragment.messageHandler.obtainMessage(108);
                            // Messages 107 and then 108 are queued in that order, after any 104
                            // posted above, so the message handler receives them in that sequence.
                            secondHandler.sendMessage(secondMessage);
                        }

                        // This fallback runs after the block above, so on first connection the
                        // device check and the command use whatever device the fragment already
                        // held.
                        if(spatialAudioFragment.device == null) {
                            spatialAudioFragment.device = ((MiuiHeadsetActivity)spatialAudioFragment.hostActivity).headsetDevice;
                        }
                    }
                    catch(Exception soundError) {
                        // The error is logged and swallowed, so the listener registration after
                        // the fragment chain still runs.
                        ErrorLogger.logException("activity define service error ", soundError, "M8HeadsetSoundFrg");
                    }
                }else if(fragment instanceof FitFragment) {
                    FitFragment fitFragment = (FitFragment)fragment;
                    Log.d("M8MiHeadsetFitFrag", "onServiceConnected()");
                    fitFragment.service = fitFragment.hostActivity.getService();
                }else if(fragment instanceof HeadsetFindFragment) {
                    HeadsetFindFragment headsetFindFragment = (HeadsetFindFragment)fragment;
                    headsetFindFragment.service = headsetFindFragment.hostActivity.getService();
                }else if(fragment instanceof PressKeyFragment) {
                    PressKeyFragment pressKeyFragment = (PressKeyFragment)fragment;
                    try {
                        if(pressKeyFragment.hostActivity == null) {
                            // Falls back to getActivity() when hostActivity is still null, so the
                            // service and device can be read from it.
                            pressKeyFragment.hostActivity = (MiuiHeadsetActivity)pressKeyFragment.getActivity();
                        }
                        pressKeyFragment.service = pressKeyFragment.hostActivity.getService();
                        pressKeyFragment.device = pressKeyFragment.hostActivity.headsetDevice;
                        String radioState = pressKeyFragment.getRadioState();
                        StringBuilder radioLog = new StringBuilder();
                        radioLog.append("onServiceConnected: radio button is: ");
                        radioLog.append(radioState);
                        Log.d("M8MiHeadsetPressKeyFrag", radioLog.toString());
                        // The current radio selection is read and reapplied for the fragment's
                        // keyType, now that service and device are set.
                        pressKeyFragment.applyRadioState(pressKeyFragment.keyType, radioState);
                    }
                    catch(Exception pressKeyError) {
                        ErrorLogger.logException("activity define service error ", pressKeyError, "M8MiHeadsetPressKeyFrag");
                    }
                }else if(fragment instanceof BaseHeadsetFragment) {
                    BaseHeadsetFragment baseHeadsetFragment = (BaseHeadsetFragment)fragment;
                    try {
                        if(baseHeadsetFragment.activity == null) {
                            baseHeadsetFragment.activity = (MiuiHeadsetActivity)baseHeadsetFragment.getActivity();
                        }
                        baseHeadsetFragment.commandSender = baseHeadsetFragment.activity.getService();
                        baseHeadsetFragment.device = baseHeadsetFragment.activity.headsetDevice;
                        // The key configuration is loaded and then refreshed, and only after
                        // commandSender and device have been assigned.
                        baseHeadsetFragment.loadKeyConfig();
                        baseHeadsetFragment.refreshKeyConfig();
                    }
                    catch(Exception keyConfigError) {
                        ErrorLogger.logException("activity define service error ", keyConfigError, "M8MiHeadsetKeyConfig");
                    }
                }

                try {
                    // Registration runs after the fragment update, whichever branch ran. This
                    // outer catch also covers a failed HeadsetBinder cast and a failing
                    // recordConnect.
                    CommandSenderBase registeredService = m8MiHeadsetActivity.service;
                    HeadsetBinder headsetBinder = (HeadsetBinder)registeredService;
                    HeadsetCallbackHandler headsetCallbackHandler = m8MiHeadsetActivity.binder;
                    // Inner catch, so a failed registration still lets recordConnect run.
                    try {
                        Log.d("M8BtHeadsetService", "register ");
                        // The activity's callback handler is added to the listener collection of
                        // the service behind the binder.
                        headsetBinder.service.listeners.add(headsetCallbackHandler);
                    }
                    catch(Exception exception) {
                        exception.printStackTrace();
                        Log.e("M8BtHeadsetService", "error register " + exception);
                    }

                    // recordConnect is skipped when the activity has no headset device yet.
                    if(m8MiHeadsetActivity.headsetDevice != null) {
                        CommandSenderBase connectService = m8MiHeadsetActivity.service;
                        BluetoothDevice bluetoothDevice1 = m8MiHeadsetActivity.headsetDevice;
                        ((HeadsetBinder)connectService).recordConnect(bluetoothDevice1);
                    }
                }
                catch(Exception connectError) {
                    ErrorLogger.logException("connect the mma failed ", connectError, "M8MiHeadsetActivity");
                }

                Log.v("M8MiHeadsetActivity", "onServiceConnected");
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentName) {
        switch (this.type) {
            case 0:
                MultiInstanceInvalidationClient invalidationClient = (MultiInstanceInvalidationClient)this.target;
                // The remove-observer runnable is queued before the service reference is cleared;
                // the executor runs it later on its own schedule.
                invalidationClient.getExecutor().execute(invalidationClient.getRemoveObserverRunnable());
                invalidationClient.setService(null);
                break;
            default:
                // Only logs: service and MiBudsApp.service keep the old binder.
                Log.d("M8MiHeadsetActivity", "service disconnected");
                break;
        }
    }
}
