/*
 * Drives the ANC page for one headset family on top of HeadsetAncController and adds an auto-ANC
 * dropdown and switch. User actions go through onAncLevelChange or setAncMode, which send a
 * command through the HeadsetBinder under syncLock. Those methods rearm a delayed message 103,
 * mark ancPendingStatus as 1 and redraw at once through updateAncUi. Headset reports come in
 * through onWindNoiseEvent, which updates the auto-ANC state, saves it in AutoAncStore and mirrors
 * it into the activity's lastAdapterState. updateAncUi reads that state to pick the dropdown
 * index. setupAncClick must run for the auto-ANC parts of updateAncUi to apply, because it sets
 * the static autoAnc flag.
 */
package headset.anc;

import app.util.AutoAncStore;
import app.util.FragmentViewUtils;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import headsetapi.CommandSenderBase;
import app.device.DeviceUtils;
import app.dispatch2.ErrorLogger;
import app.headset.HeadsetBinder;
import app.headset.HeadsetNotifications;
import app.headset3.HeadsetFragment;
import compat.CheckedChangeListener;
import app.service.HeadsetService;
import app.ui2.MessageHandler;
import app.util2.HeadsetFeatures;
import app.work.CompatUtils;

import bz.zaa.mibudsm8.ui.activities.MiuiHeadsetActivity;
import bz.zaa.viewm8.preference.PreferenceDropdown;
import bz.zaa.viewm8.widget.SwitchButton;

import java.lang.ref.Reference;
import java.util.Arrays;

public final class HeraAncPage extends HeadsetAncController {
    /**
     * autoAnc is static, so once any page runs setupAncClick, every later instance treats auto ANC
     * as present. AncChangeListener clears initial on its first callback to drop that event.
     */
    public static boolean autoAnc;
    public static boolean initial = true;
    public AutoAncStore autoAncStore;
    public PreferenceDropdown autoAncPreference;
    public SwitchButton autoAncSwitch;
    /**
     * Raw value of the status query (command 102) parsed by setAncMode. Nothing in this class
     * reads it.
     */
    public int wearStatus;

    public HeraAncPage(String name, FragmentActivity host, View view, Handler handler, CommandSenderBase commandSenderBase, MessageHandler messageHandler, HeadsetService headsetService, BluetoothHeadset bluetoothHeadset, BluetoothDevice bluetoothDevice, HeadsetFragment headsetFragment) {
        super(name, host, view, handler, commandSenderBase, messageHandler, headsetService, bluetoothHeadset, bluetoothDevice, headsetFragment);
    }

    @Override
    public final void initViews() {
        super.initViews();
        // Group-one products get two points on the adjust view, matching the two levels that
        // onAncLevelChange maps.
        if (HeadsetFeatures.isGroupOneCode(this.productId)) {
            this.ancAdjustView.setPointCount(2);
        }
        if (this.autoAncStore == null && this.device != null) {
            this.autoAncStore = new AutoAncStore(this.device);
        }
        // lastAdapterState of -1 means the activity has not loaded the saved auto-ANC value yet.
        // The store is read only then, so a value set at runtime is not overwritten. Saved 1 (auto
        // on) disables the manual adjust view.
        if (autoAnc && this.deviceInfoRef != null && this.deviceInfoRef.get() != null && ((MiuiHeadsetActivity) ((HeadsetFragment) this.deviceInfoRef.get()).getActivity()).lastAdapterState == -1) {
            ((MiuiHeadsetActivity) ((HeadsetFragment) this.deviceInfoRef.get()).getActivity()).lastAdapterState = this.autoAncStore.getInt(((HeadsetFragment) this.deviceInfoRef.get()).getActivity(), "autoanc");
            int state = ((MiuiHeadsetActivity) ((HeadsetFragment) this.deviceInfoRef.get()).getActivity()).lastAdapterState;
            if (this.ancAdjustView != null) {
                this.ancAdjustView.setEnableColor(state == 1);
                this.ancAdjustView.setEnabled(state != 1);
            }
        }
    }

    @Override
    public final void onAncLevelChange(int level) {
        FragmentViewUtils.logDebugWithInt("onAncLevelChange ", level, "M8MiHeadsetAncHera");
        String command;
        // Only levels 0 and 1 map to commands, and other levels are ignored. Level 0 sends "0101",
        // which updateAncUi shows as point 0. Level 1 sends "0100", shown as point 1.
        if (level == 0) {
            command = "0101";
        } else if (level != 1) {
            return;
        } else {
            command = "0100";
        }
        updateAncLevel(command);
    }

    @Override
    public final void onWindNoiseEvent(String key, String value) {
        // Only AUTOANCSTATE keys are handled here, and every event is still passed to the
        // superclass afterwards. A non-numeric value makes parseInt throw, and the exception is
        // caught and logged after the views have already changed.
        if (key.startsWith("AUTOANCSTATE")) {
            try {
                if (!TextUtils.isEmpty(value)) {
                    ((View) this.rootViewRef.get()).findViewById(2131361873).setEnabled("1".equals(value));
                    Log.d("M8MiHeadsetAncHera", "handler mma anc " + value);
                    if (this.ancAdjustView != null) {
                        this.ancAdjustView.setEnableColor("01".equals(value));
                        this.ancAdjustView.setEnabled(true ^ "01".equals(value));
                    }
                    ((View) this.rootViewRef.get()).findViewById(2131361873).invalidate();
                    ((MiuiHeadsetActivity) ((HeadsetFragment) this.deviceInfoRef.get()).getActivity()).lastAdapterState = Integer.parseInt(value);
                    if (this.autoAncStore != null && this.deviceInfoRef != null && this.deviceInfoRef.get() != null) {
                        this.autoAncStore.putInt(Integer.parseInt(value), "autoanc", ((HeadsetFragment) this.deviceInfoRef.get()).getActivity());
                    }
                    Log.d("M8MiHeadsetAncHera", "auto anc update " + value + " " + Integer.parseInt(value));
                }
            } catch (Exception e) {
                ErrorLogger.logError("error ", e, "M8MiHeadsetAncHera");
            }
        }
        super.onWindNoiseEvent(key, value);
    }

    @Override
    public final void setAncMode(int ancMode) {
        try {
            HeadsetBinder headsetBinder = (HeadsetBinder) this.deviceManagerRef.get();
            BluetoothDevice bluetoothDevice = this.device;
            // The status reply must parse as an integer. If it does not, the catch below logs a
            // failure and no mode is sent.
            String handleCommand = headsetBinder.handleCommand(102, bluetoothDevice, "");
            this.wearStatus = Integer.parseInt(handleCommand);
            Log.w("M8MiHeadsetAncHera", "ancMode = " + ancMode + ", wearStatus= " + handleCommand + " ,updateDeviceMode=" + true);
            Log.d("M8MiHeadsetAncHera", "isBleMMAConnect " + DeviceUtils.isBleMmaConnected((Context) this.fragmentRef.get(), this.device) + " hfpState " + CompatUtils.getBluetoothConnectionStateAlt(this.headsetRef.get(), this.device));
            if (this.deviceManagerRef.get() != null) {
                if (this.device == null) {
                    return;
                }
                // The send, the timer reset and the pending flag change together under syncLock.
                // removeMessages comes first, so only one message 103 is queued, due 2000 ms after
                // the latest request.
                synchronized (syncLock) {
                    ((HeadsetBinder) this.deviceManagerRef.get()).sendPowerState(ancMode, this.device);
                    ((Handler) this.messageHandlerRef.get()).removeMessages(103);
                    ((Handler) this.messageHandlerRef.get()).sendMessageDelayed(((Handler) this.messageHandlerRef.get()).obtainMessage(103), 2000L);
                    this.ancPendingStatus = 1;
                    // The UI is updated right away from the requested mode, before the headset
                    // confirms it.
                    updateAncUi(computeStatusCode(ancMode));
                }
                // The broadcast runs outside the lock and only after a successful send, because a
                // null device returns early.
                HeadsetNotifications.sendNoiseReductionBroadcast(ancMode, this.device, (Context) this.fragmentRef.get());
            }
        } catch (Exception e) {
            Log.e("M8MiHeadsetAncHera", "update Anc failed");
        }
    }

    @Override
    public final void updateAncUi(String state) {
        try {
            if (this.headsetRef == null) {
                Log.d("M8MiHeadsetAncHera", "current hfp is null");
            }
            Log.d("M8MiHeadsetAncHera", "updateAncUi: " + state + ", " + false);
            // A headset that is not connected over HFP is shown as "-1"
            if (this.headsetRef.get() != null && CompatUtils.getBluetoothConnectionStateAlt(this.headsetRef.get(), this.device) != 2) {
                state = "-1";
            }
            // An empty state leaves the UI unchanged.
            if (!TextUtils.isEmpty(state)) {
                if (this.rootViewRef.get() == null) {
                    Log.e("M8MiHeadsetAncHera", "((mRootView.get())) is null when to update anc");
                    return;
                }
                Log.d("M8MiHeadsetAncHera", "updateAncUi: " + state);
                ((View) this.rootViewRef.get()).findViewById(2131361877).setVisibility(8);
                ((View) this.rootViewRef.get()).findViewById(2131361913).setVisibility(0);
                final TextView firstAdvice = (TextView) ((View) this.rootViewRef.get()).findViewById(2131361870);
                final TextView firstAdviceText = (TextView) ((View) this.rootViewRef.get()).findViewById(2131361878);
                final TextView secondAdviceDescription = (TextView) ((View) this.rootViewRef.get()).findViewById(2131361879);
                final TextView secondAdviceText = (TextView) ((View) this.rootViewRef.get()).findViewById(2131361876);
                // Zero width with weights lets the two columns share the row 2.0 to 2.4. The
                // larger weight goes to the text columns and the smaller to the label columns. -2
                // is WRAP_CONTENT for the height.
                final LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(0, -2, 2.0f);
                final LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(0, -2, 2.4f);
                final String firstAdviceDescription = ((Context) this.fragmentRef.get()).getResources().getString(2131951681);
                final String secondAdviceDescriptionText = ((Context) this.fragmentRef.get()).getResources().getString(2131951676);
                // Any state starting with "01" (ANC on, for example "0100" or "0101") resets the
                // advice labels before one is highlighted below.
                if (state.startsWith("01")) {
                    ((View) this.rootViewRef.get()).findViewById(2131361870).setVisibility(0);
                    firstAdvice.setLayoutParams(layoutParams1);
                    firstAdvice.setText(firstAdviceDescription);
                    firstAdviceText.setLayoutParams(layoutParams2);
                    firstAdviceText.setText("");
                    firstAdviceText.setGravity(Gravity.CENTER);
                    secondAdviceDescription.setLayoutParams(layoutParams2);
                    secondAdviceDescription.setText("");
                    secondAdviceText.setLayoutParams(layoutParams1);
                    secondAdviceText.setText(secondAdviceDescriptionText);
                }
                // All four labels first return to the normal color, so the switch below highlights
                // just the label for the current level.
                firstAdviceText.setTextColor(((Context) this.fragmentRef.get()).getResources().getColor(2131099677));
                firstAdvice.setTextColor(((Context) this.fragmentRef.get()).getResources().getColor(2131099677));
                secondAdviceText.setTextColor(((Context) this.fragmentRef.get()).getResources().getColor(2131099677));
                secondAdviceDescription.setTextColor(((Context) this.fragmentRef.get()).getResources().getColor(2131099677));
                ((View) this.rootViewRef.get()).findViewById(2131362652).setVisibility(8);
                ((View) this.rootViewRef.get()).findViewById(2131362653).setVisibility(8);
                ((View) this.rootViewRef.get()).findViewById(2131362654).setVisibility(8);
                Log.d("M8MiHeadsetAncHera", "updateAncUi  mAutoAnc = " + HeraAncPage.autoAnc);
                // The prefix check sets the on/off layout and the exact-string switch below sets
                // the level. For example, "0101" shows the ANC rows, checks the switch and moves
                // the adjust view to point 0.
                if (state.startsWith("01")) {
                    if (this.autoAncSwitch == null) {
                        this.autoAncSwitch = (SwitchButton) ((View) this.rootViewRef.get()).findViewById(2131361884);
                    }
                    if (this.autoAncSwitch != null) {
                        this.autoAncSwitch.setChecked(true);
                    }
                    ((View) this.rootViewRef.get()).findViewById(2131361871).setVisibility(0);
                    if (autoAnc) {
                        ((View) this.rootViewRef.get()).findViewById(2131362154).setVisibility(0);
                    } else {
                        ((View) this.rootViewRef.get()).findViewById(2131362154).setVisibility(8);
                        this.ancAdjustView.setEnabled(true);
                    }
                    ((View) this.rootViewRef.get()).findViewById(2131361872).setVisibility(0);
                } else if (state.startsWith("00")) {
                    if (this.autoAncSwitch == null) {
                        this.autoAncSwitch = (SwitchButton) ((View) this.rootViewRef.get()).findViewById(2131361884);
                    }
                    if (this.autoAncSwitch != null) {
                        this.autoAncSwitch.setChecked(false);
                    }
                    ((View) this.rootViewRef.get()).findViewById(2131361871).setVisibility(8);
                    // With auto ANC off, the auto-ANC row 2131362154 is left as it was when ANC is
                    // off.
                    if (autoAnc) {
                        ((View) this.rootViewRef.get()).findViewById(2131362154).setVisibility(8);
                    }
                    ((View) this.rootViewRef.get()).findViewById(2131361872).setVisibility(8);
                }
                // "-1" (HFP not connected) hides every ANC row. "0100" and "0101" select point 1
                // or 0 and highlight that level's label. Other states only get the prefix handling
                // above.
                switch (state) {
                    case "-1":
                        ((View) this.rootViewRef.get()).findViewById(2131361871).setVisibility(8);
                        if (autoAnc) {
                            ((View) this.rootViewRef.get()).findViewById(2131362154).setVisibility(8);
                        }
                        ((View) this.rootViewRef.get()).findViewById(2131361872).setVisibility(8);
                        ((View) this.rootViewRef.get()).findViewById(2131362652).setVisibility(8);
                        ((View) this.rootViewRef.get()).findViewById(2131362653).setVisibility(8);
                        ((View) this.rootViewRef.get()).findViewById(2131362654).setVisibility(8);
                        break;
                    case "0100":
                        this.ancAdjustView.setCurrentPointIndex(1);
                        secondAdviceText.setTextColor(((Context) this.fragmentRef.get()).getResources().getColor(2131099676));
                        break;
                    case "0101":
                        this.ancAdjustView.setCurrentPointIndex(0);
                        firstAdvice.setTextColor(((Context) this.fragmentRef.get()).getResources().getColor(2131099676));
                        break;
                    default:
                        break;
                }
                if (autoAnc) {
                    Reference rootView = this.rootViewRef;
                    if (rootView != null && rootView.get() != null) {
                        // lastAdapterState 1 (auto on) selects dropdown index 0, and any other
                        // value selects index 1, the reverse of the index-to-state mapping in
                        // AncChangeListener.
                        int autoAncIndex = ((MiuiHeadsetActivity) ((HeadsetFragment) this.deviceInfoRef.get()).getActivity()).lastAdapterState == 1 ? 0 : 1;
                        setAutoAncIndex(autoAncIndex);
                        ((View) this.rootViewRef.get()).findViewById(2131361873).invalidate();
                    }
                }
                updateTextGravity();
            }
        } catch (Exception e) {
            Log.d("M8MiHeadsetAncHera", "error anc" + e);
            e.printStackTrace();
        }
    }

    /**
     * Refills the dropdown from the string array on every call. The index must lie within that
     * array, or the reminder-text lookup throws.
     */
    public final void setAutoAncIndex(int index) {
        if (this.autoAncPreference == null) {
            this.autoAncPreference = (PreferenceDropdown) ((View) this.rootViewRef.get()).findViewById(2131361882);
        }
        PreferenceDropdown preferenceDropdown = this.autoAncPreference;
        if (preferenceDropdown != null) {
            String[] stringArray = ((Context) this.fragmentRef.get()).getResources().getStringArray(2130903040);
            preferenceDropdown.setListItems(Arrays.asList(stringArray));
            preferenceDropdown.setSelectedIndex(index);
            preferenceDropdown.setRemindText(stringArray[index]);
            return;
        }
        Log.d("M8MiHeadsetAncHera", "Auto ANC preference is null");
    }

    @Override
    public final void setupAncClick() {
        super.setupAncClick();
        // Setting this static flag turns on the auto-ANC branches of initViews and updateAncUi for
        // every instance.
        autoAnc = true;
        if (this.autoAncPreference == null) {
            this.autoAncPreference = (PreferenceDropdown) ((View) this.rootViewRef.get()).findViewById(2131361882);
        }
        PreferenceDropdown preferenceDropdown = this.autoAncPreference;
        if (preferenceDropdown != null) {
            // Mode 0 routes dropdown changes back to this page through its handler.
            preferenceDropdown.setOnValueChangeListener(new AncChangeListener(this, 0));
        }
        if (this.autoAncSwitch == null) {
            this.autoAncSwitch = (SwitchButton) ((View) this.rootViewRef.get()).findViewById(2131361884);
        }
        SwitchButton switchButton = this.autoAncSwitch;
        if (switchButton != null) {
            switchButton.setOnCheckedChangeListener(new CheckedChangeListener(2, this));
        }
    }

    /**
     * Follows the same locked send, timer and pending-flag order as setAncMode. The UI is redrawn
     * with the level string itself, which matches the "0100" and "0101" cases in updateAncUi.
     */
    @Override
    public final void updateAncLevel(String level) {
        try {
            HeadsetBinder headsetBinder = (HeadsetBinder) this.deviceManagerRef.get();
            BluetoothDevice bluetoothDevice = this.device;
            Log.d("M8MiHeadsetAncHera", "update: updateAncLevel: " + level + ", true, ancStatus: " + headsetBinder.handleCommand(102, bluetoothDevice, ""));
            if (this.deviceManagerRef.get() == null || this.device == null) {
                return;
            }
            synchronized (syncLock) {
                ((HeadsetBinder) this.deviceManagerRef.get()).sendAncLevel(this.device, level);
                ((Handler) this.messageHandlerRef.get()).removeMessages(103);
                ((Handler) this.messageHandlerRef.get()).sendMessageDelayed(((Handler) this.messageHandlerRef.get()).obtainMessage(103), 2000L);
                this.ancPendingStatus = 1;
                updateAncUi(level);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
