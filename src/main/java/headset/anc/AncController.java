/*
 * Drives the noise-control panel for one headset by turning mode and level choices into
 * four-character status codes: "01" plus an ANC level, "02" plus a transparency level, "0000" for
 * off, and "-1" when disconnected. Each choice is sent through the HeadsetBinder under the
 * parent's syncLock, re-arms a two-second message 103, and is shown at once by updateAncUi. The
 * auto ANC state arrives either through onWindNoiseEvent or from the stored "autoanc" value. It is
 * cached in the activity's lastAdapterState and decides whether the ANC slider takes input. The
 * static autoAncSupported flag, set in setupAncClick, gates loading that stored state and showing
 * the auto ANC switch.
 */
package headset.anc;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import headsetapi.CommandSenderBase;
import app.dispatch2.ErrorLogger;
import app.headset.HeadsetBinder;
import app.headset.HeadsetNotifications;
import app.headset3.HeadsetFragment;
import app.listener.SwitchCheckedListener;
import app.service.HeadsetService;
import app.ui2.MessageHandler;
import app.util.AutoAncStore;
import app.util.FragmentViewUtils;
import app.util2.HeadsetFeatures;
import app.work.CompatUtils;

import bz.zaa.mibudsm8.R;
import bz.zaa.mibudsm8.ui.activities.MiuiHeadsetActivity;
import bz.zaa.mibudsm8.views.MiuiHeadsetAncAdjustView;
import bz.zaa.mibudsm8.views.MiuiHeadsetTransparentAdjustView;
import bz.zaa.viewm8.widget.SwitchButton;

import java.lang.ref.Reference;

/**
 * Fills in the parent controller's hooks for this product line; the views, references, device,
 * productId, syncLock and ancPendingStatus used below all come from HeadsetAncController.
 */
public final class AncController extends HeadsetAncController {

    /** Whether the automatic ANC switch is available on this device. */
    public static boolean autoAncSupported = false;

    public int lastAncMode;

    /**
     * Per-device store for the persisted auto ANC value under the key "autoanc". It is created
     * lazily in initViews and stays null when no device is known, so each use checks it first.
     */
    public AutoAncStore autoAncStore;

    public AncController(String str, FragmentActivity fragmentManager, View view, Handler handler, CommandSenderBase deviceManager, MessageHandler messageHandler, HeadsetService headsetService, BluetoothHeadset bluetoothHeadset, BluetoothDevice bluetoothDevice, HeadsetFragment headsetFragment) {
        super(str, fragmentManager, view, handler, deviceManager, messageHandler, headsetService, bluetoothHeadset, bluetoothDevice, headsetFragment);
    }

    @Override // headset.anc.HeadsetAncController
    public final void initViews() {
        super.initViews();
        // Fetches the transparency slider from the root view, so the point counts set below and
        // the highlighting in updateAncLevel act on this view.
        this.transparentAdjustView = (MiuiHeadsetTransparentAdjustView) ((View) this.rootViewRef.get()).findViewById(R.id.btn_anc_mode_trans);
        // Creates the store only once; later initViews calls keep the existing one.
        if (this.autoAncStore == null) {
            BluetoothDevice bluetoothDevice = this.device;
            if (bluetoothDevice != null) {
                this.autoAncStore = new AutoAncStore(bluetoothDevice);
            }
        }
        // Listed products get six ANC points, for levels 0 to 5 as in onAncLevelChange. They get
        // three transparency points, or four when the activity reports voice plus, matching the
        // fourth label that updateAncLevel and updateAncUi reveal.
        if (HeadsetFeatures.isListedCode(this.productId)) {
            this.ancAdjustView.setPointCount(6);
            if (((MiuiHeadsetActivity) this.fragmentRef.get()).isSupportVoicePlus()) {
                this.transparentAdjustView.setPointCount(4);
            } else {
                this.transparentAdjustView.setPointCount(3);
            }
        }
        MiuiHeadsetActivity miuiHeadsetActivity = (MiuiHeadsetActivity) ((HeadsetFragment) this.deviceInfoRef.get()).getActivity();
        // Reads the stored auto ANC state only when the switch is supported and the activity still
        // holds -1 in lastAdapterState. After the first read the value is cached there, so later
        // calls reuse it instead of reading the store again.
        if (autoAncSupported) {
            Reference reference = this.deviceInfoRef;
            if (!(reference == null || reference.get() == null)) {
                if (miuiHeadsetActivity == null || miuiHeadsetActivity.lastAdapterState == -1) {
                    if (miuiHeadsetActivity != null && this.autoAncStore != null) {
                        int f = this.autoAncStore.getValue(miuiHeadsetActivity, "autoanc");
                        miuiHeadsetActivity.lastAdapterState = f;
                        MiuiHeadsetAncAdjustView miuiHeadsetAncAdjustView = this.ancAdjustView;
                        if (miuiHeadsetAncAdjustView != null) {
                            // A value of 1 means auto ANC is on, so the slider gets the enabled
                            // colour but stops taking input; any other value, for example 0,
                            // leaves it adjustable.
                            miuiHeadsetAncAdjustView.setEnableColor(f == 1);
                            this.ancAdjustView.setEnabled(f != 1);
                        }
                    }
                }
            }
        }
    }

    @Override // headset.anc.HeadsetAncController
    public final void onAncLevelChange(int i) {
        FragmentViewUtils.logDebugWithInt("onAncLevelChange ", i, "M8MiHeadsetAncEros");
        String str;
        // Maps slider index 0 to 5 onto codes "0100" to "0105", so 3 gives "0103"; any other index
        // returns without sending anything.
        if (i == 0) {
            str = "0100";
        } else if (i == 1) {
            str = "0101";
        } else if (i == 2) {
            str = "0102";
        } else if (i == 3) {
            str = "0103";
        } else if (i == 4) {
            str = "0104";
        } else if (i != 5) {
            return;
        } else {
            str = "0105";
        }
        updateAncLevel(str);
    }

    @Override // headset.anc.HeadsetAncController
    public final void onTransparentLevelChange(int i) {
        FragmentViewUtils.logDebugWithInt("onTransparentLevelChange ", i, "M8MiHeadsetAncEros");
        String str;
        // Index 0 to 3 becomes "0200" to "0203", so 2 gives "0202"; values outside that range send
        // nothing.
        if (i == 0) {
            str = "0200";
        } else if (i == 1) {
            str = "0201";
        } else if (i == 2) {
            str = "0202";
        } else if (i != 3) {
            return;
        } else {
            str = "0203";
        }
        updateAncLevel(str);
    }

    @Override // headset.anc.HeadsetAncController
    public final void onWindNoiseEvent(String str, String str2) {
        // Only AUTOANCSTATE events are handled here, and an empty value leaves all state
        // untouched.
        if (str.startsWith("AUTOANCSTATE")) {
            try {
                if (!TextUtils.isEmpty(str2)) {
                    ((View) this.rootViewRef.get()).findViewById(R.id.btn_3anc_anc).setEnabled("1".equals(str2));
                    Log.d("M8MiHeadsetAncEros", "handler mma anc " + str2);
                    MiuiHeadsetAncAdjustView miuiHeadsetAncAdjustView = this.ancAdjustView;
                    if (miuiHeadsetAncAdjustView != null) {
                        // Here the slider treats "01" as auto ANC on, colouring it enabled and
                        // blocking input, the same as initViews does with a stored 1.
                        miuiHeadsetAncAdjustView.setEnableColor("01".equals(str2));
                        this.ancAdjustView.setEnabled(true ^ "01".equals(str2));
                    }
                    ((View) this.rootViewRef.get()).findViewById(R.id.btn_3anc_anc).invalidate();
                    MiuiHeadsetActivity miuiHeadsetActivity = (MiuiHeadsetActivity) ((HeadsetFragment) this.deviceInfoRef.get()).getActivity();
                    if (miuiHeadsetActivity != null) {
                        // parseInt turns "01" into 1, the form that the store and initViews use. A
                        // non-numeric value throws at the first parse after the views have already
                        // changed, and the catch below only logs it.
                        miuiHeadsetActivity.lastAdapterState = Integer.parseInt(str2);
                        // The value is persisted only while the fragment reference is still live.
                        if (!(this.autoAncStore == null || this.deviceInfoRef == null || this.deviceInfoRef.get() == null)) {
                            this.autoAncStore.putValue(Integer.parseInt(str2), "autoanc", miuiHeadsetActivity);
                        }
                    }
                    Log.d("M8MiHeadsetAncEros", "auto anc update " + str2 + " " + Integer.parseInt(str2));
                }
            } catch (Exception e) {
                ErrorLogger.logError("error ", e, "M8MiHeadsetAncEros");
            }
        }
        // Sits outside the try block, so the parent sees every event, including ones whose value
        // failed to parse.
        super.onWindNoiseEvent(str, str2);
    }

    @Override // headset.anc.HeadsetAncController
    public final void setupAncClick() {
        super.setupAncClick();
        SwitchButton switchButton = (SwitchButton) ((View) this.rootViewRef.get()).findViewById(R.id.btn_ANC_switch);
        // Without the MMA feature, the switch row is hidden (8 is View.GONE) and the static flag
        // is cleared for all instances, which stops initViews and updateAncUi from touching auto
        // ANC state. With the feature, toggles go to SwitchCheckedListener with id 1.
        if (!HeadsetFeatures.checkMmaFeature()) {
            ((View) this.rootViewRef.get()).findViewById(R.id.btn_anc_switch).setVisibility(8);
            autoAncSupported = false;
        } else {
            autoAncSupported = true;
            // A missing switch view is tolerated; the flag stays set.
            if (switchButton != null) {
                switchButton.setOnCheckedChangeListener(new SwitchCheckedListener(1, this));
            }
        }
    }

    @Override // headset.anc.HeadsetAncController
    public final void updateAncLevel(String str) {
        try {
            Log.d("M8MiHeadsetAncEros", "update: updateAncLevel: " + str + ", true");
            // Only listed products update the transparency labels; for others the code is sent
            // without touching them.
            if (HeadsetFeatures.isListedCode(this.productId)) {
                TextView textView = (TextView) ((View) this.rootViewRef.get()).findViewById(R.id.btn_anc_mode_trans_level1);
                TextView textView2 = (TextView) ((View) this.rootViewRef.get()).findViewById(R.id.btn_anc_mode_trans_level2);
                TextView textView3 = (TextView) ((View) this.rootViewRef.get()).findViewById(R.id.btn_anc_mode_trans_level3);
                TextView textView4 = (TextView) ((View) this.rootViewRef.get()).findViewById(R.id.btn_anc_mode_trans_level4);
                // With voice plus, the fourth label is shown (0 is View.VISIBLE) and the third is
                // centred (17 is Gravity.CENTER).
                if (((MiuiHeadsetActivity) this.fragmentRef.get()).isSupportVoicePlus()) {
                    textView4.setVisibility(0);
                    textView3.setGravity(17);
                }
                // All four labels are reset to the normal colour first, so only the one matching
                // the new code ends up highlighted; ANC codes starting with 01 leave all four
                // normal.
                textView.setTextColor(((Context) this.fragmentRef.get()).getResources().getColor(R.color.btn_text_color_normal));
                textView2.setTextColor(((Context) this.fragmentRef.get()).getResources().getColor(R.color.btn_text_color_normal));
                textView3.setTextColor(((Context) this.fragmentRef.get()).getResources().getColor(R.color.btn_text_color_normal));
                textView4.setTextColor(((Context) this.fragmentRef.get()).getResources().getColor(R.color.btn_text_color_normal));
                if ("0200".equals(str)) {
                    this.transparentAdjustView.setCurrentPointIndex(0);
                    textView.setTextColor(((Context) this.fragmentRef.get()).getResources().getColor(R.color.btn_text_color_check));
                } else if ("0201".equals(str)) {
                    this.transparentAdjustView.setCurrentPointIndex(1);
                    textView2.setTextColor(((Context) this.fragmentRef.get()).getResources().getColor(R.color.btn_text_color_check));
                } else if ("0202".equals(str)) {
                    this.transparentAdjustView.setCurrentPointIndex(2);
                    textView3.setTextColor(((Context) this.fragmentRef.get()).getResources().getColor(R.color.btn_text_color_check));
                } else if ("0203".equals(str)) {
                    this.transparentAdjustView.setCurrentPointIndex(3);
                    textView4.setTextColor(((Context) this.fragmentRef.get()).getResources().getColor(R.color.btn_text_color_check));
                }
            }
            // Nothing is sent, and the UI is not refreshed, when the binder or the device is
            // missing.
            if (this.deviceManagerRef.get() != null && this.device != null) {
                // The lock keeps the send, the timeout restart and the pending flag together;
                // setAncMode takes the same lock for its own send.
                synchronized (this.syncLock) {
                    ((HeadsetBinder) this.deviceManagerRef.get()).sendAncLevel(this.device, str);
                    ((Handler) this.messageHandlerRef.get()).removeMessages(103);
                    ((Handler) this.messageHandlerRef.get()).sendMessageDelayed(((Handler) this.messageHandlerRef.get()).obtainMessage(103), 2000);
                    // Sets ancPendingStatus to 1 and redraws the views with the requested code
                    // straight away, without waiting for the device.
                    this.ancPendingStatus = 1;
                    updateAncUi(str);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override // headset.anc.HeadsetAncController
    public final void setAncMode(int i) {
        try {
            Log.w("M8MiHeadsetAncEros", "ancMode = " + i + " ,updateDeviceMode=true");
            if (i == 1) {
                int lastMode = this.lastAncMode;
            }
            // Uses the same guarded send as updateAncLevel, but sends a power state and shows the
            // code that computeStatusCode derives from the mode.
            if (this.deviceManagerRef.get() != null && this.device != null) {
                synchronized (this.syncLock) {
                    ((HeadsetBinder) this.deviceManagerRef.get()).sendPowerState(i, this.device);
                    ((Handler) this.messageHandlerRef.get()).removeMessages(103);
                    ((Handler) this.messageHandlerRef.get()).sendMessageDelayed(((Handler) this.messageHandlerRef.get()).obtainMessage(103), 2000);
                    this.ancPendingStatus = 1;
                    updateAncUi(computeStatusCode(i));
                }
                // The broadcast goes out after the lock is released, and only on the path where a
                // command was sent.
                HeadsetNotifications.sendNoiseReductionBroadcast(i, this.device, (Context) this.fragmentRef.get());
            }
        } catch (Exception e) {
            Log.e("M8MiHeadsetAncEros", "update Anc failed");
        }
    }

    @Override // headset.anc.HeadsetAncController
    public final void updateAncUi(String str) {
        Reference reference = this.headsetRef;
        // Forces the disconnected code "-1" when there is no headset reference, or when its
        // referent reports a connection state other than 2 (BluetoothProfile.STATE_CONNECTED). A
        // reference whose referent is gone keeps the requested code.
        if (reference == null || (reference.get() != null && CompatUtils.getBluetoothConnectionState(this.headsetRef.get(), this.device) != 2)) {
            str = "-1";
        }
        // An empty or null code changes nothing.
        if (!TextUtils.isEmpty(str)) {
            if (this.rootViewRef.get() == null) {
                Log.e("M8MiHeadsetAncEros", "((mRootView.get())) is null when to update anc");
                return;
            }
            Log.d("M8MiHeadsetAncEros", "updateAncUi: " + str);
            View findViewById = ((View) this.rootViewRef.get()).findViewById(R.id.img_anc_mode_anc);
            View findViewById2 = ((View) this.rootViewRef.get()).findViewById(R.id.img_anc_mode_trans);
            View findViewById3 = ((View) this.rootViewRef.get()).findViewById(R.id.img_anc_mode_off);
            LinearLayout linearLayout = (LinearLayout) ((View) this.rootViewRef.get()).findViewById(R.id.btn_anc_mode_linear);
            LinearLayout linearLayout2 = (LinearLayout) ((View) this.rootViewRef.get()).findViewById(R.id.btn_anc_mode_three);
            LinearLayout linearLayout3 = (LinearLayout) ((View) this.rootViewRef.get()).findViewById(R.id.btn_anc_mode_two);
            // In the disconnected state the three mode rows stop taking taps; any other code
            // re-enables them.
            if (str.equals("-1")) {
                linearLayout.setEnabled(false);
                linearLayout2.setEnabled(false);
                linearLayout3.setEnabled(false);
            } else {
                linearLayout.setEnabled(true);
                linearLayout2.setEnabled(true);
                linearLayout3.setEnabled(true);
            }
            TextView textView = (TextView) ((View) this.rootViewRef.get()).findViewById(R.id.txt_anc_mode_trans_header);
            TextView textView2 = (TextView) ((View) this.rootViewRef.get()).findViewById(R.id.txt_anc_mode_anc_header);
            TextView textView3 = (TextView) ((View) this.rootViewRef.get()).findViewById(2131361979);
            TextView textView4 = (TextView) ((View) this.rootViewRef.get()).findViewById(2131361870);
            TextView textView5 = (TextView) ((View) this.rootViewRef.get()).findViewById(2131361878);
            TextView textView6 = (TextView) ((View) this.rootViewRef.get()).findViewById(2131361879);
            TextView textView7 = (TextView) ((View) this.rootViewRef.get()).findViewById(2131361876);
            TextView textView8 = (TextView) ((View) this.rootViewRef.get()).findViewById(R.id.btn_anc_mode_trans_level1);
            TextView textView9 = (TextView) ((View) this.rootViewRef.get()).findViewById(R.id.btn_anc_mode_trans_level2);
            TextView textView10 = (TextView) ((View) this.rootViewRef.get()).findViewById(R.id.btn_anc_mode_trans_level3);
            TextView textView11 = (TextView) ((View) this.rootViewRef.get()).findViewById(R.id.btn_anc_mode_trans_level4);
            if (((MiuiHeadsetActivity) this.fragmentRef.get()).isSupportVoicePlus()) {
                textView11.setVisibility(0);
                textView10.setGravity(17);
            }
            // Width 0 with weights 2.0 and 2.4 makes the level labels share the row by weight; -2
            // is WRAP_CONTENT for the height.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, -2, 2.0f);
            LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(0, -2, 2.4f);
            String string = ((Context) this.fragmentRef.get()).getResources().getString(R.string.headset_anc_open_level2);
            String string2 = ((Context) this.fragmentRef.get()).getResources().getString(R.string.headset_anc_close);
            // In ANC mode the outer level labels show the two end texts, and the inner ones are
            // emptied and centred.
            if (str.startsWith("01")) {
                ((View) this.rootViewRef.get()).findViewById(2131361870).setVisibility(0);
                textView4.setLayoutParams(layoutParams);
                textView4.setText(string);
                textView5.setLayoutParams(layoutParams2);
                textView5.setText("");
                textView5.setGravity(17);
                textView9.setGravity(17);
                textView6.setLayoutParams(layoutParams2);
                textView6.setText("");
                textView7.setLayoutParams(layoutParams);
                textView7.setText(string2);
            }
            // Every header, label, icon and size is reset to its unselected look first, so the
            // branches below only have to mark the active mode.
            FragmentViewUtils.setTextColorResolved((Context) this.fragmentRef.get(), R.color.btn_text_color, textView);
            FragmentViewUtils.setTextColorResolved((Context) this.fragmentRef.get(), R.color.btn_text_color, textView3);
            FragmentViewUtils.setTextColorResolved((Context) this.fragmentRef.get(), R.color.btn_text_color, textView2);
            FragmentViewUtils.setTextColorResolved((Context) this.fragmentRef.get(), R.color.btn_text_color_normal, textView4);
            FragmentViewUtils.setTextColorResolved((Context) this.fragmentRef.get(), R.color.btn_text_color_normal, textView5);
            FragmentViewUtils.setTextColorResolved((Context) this.fragmentRef.get(), R.color.btn_text_color_normal, textView6);
            FragmentViewUtils.setTextColorResolved((Context) this.fragmentRef.get(), R.color.btn_text_color_normal, textView7);
            FragmentViewUtils.setTextColorResolved((Context) this.fragmentRef.get(), R.color.btn_text_color_normal, textView8);
            FragmentViewUtils.setTextColorResolved((Context) this.fragmentRef.get(), R.color.btn_text_color_normal, textView9);
            FragmentViewUtils.setTextColorResolved((Context) this.fragmentRef.get(), R.color.btn_text_color_normal, textView10);
            FragmentViewUtils.setTextColorResolved((Context) this.fragmentRef.get(), R.color.btn_text_color_normal, textView11);
            FragmentViewUtils.setImageFromResource((Context) this.fragmentRef.get(), R.drawable.nums_1006, null, (ImageView) findViewById);
            FragmentViewUtils.setImageFromResource((Context) this.fragmentRef.get(), R.drawable.nums_1005, null, (ImageView) findViewById2);
            FragmentViewUtils.setImageFromResource((Context) this.fragmentRef.get(), R.drawable.icon_anc_off, null, (ImageView) findViewById3);
            setViewSize(findViewById, false);
            setViewSize(findViewById2, false);
            setViewSize(findViewById3, false);
            // At most one branch marks the active mode by prefix: 02 for transparency, 01 for ANC,
            // 0000 for off. "-1" and any other code match none and leave all three unselected.
            if (str.startsWith("02")) {
                FragmentViewUtils.setTextColorFromResource((Context) this.fragmentRef.get(), R.color.btn_text_color_check, textView);
                FragmentViewUtils.setImageFromResource((Context) this.fragmentRef.get(), R.drawable.nums_1007, null, (ImageView) findViewById);
                ((View) this.rootViewRef.get()).findViewById(2131361871).setVisibility(8);
                if (autoAncSupported) {
                    ((View) this.rootViewRef.get()).findViewById(R.id.btn_anc_switch).setVisibility(8);
                }
                ((View) this.rootViewRef.get()).findViewById(R.id.txt_anc_mode_anc_level6).setVisibility(8);
                ((View) this.rootViewRef.get()).findViewById(R.id.txt_anc_mode_trans_level5).setVisibility(0);
                ((View) this.rootViewRef.get()).findViewById(2131362654).setVisibility(0);
                if (((MiuiHeadsetActivity) this.fragmentRef.get()).isSupportVoicePlus()) {
                    ((View) this.rootViewRef.get()).findViewById(R.id.btn_anc_mode_trans_level4).setVisibility(0);
                }
                setViewSize(findViewById, true);
            } else if (str.startsWith("01")) {
                FragmentViewUtils.setTextColorFromResource((Context) this.fragmentRef.get(), R.color.btn_text_color_check, textView2);
                FragmentViewUtils.setImageFromResource((Context) this.fragmentRef.get(), R.drawable.nums_1008, null, (ImageView) findViewById2);
                ((View) this.rootViewRef.get()).findViewById(2131361871).setVisibility(0);
                // The auto ANC switch is shown only in ANC mode and only when supported; the other
                // branches hide it.
                if (autoAncSupported) {
                    ((View) this.rootViewRef.get()).findViewById(R.id.btn_anc_switch).setVisibility(0);
                }
                ((View) this.rootViewRef.get()).findViewById(R.id.txt_anc_mode_anc_level6).setVisibility(0);
                ((View) this.rootViewRef.get()).findViewById(R.id.txt_anc_mode_trans_level5).setVisibility(8);
                ((View) this.rootViewRef.get()).findViewById(2131362653).setVisibility(8);
                ((View) this.rootViewRef.get()).findViewById(2131362654).setVisibility(8);
                setViewSize(findViewById2, true);
            } else if (str.startsWith("0000")) {
                FragmentViewUtils.setTextColorFromResource((Context) this.fragmentRef.get(), R.color.btn_text_color_check, textView3);
                FragmentViewUtils.setImageFromResource((Context) this.fragmentRef.get(), R.drawable.icon_anc_off_enable, null, (ImageView) findViewById3);
                ((View) this.rootViewRef.get()).findViewById(2131361871).setVisibility(8);
                if (autoAncSupported) {
                    ((View) this.rootViewRef.get()).findViewById(R.id.btn_anc_switch).setVisibility(8);
                }
                ((View) this.rootViewRef.get()).findViewById(R.id.txt_anc_mode_anc_level6).setVisibility(8);
                ((View) this.rootViewRef.get()).findViewById(R.id.txt_anc_mode_trans_level5).setVisibility(8);
                ((View) this.rootViewRef.get()).findViewById(2131362653).setVisibility(8);
                ((View) this.rootViewRef.get()).findViewById(2131362654).setVisibility(8);
                setViewSize(findViewById3, true);
            }
            // Starts at 4 because case 5 ("0104") uses it unchanged; cases 2 and 3 overwrite it.
            int pointIndex = 4;
            int statusIndex = -1;
            // Turns the code into a case number: "-1" is 0, "0100" to "0105" are 1 to 6, and
            // "0200" to "0203" are 7 to 10. Unknown codes, for example "0000", stay at -1 and move
            // no slider.
            switch (str) {
                case "-1":
                    statusIndex = 0;
                    break;
                case "0100":
                    statusIndex = 1;
                    break;
                case "0101":
                    statusIndex = 2;
                    break;
                case "0102":
                    statusIndex = 3;
                    break;
                case "0103":
                    statusIndex = 4;
                    break;
                case "0104":
                    statusIndex = 5;
                    break;
                case "0105":
                    statusIndex = 6;
                    break;
                case "0200":
                    statusIndex = 7;
                    break;
                case "0201":
                    statusIndex = 8;
                    break;
                case "0202":
                    statusIndex = 9;
                    break;
                case "0203":
                    statusIndex = 10;
                    break;
                default:
                    break;
            }
            MiuiHeadsetAncAdjustView miuiHeadsetAncAdjustView;
            // The effect is that code "010n" selects ANC point n and "020n" selects transparency
            // point n; for example, "0104" gives case 5 and point 4. Only the two ANC end levels
            // and the four transparency levels also highlight a label.
            switch (statusIndex) {
                // When disconnected, hides the level rows and the auto ANC switch.
                case 0:
                    ((View) this.rootViewRef.get()).findViewById(2131361871).setVisibility(8);
                    if (autoAncSupported) {
                        ((View) this.rootViewRef.get()).findViewById(R.id.btn_anc_switch).setVisibility(8);
                    }
                    ((View) this.rootViewRef.get()).findViewById(R.id.txt_anc_mode_anc_level6).setVisibility(8);
                    ((View) this.rootViewRef.get()).findViewById(R.id.txt_anc_mode_trans_level5).setVisibility(8);
                    ((View) this.rootViewRef.get()).findViewById(2131362653).setVisibility(8);
                    ((View) this.rootViewRef.get()).findViewById(2131362654).setVisibility(8);
                    break;
                case 1:
                    this.ancAdjustView.setCurrentPointIndex(0);
                    FragmentViewUtils.setTextColorFromResource((Context) this.fragmentRef.get(), R.color.btn_text_color_check, textView4);
                    break;
                case 2:
                    miuiHeadsetAncAdjustView = this.ancAdjustView;
                    pointIndex = 1;
                    miuiHeadsetAncAdjustView.setCurrentPointIndex(pointIndex);
                    break;
                case 3:
                    miuiHeadsetAncAdjustView = this.ancAdjustView;
                    pointIndex = 2;
                    miuiHeadsetAncAdjustView.setCurrentPointIndex(pointIndex);
                    break;
                case 4:
                    this.ancAdjustView.setCurrentPointIndex(3);
                    break;
                case 5:
                    miuiHeadsetAncAdjustView = this.ancAdjustView;
                    miuiHeadsetAncAdjustView.setCurrentPointIndex(pointIndex);
                    break;
                case 6:
                    this.ancAdjustView.setCurrentPointIndex(5);
                    FragmentViewUtils.setTextColorFromResource((Context) this.fragmentRef.get(), R.color.btn_text_color_check, textView7);
                    break;
                case 7:
                    FragmentViewUtils.setTextColorFromResource((Context) this.fragmentRef.get(), R.color.btn_text_color_check, textView8);
                    this.transparentAdjustView.setCurrentPointIndex(0);
                    break;
                case 8:
                    this.transparentAdjustView.setCurrentPointIndex(1);
                    FragmentViewUtils.setTextColorFromResource((Context) this.fragmentRef.get(), R.color.btn_text_color_check, textView9);
                    break;
                case 9:
                    this.transparentAdjustView.setCurrentPointIndex(2);
                    FragmentViewUtils.setTextColorFromResource((Context) this.fragmentRef.get(), R.color.btn_text_color_check, textView10);
                    break;
                case 10:
                    this.transparentAdjustView.setCurrentPointIndex(3);
                    FragmentViewUtils.setTextColorFromResource((Context) this.fragmentRef.get(), R.color.btn_text_color_check, textView11);
                    break;
                default:
                    break;
            }
            // Keeps the switch in step with the cached lastAdapterState, checking it only when the
            // value is 1.
            if (autoAncSupported) {
                Reference rootReference = this.rootViewRef;
                if (rootReference != null && rootReference.get() != null) {
                    MiuiHeadsetActivity miuiHeadsetActivity = (MiuiHeadsetActivity) ((HeadsetFragment) this.deviceInfoRef.get()).getActivity();
                    if (miuiHeadsetActivity != null) {
                        ((SwitchButton) ((View) this.rootViewRef.get()).findViewById(R.id.btn_ANC_switch)).setChecked(miuiHeadsetActivity.lastAdapterState == 1);
                    }
                    ((View) this.rootViewRef.get()).findViewById(R.id.btn_3anc_anc).invalidate();
                }
            }
            // Runs for any non-empty code once the root view exists, after all visibility changes
            // are done.
            updateTextGravity();
        }
    }
}
