/*
 * Drives the noise-control section of a headset settings screen. It turns slider and option
 * choices into four-character status codes such as "0101", sends them to the headset through a
 * HeadsetBinder, and redraws icons, labels and sliders to match. initViews must run once the root
 * view exists; it registers this object on the sliders, whose callbacks go through updateAncLevel,
 * which sends a code and paints updateAncUi at once. Device status comes in through onStatusUpdate
 * and onAncLevelExist, and syncLock guards the pair ancPendingStatus and pendingAnc. While a
 * delayed message 103 marks a busy period, newer reports are queued and only the latest is posted
 * by flushPendingAnc. HeadsetFeatures product checks choose the slider, point mapping and labels
 * throughout.
 */
package headset.anc;

import app.util.FragmentViewUtils;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import app.headset3.HeadsetFragment;

import bz.zaa.mibudsm8.R;
import bz.zaa.mibudsm8.views.MiuiHeadsetAncAdjustView;
import bz.zaa.mibudsm8.views.MiuiHeadsetTransparentAdjustView;

import app.ui2.MessageHandler;

import app.dispatch2.DispatchTask;

import java.lang.ref.WeakReference;

import app.work.CompatUtils;

import app.util2.HeadsetFeatures;

import app.headset.HeadsetBinder;
import app.headset.HeadsetNotifications;

import headsetapi.CommandSenderBase;
import app.listener.AncLevelListener;
import app.listener.TransparentLevelListener;
import app.service.HeadsetService;
import app.toast.ToastUtil;

/**
 * Acts as both slider listener types; initViews registers this object on the two noise sliders and
 * the transparency slider, so every slider change ends in updateAncLevel with a code chosen for
 * the product family.
 */
public class HeadsetAncController implements AncLevelListener, TransparentLevelListener {

    private static final String TAG = "M8MiuiHeadsetAnc";
    public Object target;
    /**
     * Second noise slider, always set to four points; updateAncUi shows it in place of
     * ancAdjustView for group-five products and whenever supportsAnc holds.
     */
    public MiuiHeadsetAncAdjustView ancAdjustViewAlt;
    /**
     * The constructor wraps every collaborator except the device in a WeakReference, so this
     * controller does not keep the activity, views or handlers alive; any get() can return null
     * once the referent is collected.
     */
    public WeakReference<BluetoothHeadset> headsetRef = null;
    public WeakReference<FragmentActivity> fragmentRef = null;
    /**
     * Held strongly; commands are addressed to it, wind-noise events are matched against its
     * address, and the send paths return early when it is null.
     */
    public BluetoothDevice device = null;
    public WeakReference<HeadsetFragment> deviceInfoRef = null;
    public WeakReference<Handler> handlerRef = null;
    public WeakReference<View> rootViewRef = null;
    public WeakReference<CommandSenderBase> deviceManagerRef = null;
    public WeakReference<MessageHandler> messageHandlerRef = null;
    /**
     * 0 means no report is in flight and the next device report may be posted at once; 1 means
     * something was just sent or posted and message 103 is waiting, so onAncLevelExist queues
     * newer codes in pendingAnc instead.
     */
    public int ancPendingStatus = 0;
    public MiuiHeadsetAncAdjustView ancAdjustView = null;
    public MiuiHeadsetTransparentAdjustView transparentAdjustView = null;
    /**
     * Set by onWindNoiseEvent; while true, onAncLevelExist reports "0104" in place of whatever
     * status the device sent.
     */
    public Boolean windNoiseOn = false;
    /**
     * Fourth part of the last status array; "01" together with level 1 and supportsAnc turns the
     * computed code into "0104".
     */
    public String wearFlag = "";
    /**
     * Semicolon-separated list of codes from the second status part, for example "0101;0203";
     * computeStatusCode picks from it the entry whose prefix matches a level.
     */
    public String ancLevelStatus = "";
    /**
     * First status part, a decimal level that onStatusUpdate parses on the first update received
     * while connected.
     */
    public String ancLevelValue = "";
    /**
     * Becomes true on the first status update received while connected; after that onStatusUpdate
     * only stores fields and no longer redraws or re-enables the switches.
     */
    public boolean initialized = false;
    /**
     * Lock shared by the send paths and the report queue so that ancPendingStatus, pendingAnc and
     * the scheduling of message 103 change together.
     */
    public final Object syncLock = new Object();
    /**
     * Newest code held back while ancPendingStatus is 1; empty means nothing is queued.
     * flushPendingAnc posts it and clears it.
     */
    public String pendingAnc = "";
    public String productId;

    /**
     * Only stores its arguments; no view is looked up until initViews. headsetService is accepted
     * but not kept.
     */
    public HeadsetAncController(String productId, FragmentActivity f, View view, Handler handler, CommandSenderBase commandSenderBase, MessageHandler messageHandler,
                                HeadsetService headsetService, BluetoothHeadset headset, BluetoothDevice mBluetoothDevice, HeadsetFragment mHardwareVersionActivity) {
        this.productId = productId;
        fragmentRef = new WeakReference<>(f);
        rootViewRef = new WeakReference<>(view);
        handlerRef = new WeakReference<>(handler);
        deviceManagerRef = new WeakReference<>(commandSenderBase);
        messageHandlerRef = new WeakReference<>(messageHandler);
        device = mBluetoothDevice;
        headsetRef = new WeakReference<>(headset);
        deviceInfoRef = new WeakReference<>(mHardwareVersionActivity);
    }

    @Override
    public void onAncLevelChange(int level) {
        FragmentViewUtils.logDebugWithInt("onAncLevelChange ", level, TAG);
        // A slider point index maps to a code, and the mapping depends on the product family. For
        // four-point products (groups ten, seven, three or "anc" mode support) points 0 to 3 send
        // "0103", "0101", "0100", "0102", and updateAncUi maps those codes back to points 0, 1, 2,
        // 3. Other products send "0101", "0100", "0102" for points 0 to 2.
        switch (level) {
            case 0:
                if (HeadsetFeatures.isGroupTenCode(productId) || HeadsetFeatures.isGroupSevenCode(productId) || HeadsetFeatures.isGroupThreeCode(productId) || HeadsetFeatures.isModeSupported("anc", productId)) {
                    updateAncLevel("0103");
                    return;
                } else {
                    updateAncLevel("0101");
                    return;
                }
            case 1:
                if (HeadsetFeatures.isGroupTenCode(productId) || HeadsetFeatures.isGroupSevenCode(productId) || HeadsetFeatures.isGroupThreeCode(productId) || HeadsetFeatures.isModeSupported("anc", productId)) {
                    updateAncLevel("0101");
                    return;
                } else {
                    updateAncLevel("0100");
                    return;
                }
            case 2:
                if (HeadsetFeatures.isGroupTenCode(productId) || HeadsetFeatures.isGroupSevenCode(productId) || HeadsetFeatures.isGroupThreeCode(productId) || HeadsetFeatures.isModeSupported("anc", productId)) {
                    updateAncLevel("0100");
                    return;
                } else {
                    updateAncLevel("0102");
                    return;
                }
            // Point 3 on a product outside the four-point families sends "0104" only when
            // supportsAnc or group five holds; otherwise the change sends nothing.
            case 3:
                if (HeadsetFeatures.isGroupTenCode(productId) || HeadsetFeatures.isGroupSevenCode(productId) || HeadsetFeatures.isGroupThreeCode(productId) || HeadsetFeatures.isModeSupported("anc", productId)) {
                    updateAncLevel("0102");
                    return;
                }
                if (supportsAnc(productId) || HeadsetFeatures.isGroupFiveCode(productId)) {
                    updateAncLevel("0104");
                }
                return;
            // Indexes outside 0 to 3 send nothing.
            default:
                return;
        }
    }

    @Override
    public void onTransparentLevelChange(int level) {
        FragmentViewUtils.logDebugWithInt("onTransparentLevelChange ", level, TAG);
        // Point 0 sends "0201" and point 1 sends "0200"; updateAncUi later sets the transparency
        // slider back to the same indexes. Any other value sends nothing.
        if (level == 0) {
            updateAncLevel("0201");
        } else if (level == 1) {
            updateAncLevel("0200");
        }
    }

    /**
     * Does not act on the code itself: it wraps the code and this controller in DispatchTask 13
     * and posts it 10 ms later on the handler. If the handler has been collected, the report is
     * dropped without notice.
     */
    public final void reportAncInfo(String info) {
        Log.e(TAG, "deviceReportInfoAnc: " + info);
        if (handlerRef.get() != null) {
            handlerRef.get().postDelayed(new DispatchTask(13, this, info), 10L);
        }
    }

    /**
     * Turns a numeric level into a status code, checking rules in order: the wear-flag case, then
     * the device's status list, then a group-three special case, then plain padding of the level
     * between "0" and "00".
     */
    public final String computeStatusCode(int ancLevel) {
        try {
            // Supported products worn with flag "01" at level 1 always get "0104", before the
            // status list is consulted.
            if (supportsAnc(productId) && !TextUtils.isEmpty(wearFlag) && wearFlag.equals("01") && ancLevel == 1) {
                return "0104";
            }
            if (!TextUtils.isEmpty(ancLevelStatus)) {
                // The pattern "\\;" is a literal semicolon. Example: with ancLevelStatus
                // "0101;0203", level 2 returns "0203", while level 3 finds no "03" prefix and
                // returns "0300".
                for (String status : ancLevelStatus.split("\\;")) {
                    if (status.startsWith("0" + ancLevel)) {
                        return status;
                    }
                }
                return "0" + ancLevel + "00";
            }
            // Reached only while no status list has arrived: group-three products map level 1 to
            // "0102"; every other case pads the level, so level 2 gives "0200".
            if (ancLevel == 1 && productId != null && HeadsetFeatures.isGroupThreeCode(productId)) {
                return "0102";
            }
            return "0" + ancLevel + "00";
        } catch (Exception ex) {
            Log.e(TAG, "error " + ex);
            return "0" + ancLevel + "00";
        }
    }

    /**
     * Ends a busy period. It cancels any waiting message 103, then either posts the queued code
     * and starts a fresh 1500 ms busy period, or, with nothing queued, returns ancPendingStatus to
     * 0 so the next onAncLevelExist posts immediately.
     */
    public final void flushPendingAnc() {
        synchronized (syncLock) {
            messageHandlerRef.get().removeMessages(103);
            if (!TextUtils.isEmpty(pendingAnc)) {
                reportAncInfo(pendingAnc);
                ancPendingStatus = 1;
                messageHandlerRef.get().sendMessageDelayed(messageHandlerRef.get().obtainMessage(103), 1500L);
                // Cleared after posting so the next flush does not post the same code again.
                pendingAnc = "";
            } else {
                ancPendingStatus = 0;
            }
        }
    }

    /**
     * True only for products passing isDefaultCode whose new or local version code, read from the
     * hosting HeadsetFragment, is at least 30259. For example, a local version of 30259 with a new
     * version of 0 returns true. Without that fragment the result is false. The parameter shadows
     * the field, so the caller decides which id is checked.
     */
    public final boolean supportsAnc(String productId) {
        boolean isLegacy = false;
        if (deviceInfoRef != null && deviceInfoRef.get() != null) {
            int newVersion = deviceInfoRef.get().newVersionCode;
            int localVersion = deviceInfoRef.get().localVersionCode;
            if (HeadsetFeatures.isDefaultCode(productId) && (30259 <= newVersion || 30259 <= localVersion)) {
                isLegacy = true;
            }
        }
        return isLegacy;
    }

    /**
     * Must run after the root view is available, since every lookup goes through
     * rootViewRef.get(). Point counts are set before the listeners are registered. The method ends
     * by hiding views tagged for other controllers and wiring the option rows.
     */
    public void initViews() {
        ancAdjustView = rootViewRef.get().findViewById(R.id.anc_adjust_view);
        if (HeadsetFeatures.isGroupTenCode(productId) || HeadsetFeatures.isGroupSevenCode(productId)
                || HeadsetFeatures.isGroupThreeCode(productId) || HeadsetFeatures.isGroupFiveCode(productId)
                || HeadsetFeatures.isModeSupported("anc", productId)) {
            ancAdjustView.setPointCount(4);
        }
        ancAdjustView.setAncLevelChangeListener(this);
        ancAdjustViewAlt = rootViewRef.get().findViewById(R.id.anc_adjust_view_alt);
        ancAdjustViewAlt.setPointCount(4);
        ancAdjustViewAlt.setAncLevelChangeListener(this);
        transparentAdjustView = rootViewRef.get().findViewById(R.id.transparent_adjust_view);
        transparentAdjustView.setTransparentLevelChangeListener(this);
        // Hiding runs before setupAncClick, which then either hides the whole setting_anc section
        // for group-six products or sets it visible.
        hideOtherPagesViews(rootViewRef.get().findViewById(R.id.setting_anc));
        setupAncClick();
    }

    /**
     * The noise section holds the views of every controller. A view tagged with controller class
     * names (headset_anc_section.xml) goes, with what it holds, unless this controller is one of
     * them.
     */
    private void hideOtherPagesViews(View view) {
        // Padding the tag and the class name with spaces makes this a whole-word match: tag
        // "HeadsetAncController OtherController" keeps the view, tag "HeadsetAncControllerX" hides
        // it. Kept views, including untagged ones and those with non-string tags, are searched
        // further, so a kept group can still lose tagged children.
        if (view.getTag() instanceof String && !(" " + view.getTag() + " ").contains(" " + getClass().getSimpleName() + " ")) {
            view.setVisibility(View.GONE);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                hideOtherPagesViews(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    /**
     * Handles a status reported by the device. When idle, it posts the status now and starts a
     * 1500 ms busy period. When busy, it only stores the status as pendingAnc, overwriting any
     * older queued code, so at most one report waits. Wind noise replaces the code with "0104" on
     * both paths.
     */
    public final void onAncLevelExist(String ancStatus) {
        synchronized (this.syncLock) {
            Log.d(TAG, "ancLevelExist mAncPendingStatus: " + this.ancPendingStatus + " mPendingAnc: " + this.pendingAnc + " data[7]=" + ancStatus);
            if (this.ancPendingStatus == 0) {
                this.ancPendingStatus = 1;
                // Removing before sending keeps at most one message 103 waiting.
                this.messageHandlerRef.get().removeMessages(103);
                this.messageHandlerRef.get().sendMessageDelayed(this.messageHandlerRef.get().obtainMessage(103), 1500L);
                reportAncInfo(this.windNoiseOn.booleanValue() ? "0104" : ancStatus);
            } else {
                this.pendingAnc = this.windNoiseOn.booleanValue() ? "0104" : ancStatus;
            }
            Log.d(TAG, "mAncPendingStatus: " + this.ancPendingStatus + " mPendingAnc: " + this.pendingAnc);
        }
    }

    /**
     * Event names carry the device address after the "WIND_NOISE" prefix. Only events for this
     * controller's device, with non-empty data, on default-code products count. Data "01" turns
     * wind mode on and queues "0104" for the next flush; any other data turns it off and leaves
     * pendingAnc as it is.
     */
    public void onWindNoiseEvent(String event, String data) {
        if (event.startsWith("WIND_NOISE")) {
            String address = event.replace("WIND_NOISE", "");
            if (!TextUtils.isEmpty(data) && HeadsetFeatures.isDefaultCode(productId)
                    && !TextUtils.isEmpty(address) && device != null
                    && address.equalsIgnoreCase(device.getAddress())) {
                if ("01".equals(data)) {
                    windNoiseOn = true;
                    pendingAnc = "0104";
                } else {
                    windNoiseOn = false;
                }
            }
        }
    }

    /**
     * Group-six products get no option rows: the section is hidden and no listeners are set. Other
     * products show the section and give the three rows click listeners with indexes 0, 1 and 2 in
     * layout order.
     */
    public void setupAncClick() {
        if (rootViewRef.get() == null) {
            Log.e(TAG, "error mRootView.get = " + rootViewRef.get());
            return;
        }
        Log.d(TAG, "setAncOnClick " + productId);
        if (HeadsetFeatures.isGroupSixCode(productId)) {
            rootViewRef.get().findViewById(R.id.setting_anc).setVisibility(View.GONE);
            return;
        }
        rootViewRef.get().findViewById(R.id.setting_anc).setVisibility(View.VISIBLE);
        View ancOptionOne = rootViewRef.get().findViewById(R.id.anc_option_one);
        View ancOptionTwo = rootViewRef.get().findViewById(R.id.anc_option_two);
        View ancOptionThree = rootViewRef.get().findViewById(R.id.anc_option_three);
        ancOptionOne.setOnClickListener(new AncLevelClickListener(this, 0));
        ancOptionTwo.setOnClickListener(new AncLevelClickListener(this, 1));
        ancOptionThree.setOnClickListener(new AncLevelClickListener(this, 2));
    }

    /**
     * Sends one code chosen on a slider. It reads the headset state with command 102, which may
     * move the transparency slider or block noise codes. Under syncLock it then sends the code,
     * starts a 2000 ms busy period, and paints the UI from the sent code without waiting for the
     * device to confirm. Any exception, including a sender that is not a HeadsetBinder or a
     * collected handler, is caught and only logged.
     */
    public void updateAncLevel(String ancLevel) {
        try {
            String primaryAncStatus = ((HeadsetBinder) deviceManagerRef.get()).handleCommand(102, device, "");
            Log.d(TAG, "updateAncLevel: " + ancLevel + ", true, ancStatus: " + primaryAncStatus);
            // Products outside groups ten, seven, three and five and without "anc" mode support:
            // any state other than "1" moves the transparency slider to the index of a
            // transparency code. Sending continues either way.
            if (!HeadsetFeatures.isGroupTenCode(productId) && !HeadsetFeatures.isGroupSevenCode(productId)
                    && !HeadsetFeatures.isGroupThreeCode(productId) && !HeadsetFeatures.isGroupFiveCode(productId)
                    && !HeadsetFeatures.isModeSupported("anc", productId)) {
                if (!"1".equals(primaryAncStatus)) {
                    if ("0201".equals(ancLevel)) {
                        transparentAdjustView.setCurrentPointIndex(0);
                    } else if ("0200".equals(ancLevel)) {
                        transparentAdjustView.setCurrentPointIndex(1);
                    }
                }
            } else {
                // For the listed families, the transparency slider is moved only when the state is
                // "0".
                if ("0".equals(primaryAncStatus)) {
                    if ("0201".equals(ancLevel)) {
                        transparentAdjustView.setCurrentPointIndex(0);
                    } else if ("0200".equals(ancLevel)) {
                        transparentAdjustView.setCurrentPointIndex(1);
                    }
                }
                // State "2" or "3" with any noise code from "0100" to "0104" shows the conflict
                // tip and returns before sending, so neither the device nor the UI changes.
                if (("2".equals(primaryAncStatus) || "3".equals(primaryAncStatus))
                        && ("0103".equals(ancLevel) || "0102".equals(ancLevel)
                        || "0100".equals(ancLevel) || "0101".equals(ancLevel)
                        || "0104".equals(ancLevel))) {
                    Context ctx = fragmentRef.get();
                    CharSequence toastText = ctx.getResources().getText(R.string.ans_confict_tip);
                    // The previous toast is cancelled so repeated taps do not queue messages. The
                    // new one is kept in ToastUtil.toastRef for the next cancel.
                    if (ToastUtil.toastRef != null && ToastUtil.toastRef.get() != null) {
                        ((Toast) ToastUtil.toastRef.get()).cancel();
                    }
                    // Duration 1 is Toast.LENGTH_LONG.
                    Toast newToast = Toast.makeText(ctx, toastText, 1);
                    newToast.show();
                    ToastUtil.toastRef = new WeakReference<>(newToast);
                    return;
                }
            }
            // Reached for transparency codes in every state and for noise codes that were not
            // blocked above.
            if (deviceManagerRef.get() == null || device == null) {
                return;
            }
            // Sending, rescheduling message 103 and setting ancPendingStatus happen under one
            // lock, so a device report arriving in the next 2000 ms is queued in pendingAnc rather
            // than posted.
            synchronized (syncLock) {
                ((HeadsetBinder) deviceManagerRef.get()).sendAncLevel(device, ancLevel);
                messageHandlerRef.get().removeMessages(103);
                messageHandlerRef.get().sendMessageDelayed(messageHandlerRef.get().obtainMessage(103), 2000L);
                ancPendingStatus = 1;
                updateAncUi(ancLevel);
            }
        } catch (Exception ex) {
            Log.e(TAG, "update Anc failed");
        }
    }

    /**
     * Follows the same send pattern as updateAncLevel, but it passes the mode through
     * sendPowerState and paints the code that computeStatusCode gives for it. For example, mode 1
     * with the status list "0101;0203" paints "0101". Afterwards it sends a noise-reduction
     * broadcast for the same mode.
     */
    public void setAncMode(int mode) {
        try {
            String ancStatus = ((HeadsetBinder) deviceManagerRef.get()).handleCommand(102, device, "");
            Log.w(TAG, "ancMode = " + mode + ", wearStatus= " + ancStatus + " ,updateDeviceMode=true");
            if (!HeadsetFeatures.isGroupTenCode(productId) && !HeadsetFeatures.isGroupSevenCode(productId) && !HeadsetFeatures.isModeSupported("anc", productId)) {
                if (HeadsetFeatures.isGroupThreeCode(productId) || HeadsetFeatures.isGroupFiveCode(productId)) {
                    "0".equals(ancStatus);
                }
                "1".equals(ancStatus);
            } else {
                "0".equals(ancStatus);
                if (!"2".equals(ancStatus)) {
                    "3".equals(ancStatus);
                }
            }
            if (deviceManagerRef.get() == null || device == null) {
                return;
            }
            synchronized (syncLock) {
                ((HeadsetBinder) deviceManagerRef.get()).sendPowerState(mode, device);
                messageHandlerRef.get().removeMessages(103);
                messageHandlerRef.get().sendMessageDelayed(messageHandlerRef.get().obtainMessage(103), 2000L);
                ancPendingStatus = 1;
                updateAncUi(computeStatusCode(mode));
            }
            // The broadcast runs after the lock is released, and only when the send path did not
            // return early.
            Context ctx = fragmentRef.get();
            HeadsetNotifications.sendNoiseReductionBroadcast(mode, device, ctx);
        } catch (Exception ex) {
            Log.e(TAG, "update Anc failed");
        }
    }

    /**
     * Reapplies text gravity to the title and summary rows. anc_title_two is centred for the
     * listed families and for supportsAnc, and start-aligned otherwise; the other texts have a
     * fixed start or end alignment. updateAncUi calls this last, so these values override any
     * gravity set while the labels were chosen.
     */
    public final void updateTextGravity() {
        if (rootViewRef.get() != null) {
            ((TextView) rootViewRef.get().findViewById(R.id.anc_title_one)).setGravity(Gravity.START);
            if (productId != null && (HeadsetFeatures.isGroupTenCode(productId) || HeadsetFeatures.isGroupSevenCode(productId)
                    || HeadsetFeatures.isGroupThreeCode(productId) || HeadsetFeatures.isGroupFiveCode(productId) || supportsAnc(productId))
                    || HeadsetFeatures.isModeSupported("anc", productId)) {
                ((TextView) rootViewRef.get().findViewById(R.id.anc_title_two)).setGravity(Gravity.CENTER);
            } else {
                ((TextView) rootViewRef.get().findViewById(R.id.anc_title_two)).setGravity(Gravity.START);
            }
            ((TextView) rootViewRef.get().findViewById(R.id.anc_title_three)).setGravity(Gravity.END);
            ((TextView) rootViewRef.get().findViewById(R.id.normal_mode_title)).setGravity(Gravity.START);
            ((TextView) rootViewRef.get().findViewById(R.id.normal_mode_summary)).setGravity(Gravity.END);
        }
    }

    public void updateAncUi(String ancStatus) {
        Log.d(TAG, "updateAncUi: " + ancStatus + ", false");
        // Without an active headset connection every option is shown as disabled
        if (headsetRef.get() != null && CompatUtils.getBluetoothConnectionStateAlt(headsetRef.get(), device) != 2) {
            // The "-1" code disables the three rows and hides every adjust layout below. When the
            // headset proxy has been collected, the check is skipped and the given code is drawn
            // as is.
            ancStatus = "-1";
        }
        // An empty code returns before any view is touched.
        if (TextUtils.isEmpty(ancStatus)) {
            return;
        }
        if (rootViewRef.get() == null) {
            Log.e(TAG, "mRootView is null when to update anc");
            return;
        }
        Log.d(TAG, "updateAncUi: " + ancStatus);
        ImageView ancImageThree = rootViewRef.get().findViewById(R.id.anc_image_three);
        ImageView ancImageTwo = rootViewRef.get().findViewById(R.id.anc_image_two);
        ImageView ancImageOne = rootViewRef.get().findViewById(R.id.anc_image_one);
        LinearLayout ancOptionOne = rootViewRef.get().findViewById(R.id.anc_option_one);
        LinearLayout ancOptionTwo = rootViewRef.get().findViewById(R.id.anc_option_two);
        LinearLayout ancOptionThree = rootViewRef.get().findViewById(R.id.anc_option_three);
        // Rows are re-enabled on every non "-1" code, so one connected redraw undoes an earlier
        // disconnected one.
        if (ancStatus.equals("-1")) {
            ancOptionOne.setEnabled(false);
            ancOptionTwo.setEnabled(false);
            ancOptionThree.setEnabled(false);
        } else {
            ancOptionOne.setEnabled(true);
            ancOptionTwo.setEnabled(true);
            ancOptionThree.setEnabled(true);
        }
        TextView ancOptionTextOne = rootViewRef.get().findViewById(R.id.anc_option_text_one);
        TextView ancOptionTextTwo = rootViewRef.get().findViewById(R.id.anc_option_text_two);
        TextView ancOptionTextThree = rootViewRef.get().findViewById(R.id.anc_option_text_three);
        // Variable names do not follow the ids: ancRightThree holds anc_title_four and summaryOne
        // holds anc_title_three.
        TextView ancRightOne = rootViewRef.get().findViewById(R.id.anc_title_one);
        TextView ancRightTwo = rootViewRef.get().findViewById(R.id.anc_title_two);
        TextView ancRightThree = rootViewRef.get().findViewById(R.id.anc_title_four);
        TextView summaryOne = rootViewRef.get().findViewById(R.id.anc_title_three);
        TextView summaryTwo = rootViewRef.get().findViewById(R.id.normal_mode_title);
        TextView summaryThree = rootViewRef.get().findViewById(R.id.normal_mode_summary);
        // Labels depend on the product family. Width 0 with weights 2.0 and 2.4 splits the row by
        // weight, and -2 is WRAP_CONTENT height. Group five and supportsAnc products also swap in
        // the alternate slider and hide the main one; other families keep the layout's own labels.
        if (HeadsetFeatures.isGroupTenCode(productId) || HeadsetFeatures.isGroupThreeCode(productId) || HeadsetFeatures.isModeSupported("anc", productId)) {
            ancRightOne.setVisibility(View.VISIBLE);
            ancRightOne.setLayoutParams(new LinearLayout.LayoutParams(0, -2, 2.0f));
            ancRightTwo.setLayoutParams(new LinearLayout.LayoutParams(0, -2, 2.4f));
            ancRightTwo.setText(R.string.ans_adaptive);
            ancRightTwo.setGravity(Gravity.CENTER);
            ancRightThree.setLayoutParams(new LinearLayout.LayoutParams(0, -2, 2.4f));
            ancRightThree.setText(R.string.ans_can_tip);
            summaryOne.setLayoutParams(new LinearLayout.LayoutParams(0, -2, 2.0f));
            summaryOne.setText(fragmentRef.get().getResources().getString(R.string.ans_headset));
        } else if (HeadsetFeatures.isGroupFiveCode(productId)) {
            ancRightOne.setVisibility(View.VISIBLE);
            ancAdjustViewAlt.setVisibility(View.VISIBLE);
            ancAdjustView.setVisibility(View.GONE);
            ancRightOne.setLayoutParams(new LinearLayout.LayoutParams(0, -2, 2.0f));
            ancRightOne.setText(R.string.ans_adaptive);
            ancRightTwo.setLayoutParams(new LinearLayout.LayoutParams(0, -2, 2.4f));
            ancRightTwo.setText(R.string.ans_can_tip);
            ancRightThree.setLayoutParams(new LinearLayout.LayoutParams(0, -2, 2.4f));
            ancRightThree.setText(fragmentRef.get().getResources().getString(R.string.ans_headset));
            summaryOne.setLayoutParams(new LinearLayout.LayoutParams(0, -2, 2.0f));
            summaryOne.setText(fragmentRef.get().getResources().getString(R.string.ans_headset_total));
        } else if (supportsAnc(productId)) {
            ancRightOne.setVisibility(View.VISIBLE);
            ancAdjustViewAlt.setVisibility(View.VISIBLE);
            ancAdjustView.setVisibility(View.GONE);
            ancRightOne.setLayoutParams(new LinearLayout.LayoutParams(0, -2, 2.0f));
            ancRightOne.setText(fragmentRef.get().getResources().getString(R.string.ans_natural));
            ancRightTwo.setLayoutParams(new LinearLayout.LayoutParams(0, -2, 2.4f));
            ancRightTwo.setText(fragmentRef.get().getResources().getString(R.string.ans_adaptive_alt));
            ancRightTwo.setGravity(Gravity.CENTER);
            ancRightThree.setLayoutParams(new LinearLayout.LayoutParams(0, -2, 2.4f));
            ancRightThree.setText(fragmentRef.get().getResources().getString(R.string.ans_can));
            summaryOne.setLayoutParams(new LinearLayout.LayoutParams(0, -2, 2.0f));
            summaryOne.setText(fragmentRef.get().getResources().getString(R.string.ans_headset_total));
        }
        // Reset pass: option texts become active, titles and summaries inactive. The switch below
        // then colours only the selected ones.
        FragmentViewUtils.setTextColorResolved(fragmentRef.get(), R.color.common_text_active, ancOptionTextOne);
        FragmentViewUtils.setTextColorResolved(fragmentRef.get(), R.color.common_text_active, ancOptionTextThree);
        FragmentViewUtils.setTextColorResolved(fragmentRef.get(), R.color.common_text_active, ancOptionTextTwo);
        FragmentViewUtils.setTextColorResolved(fragmentRef.get(), R.color.common_text_inactive, ancRightOne);
        FragmentViewUtils.setTextColorResolved(fragmentRef.get(), R.color.common_text_inactive, ancRightTwo);
        FragmentViewUtils.setTextColorResolved(fragmentRef.get(), R.color.common_text_inactive, ancRightThree);
        FragmentViewUtils.setTextColorResolved(fragmentRef.get(), R.color.common_text_inactive, summaryOne);
        FragmentViewUtils.setTextColorResolved(fragmentRef.get(), R.color.common_text_inactive, summaryTwo);
        FragmentViewUtils.setTextColorResolved(fragmentRef.get(), R.color.common_text_inactive, summaryThree);
        // Default icons are restored before the switch, so only the selected row shows a pressed
        // or close image.
        FragmentViewUtils.setImageFromResource(fragmentRef.get(), R.drawable.ic_anc_adaptive, null, ancImageThree);
        FragmentViewUtils.setImageFromResource(fragmentRef.get(), R.drawable.ic_anc_can, null, ancImageTwo);
        FragmentViewUtils.setImageFromResource(fragmentRef.get(), R.drawable.ic_anc_natural, null, ancImageOne);
        // All three icons shrink here, and each case below enlarges only the icon of the selected
        // row.
        setViewSize(ancImageThree, false);
        setViewSize(ancImageTwo, false);
        setViewSize(ancImageOne, false);
        // Codes not listed, such as "0300", leave every row reset with nothing highlighted, and
        // the adjust layouts keep their previous visibility.
        switch (ancStatus) {
            case "-1":
                rootViewRef.get().findViewById(R.id.anc_adjust_layout).setVisibility(View.GONE);
                rootViewRef.get().findViewById(R.id.anc_adjust_view_text).setVisibility(View.GONE);
                rootViewRef.get().findViewById(R.id.transparent_adjust_layout).setVisibility(View.GONE);
                rootViewRef.get().findViewById(R.id.transparent_adjust_view_text).setVisibility(View.GONE);
                break;
            // "0000" highlights the third option text, shows the close icon in the first image and
            // hides both sliders.
            case "0000":
                FragmentViewUtils.setTextColorResolved(fragmentRef.get(), R.color.common_text_adjust, ancOptionTextThree);
                FragmentViewUtils.setImageFromResource(fragmentRef.get(), R.drawable.ic_anc_close, null, ancImageOne);
                rootViewRef.get().findViewById(R.id.anc_adjust_layout).setVisibility(View.GONE);
                rootViewRef.get().findViewById(R.id.anc_adjust_view_text).setVisibility(View.GONE);
                rootViewRef.get().findViewById(R.id.transparent_adjust_layout).setVisibility(View.GONE);
                rootViewRef.get().findViewById(R.id.transparent_adjust_view_text).setVisibility(View.GONE);
                setViewSize(ancImageOne, true);
                break;
            // Codes "0100" to "0104" all select the middle row and show the noise slider; they
            // differ in which slider point and label are marked. "0100" is point 2 on four-point
            // products, point 1 on the alternate slider and point 1 otherwise.
            case "0100":
                FragmentViewUtils.setTextColorResolved(fragmentRef.get(), R.color.common_text_adjust, ancOptionTextTwo);
                FragmentViewUtils.setImageFromResource(fragmentRef.get(), R.drawable.ic_anc_can_pressed, null, ancImageTwo);
                rootViewRef.get().findViewById(R.id.anc_adjust_layout).setVisibility(View.VISIBLE);
                rootViewRef.get().findViewById(R.id.anc_adjust_view_text).setVisibility(View.VISIBLE);
                rootViewRef.get().findViewById(R.id.transparent_adjust_layout).setVisibility(View.GONE);
                rootViewRef.get().findViewById(R.id.transparent_adjust_view_text).setVisibility(View.GONE);
                if (HeadsetFeatures.isGroupTenCode(productId) || HeadsetFeatures.isGroupSevenCode(productId) || HeadsetFeatures.isGroupThreeCode(productId) || HeadsetFeatures.isModeSupported("anc", productId)) {
                    ancRightOne.setVisibility(View.VISIBLE);
                    ancAdjustView.setCurrentPointIndex(2);
                    FragmentViewUtils.setTextColorFromResource(fragmentRef.get(), R.color.common_text_adjust, ancRightThree);
                } else if (supportsAnc(productId) || HeadsetFeatures.isGroupFiveCode(productId)) {
                    ancAdjustViewAlt.setCurrentPointIndex(1);
                    FragmentViewUtils.setTextColorFromResource(fragmentRef.get(), R.color.common_text_adjust, ancRightTwo);
                } else {
                    ancAdjustView.setCurrentPointIndex(1);
                    FragmentViewUtils.setTextColorFromResource(fragmentRef.get(), R.color.common_text_adjust, ancRightThree);
                }
                setViewSize(ancImageTwo, true);
                break;
            // "0101" is point 1 on four-point products and point 0 on the alternate slider and on
            // the main slider otherwise.
            case "0101":
                FragmentViewUtils.setTextColorResolved(fragmentRef.get(), R.color.common_text_adjust, ancOptionTextTwo);
                FragmentViewUtils.setImageFromResource(fragmentRef.get(), R.drawable.ic_anc_can_pressed, null, ancImageTwo);
                rootViewRef.get().findViewById(R.id.anc_adjust_layout).setVisibility(View.VISIBLE);
                rootViewRef.get().findViewById(R.id.anc_adjust_view_text).setVisibility(View.VISIBLE);
                rootViewRef.get().findViewById(R.id.transparent_adjust_layout).setVisibility(View.GONE);
                rootViewRef.get().findViewById(R.id.transparent_adjust_view_text).setVisibility(View.GONE);
                if (HeadsetFeatures.isGroupTenCode(productId) || HeadsetFeatures.isGroupSevenCode(productId) || HeadsetFeatures.isGroupThreeCode(productId) || HeadsetFeatures.isModeSupported("anc", productId)) {
                    ancRightOne.setVisibility(View.VISIBLE);
                    ancAdjustView.setCurrentPointIndex(1);
                    FragmentViewUtils.setTextColorFromResource(fragmentRef.get(), R.color.common_text_adjust, ancRightTwo);
                } else if (supportsAnc(productId) || HeadsetFeatures.isGroupFiveCode(productId)) {
                    ancAdjustViewAlt.setCurrentPointIndex(0);
                    FragmentViewUtils.setTextColorFromResource(fragmentRef.get(), R.color.common_text_adjust, ancRightOne);
                } else {
                    ancAdjustView.setCurrentPointIndex(0);
                    FragmentViewUtils.setTextColorFromResource(fragmentRef.get(), R.color.common_text_adjust, ancRightTwo);
                }
                setViewSize(ancImageTwo, true);
                break;
            // "0102" is point 3 on four-point products and point 2 on the alternate slider and
            // otherwise.
            case "0102":
                FragmentViewUtils.setTextColorResolved(fragmentRef.get(), R.color.common_text_adjust, ancOptionTextTwo);
                FragmentViewUtils.setImageFromResource(fragmentRef.get(), R.drawable.ic_anc_can_pressed, null, ancImageTwo);
                rootViewRef.get().findViewById(R.id.anc_adjust_layout).setVisibility(View.VISIBLE);
                rootViewRef.get().findViewById(R.id.anc_adjust_view_text).setVisibility(View.VISIBLE);
                rootViewRef.get().findViewById(R.id.transparent_adjust_layout).setVisibility(View.GONE);
                rootViewRef.get().findViewById(R.id.transparent_adjust_view_text).setVisibility(View.GONE);
                if (HeadsetFeatures.isGroupTenCode(productId) || HeadsetFeatures.isGroupSevenCode(productId) || HeadsetFeatures.isGroupThreeCode(productId) || HeadsetFeatures.isModeSupported("anc", productId)) {
                    ancRightOne.setVisibility(View.VISIBLE);
                    ancAdjustView.setCurrentPointIndex(3);
                    FragmentViewUtils.setTextColorFromResource(fragmentRef.get(), R.color.common_text_adjust, summaryOne);
                } else if (supportsAnc(productId) || HeadsetFeatures.isGroupFiveCode(productId)) {
                    ancAdjustViewAlt.setCurrentPointIndex(2);
                    FragmentViewUtils.setTextColorFromResource(fragmentRef.get(), R.color.common_text_adjust, ancRightThree);
                } else {
                    ancAdjustView.setCurrentPointIndex(2);
                    FragmentViewUtils.setTextColorFromResource(fragmentRef.get(), R.color.common_text_adjust, summaryOne);
                }
                setViewSize(ancImageTwo, true);
                break;
            // "0103" moves the slider, to point 0, only for groups ten, seven and three; other
            // families get the row highlight alone.
            case "0103":
                FragmentViewUtils.setTextColorResolved(fragmentRef.get(), R.color.common_text_adjust, ancOptionTextTwo);
                FragmentViewUtils.setImageFromResource(fragmentRef.get(), R.drawable.ic_anc_can_pressed, null, ancImageTwo);
                rootViewRef.get().findViewById(R.id.anc_adjust_layout).setVisibility(View.VISIBLE);
                rootViewRef.get().findViewById(R.id.anc_adjust_view_text).setVisibility(View.VISIBLE);
                rootViewRef.get().findViewById(R.id.transparent_adjust_layout).setVisibility(View.GONE);
                rootViewRef.get().findViewById(R.id.transparent_adjust_view_text).setVisibility(View.GONE);
                if (HeadsetFeatures.isGroupTenCode(productId) || HeadsetFeatures.isGroupSevenCode(productId) || HeadsetFeatures.isGroupThreeCode(productId)) {
                    ancRightOne.setVisibility(View.VISIBLE);
                    ancAdjustView.setCurrentPointIndex(0);
                    FragmentViewUtils.setTextColorFromResource(fragmentRef.get(), R.color.common_text_adjust, ancRightOne);
                }
                setViewSize(ancImageTwo, true);
                break;
            // "0104" marks point 3 of the alternate slider for supportsAnc and group five; other
            // families get the row highlight alone.
            case "0104":
                FragmentViewUtils.setTextColorResolved(fragmentRef.get(), R.color.common_text_adjust, ancOptionTextTwo);
                FragmentViewUtils.setImageFromResource(fragmentRef.get(), R.drawable.ic_anc_can_pressed, null, ancImageTwo);
                rootViewRef.get().findViewById(R.id.anc_adjust_layout).setVisibility(View.VISIBLE);
                rootViewRef.get().findViewById(R.id.anc_adjust_view_text).setVisibility(View.VISIBLE);
                rootViewRef.get().findViewById(R.id.transparent_adjust_layout).setVisibility(View.GONE);
                rootViewRef.get().findViewById(R.id.transparent_adjust_view_text).setVisibility(View.GONE);
                if (supportsAnc(productId) || HeadsetFeatures.isGroupFiveCode(productId)) {
                    ancAdjustViewAlt.setCurrentPointIndex(3);
                    FragmentViewUtils.setTextColorFromResource(fragmentRef.get(), R.color.common_text_adjust, summaryOne);
                }
                setViewSize(ancImageTwo, true);
                break;
            // Transparency codes select the first row and show the transparency slider instead.
            // "0200" is point 1 and "0201" is point 0, matching onTransparentLevelChange.
            case "0200":
                FragmentViewUtils.setTextColorResolved(fragmentRef.get(), R.color.common_text_adjust, ancOptionTextOne);
                FragmentViewUtils.setImageFromResource(fragmentRef.get(), R.drawable.ic_transparent_natural, null, ancImageThree);
                rootViewRef.get().findViewById(R.id.anc_adjust_layout).setVisibility(View.GONE);
                rootViewRef.get().findViewById(R.id.anc_adjust_view_text).setVisibility(View.GONE);
                rootViewRef.get().findViewById(R.id.transparent_adjust_layout).setVisibility(View.VISIBLE);
                rootViewRef.get().findViewById(R.id.transparent_adjust_view_text).setVisibility(View.VISIBLE);
                transparentAdjustView.setCurrentPointIndex(1);
                FragmentViewUtils.setTextColorResolved(fragmentRef.get(), R.color.common_text_adjust, summaryThree);
                setViewSize(ancImageThree, true);
                break;
            case "0201":
                FragmentViewUtils.setTextColorResolved(fragmentRef.get(), R.color.common_text_adjust, ancOptionTextOne);
                FragmentViewUtils.setImageFromResource(fragmentRef.get(), R.drawable.ic_transparent_natural, null, ancImageThree);
                rootViewRef.get().findViewById(R.id.anc_adjust_layout).setVisibility(View.GONE);
                rootViewRef.get().findViewById(R.id.anc_adjust_view_text).setVisibility(View.GONE);
                rootViewRef.get().findViewById(R.id.transparent_adjust_layout).setVisibility(View.VISIBLE);
                rootViewRef.get().findViewById(R.id.transparent_adjust_view_text).setVisibility(View.VISIBLE);
                FragmentViewUtils.setTextColorFromResource(fragmentRef.get(), R.color.common_text_adjust, summaryTwo);
                transparentAdjustView.setCurrentPointIndex(0);
                setViewSize(ancImageThree, true);
                break;
        }
        updateTextGravity();
    }

    /**
     * Takes a four-part status: level, status list, an unused third part and wear flag.
     */
    public final void onStatusUpdate(String[] statusParts) {
        // Any other length is ignored entirely.
        if (statusParts.length != 4) {
            return;
        }
        // The status list is kept even when the level part turns out empty.
        if (!TextUtils.isEmpty(statusParts[1])) {
            ancLevelStatus = statusParts[1];
        }
        if (TextUtils.isEmpty(statusParts[0])) {
            return;
        }
        ancLevelValue = statusParts[0];
        wearFlag = statusParts[3];
        // Drawn only while connected (state 2). Disconnected updates store fields but leave
        // initialized false, so the first connected update still draws.
        if (headsetRef != null && CompatUtils.getBluetoothConnectionState(headsetRef.get(), device) == 2) {
            if (!initialized && rootViewRef != null && rootViewRef.get() != null) {
                rootViewRef.get().findViewById(R.id.anc_switch_close).setEnabled(true);
                rootViewRef.get().findViewById(R.id.anc_switch_open).setEnabled(true);
            }
            if (!initialized && !TextUtils.isEmpty(ancLevelValue)) {
                // Example: parts {"1", "0101;0203", x, "00"} draw "0101". A non-numeric level
                // makes Integer.parseInt throw out of this method before initialized is set.
                updateAncUi(supportsAnc(productId) && !TextUtils.isEmpty(wearFlag) && wearFlag.equals("01") && ancLevelValue.equals("1") ? "0104" : computeStatusCode(Integer.parseInt(ancLevelValue)));
            }
            initialized = true;
        }
    }

    /**
     * Width -1 is MATCH_PARENT; the height comes from the big or small integer resource, and
     * updateAncUi uses the big one only for the selected icon.
     */
    public final void setViewSize(View view, boolean expand) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.width = -1;
        if (expand) {
            params.height = fragmentRef.get().getResources().getInteger(R.integer.anc_height_big);
        } else {
            params.height = fragmentRef.get().getResources().getInteger(R.integer.anc_height_small);
        }
        view.setLayoutParams(params);
    }
}
