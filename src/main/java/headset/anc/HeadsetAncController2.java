/*
 * Drives the noise-cancelling and transparency controls of one headset screen. It turns slider
 * positions into four-character level codes, sends them to the headset through the HeadsetBinder
 * behind deviceManagerRef, and then redraws the screen with the code that was sent. Each send
 * happens under syncLock. It cancels any queued message 103, queues a new one two seconds later,
 * and sets ancPendingStatus to 1. updateAncUi is the single place that restyles the controls.
 * initViews must run first, because updateAncLevel and updateAncUi use transparentAdjustView and
 * ancAdjustView.
 */
package headset.anc;

import app.util.AutoAncStore;
import app.util.FragmentViewUtils;
import app.util2.HeadsetFeatures;
import app.work.CompatUtils;
import headsetapi.CommandSenderBase;
import app.headset.HeadsetBinder;
import app.headset3.HeadsetFragment;
import androidx.core.content.res.ResourcesCompat;
import app.service.HeadsetService;
import app.ui2.MessageHandler;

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

import bz.zaa.mibudsm8.R;
import bz.zaa.mibudsm8.views.MiuiHeadsetTransparentAdjustView;

/**
 * Specialises the base controller for one headset family. It swaps the first two noise-cancelling
 * levels on the wire and uses three-point sliders for group-eight product ids.
 */
public final class HeadsetAncController2 extends HeadsetAncController {
  private static final String TAG = "M8MiHeadsetAncLeto";
  /**
   * Integer wear state last read in setAncMode. It is written before the connection check, so it
   * is updated even when nothing is then sent.
   */
  public int wearStatus;
  /**
   * Created once in initViews, and only when a device is known. It stays null if initViews runs
   * while device is null.
   */
  public AutoAncStore deviceHelper;

  /**
   * Hands every collaborator to the base class unchanged. This subclass adds no state of its own
   * at construction time.
   */
  public HeadsetAncController2(
      String productId,
      FragmentActivity f2,
      View view,
      Handler handler,
      CommandSenderBase commandSenderBase,
      MessageHandler messageHandler,
      HeadsetService headsetService,
      BluetoothHeadset bluetoothHeadset,
      BluetoothDevice bluetoothDevice,
      HeadsetFragment headsetFragment) {
    super(productId, f2, view, handler, commandSenderBase, messageHandler, headsetService, bluetoothHeadset, bluetoothDevice, headsetFragment);
  }

  /**
   * Runs the base setup first so rootViewRef and ancAdjustView exist before the transparency
   * slider is looked up and resized.
   */
  @Override
  public final void initViews() {
    super.initViews();
    this.transparentAdjustView = (MiuiHeadsetTransparentAdjustView) ((View) this.rootViewRef.get()).findViewById(R.id.slide_bar_tsp);
    // Both sliders get exactly three points, matching the three codes per mode that
    // onAncLevelChange and onTransparentLevelChange produce.
    if (HeadsetFeatures.isGroupEightCode(this.productId)) {
      this.ancAdjustView.setPointCount(3);
      this.transparentAdjustView.setPointCount(3);
    }
    // The null check keeps a repeated initViews call from replacing an existing store.
    if (this.deviceHelper == null && this.device != null) {
      this.deviceHelper = new AutoAncStore ( device);
    }
  }

  /**
   * Maps noise-cancelling slider position 0, 1 or 2 to code "0100", "0101" or "0102". Any other
   * position is logged and ignored.
   */
  @Override
  public final void onAncLevelChange(int i) {
    FragmentViewUtils.logDebugWithInt("onAncLevelChange ", i, TAG);

    if (i == 0) {
      updateAncLevel("0100");
    } else if (i == 1) {
      updateAncLevel("0101");
    } else if (i == 2) {
      updateAncLevel("0102");
    }
  }

  /**
   * Maps transparency slider position 0, 1 or 2 to code "0200", "0201" or "0202". Other positions
   * send nothing.
   */
  @Override
  public final void onTransparentLevelChange(int i) {
    FragmentViewUtils.logDebugWithInt("onTransparentLevelChange ", i, TAG);

    if (i == 0) {
      updateAncLevel("0200");
    } else if (i == 1) {
      updateAncLevel("0201");
    } else if (i == 2) {
      updateAncLevel("0202");
    }
  }

  /**
   * Worked example: slider point 0 gives "0100". The headset is sent "0101", and
   * updateAncUi("0101") puts ancAdjustView back on point 0. So the swap here and the case order in
   * updateAncUi cancel out, and both must change together. Any exception is printed, not rethrown.
   */
  @Override
  public final void updateAncLevel(String str) {
    try {
      StringBuilder sb = new StringBuilder();
      sb.append("update: updateAncLevel: ");
      sb.append(str);
      sb.append(", ");
      sb.append(true);
      String ancSetting = sb.toString();
      Log.d(TAG, ancSetting);

      // For group-eight products, the three transparency labels are first reset to the subtitle
      // colour and then only the matching one is raised to the title colour. This runs before the
      // device check, so the screen reacts even when nothing can be sent.
      if (HeadsetFeatures.isGroupEightCode(this.productId)) {
        TextView textView = ((View) this.rootViewRef.get()).findViewById(R.id.txt_anc_adg_zero);
        TextView textView2 = ((View) this.rootViewRef.get()).findViewById(R.id.txt_anc_adg_one);
        TextView textView3 = ((View) this.rootViewRef.get()).findViewById(R.id.txt_anc_adg_two);
        textView.setTextColor(ResourcesCompat.getColor(((Context)this.fragmentRef

      .get()).getResources(), R.color.text_subtitle, null));

        textView2.setTextColor(ResourcesCompat.getColor(((Context) this.fragmentRef.get()).getResources(), (int) R.color.text_subtitle, null));

        textView3.setTextColor(ResourcesCompat.getColor(((Context) this.fragmentRef.get()).getResources(), (int) R.color.text_subtitle, null));

        if ("0200".equals(str)) {
          this.transparentAdjustView.setCurrentPointIndex(0);
          textView.setTextColor(ResourcesCompat.getColor(((Context) this.fragmentRef.get()).getResources(), R.color.text_title, null));
        } else if ("0201".equals(str)) {
          this.transparentAdjustView.setCurrentPointIndex(1);
          textView2.setTextColor(ResourcesCompat.getColor(((Context) this.fragmentRef.get()).getResources(), (int) R.color.text_title, null));

        } else if ("0202".equals(str)) {
          this.transparentAdjustView.setCurrentPointIndex(2);
          textView3.setTextColor(ResourcesCompat.getColor(((Context) this.fragmentRef.get()).getResources(), (int) R.color.text_title, null));
        }
      }
      // Without a binder or a device, the method returns before sending, queuing message 103 or
      // calling updateAncUi.
      if (this.deviceManagerRef.get() == null || this.device == null) {
        return;
      }

      String str2;
      // The send, the re-queue of message 103, the pending flag and the UI update run as one block
      // under syncLock. Other code that takes the same lock sees them together.
      synchronized (this.syncLock ) {
        // Levels "0100" and "0101" are sent to the device swapped
        if ("0100".equals(str)) {
          ((HeadsetBinder) this.deviceManagerRef.get()).sendAncLevel(this.device, "0101");
          ((Handler) this.messageHandlerRef.get()).removeMessages(103);

          ((Handler) this.messageHandlerRef.get()).sendMessageDelayed(((Handler) this.messageHandlerRef.get()).obtainMessage(103), 2000);

          // Marks a command as awaiting the outcome handled by message 103. Every branch sets it
          // the same way.
          this.ancPendingStatus = 1;
          str2 = "0101";
        } else if ("0101".equals(str)) {
          ((HeadsetBinder) this.deviceManagerRef.get()).sendAncLevel(this.device, "0100");
          ((Handler) this.messageHandlerRef.get()).removeMessages(103);

          ((Handler) this.messageHandlerRef.get()).sendMessageDelayed(((Handler) this.messageHandlerRef.get()).obtainMessage(103), 2000);

          this.ancPendingStatus = 1;
          str2 = "0100";
        } else {
          ((HeadsetBinder) this.deviceManagerRef.get()).sendAncLevel(this.device, str);
          ((Handler) this.messageHandlerRef.get()).removeMessages(103);

          ((Handler) this.messageHandlerRef.get()).sendMessageDelayed(((Handler) this.messageHandlerRef.get()).obtainMessage(103), 2000);

          this.ancPendingStatus = 1;
          str2 = str;
        }
        // Passes the code actually sent (str2), not the caller's code. That way the screen
        // reflects what the headset was told.
        updateAncUi(str2);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Reads the wear state through command 102, then sends power state i. The screen is redrawn with
   * computeStatusCode(i) rather than with anything read back from the headset.
   */
  @Override
  public final void setAncMode(int i) {
    try {
      String wearState = ((HeadsetBinder) this.deviceManagerRef.get()).handleCommand(102, this.device, "");
      // A wear state that is not numeric throws here. Nothing is sent, and "update Anc failed" is
      // logged with the exception.
      this.wearStatus = Integer.parseInt(wearState);
      StringBuilder sb = new StringBuilder();
      sb.append("ancMode = ");
      sb.append(i);
      sb.append(", wearStatus= ");
      sb.append(wearState);
      sb.append(" ,updateDeviceMode=");
      sb.append(true);
      String ancSetting = sb.toString();
      Log.w(TAG, ancSetting);

      // If the binder or device is gone, the method returns after logging. No power state is sent
      // and the UI is left as it was.
      if (this.deviceManagerRef.get() == null || this.device == null) {
        return;
      }
      synchronized (this.syncLock) {
        ((HeadsetBinder) this.deviceManagerRef.get()).sendPowerState(i, this.device);
        ((Handler) this.messageHandlerRef.get()).removeMessages(103);

        ((Handler) this.messageHandlerRef.get()).sendMessageDelayed(((Handler) this.messageHandlerRef.get()).obtainMessage(103), 2000);

        // Same pending bookkeeping as updateAncLevel. The removeMessages call just before it keeps
        // at most one message 103 queued.
        this.ancPendingStatus = 1;
        updateAncUi(computeStatusCode(i));
      }
    } catch (Exception e) {
      Log.e(TAG, "update Anc failed", e);
    }
  }

  /**
   * Restyles all ANC controls for one code. "-1" means disabled, a "01" prefix means
   * noise-cancelling, "02" means transparency and "0000" means off. It first resets every control
   * to the unselected look, then highlights by prefix, then marks the exact level. Errors are
   * logged as "error anc" and never thrown.
   */
  @Override
  public final void updateAncUi(String str) {
    try {
      if (this.headsetRef == null)
        Log.d(TAG, "current hfp is null");

      // Show everything as disabled while the headset is not connected
      if (this.headsetRef.get() == null ||  CompatUtils.getBluetoothConnectionStateAlt(headsetRef.get(), this.device)  == 2) {

      }
      else {
        // Any state other than 2 overrides the caller's code with "-1". The rows are then disabled
        // and every transparency panel is hidden below.
        str = "-1";
      }

      // An empty or null code returns before any view is touched.
      if (TextUtils.isEmpty(str)) {
        return;
      }

      // Returns when the root view has already been released, so the lookups below cannot work on
      // a missing view.
      if (this.rootViewRef.get() == null) {
        Log.e(TAG, "rootViewRef is null when to update anc");
        return;
      }

      StringBuilder sb = new StringBuilder();
      sb.append("updateAncUi: ");
      sb.append(str);
      String tag = TAG;
      Log.d(tag, sb.toString());

      ImageView ancIconHigh = ((View) this.rootViewRef.get()).findViewById(R.id.img_anc_high);
      ImageView ancIconMid = ((View) this.rootViewRef.get()).findViewById(R.id.img_anc_middle);
      ImageView ancIconOff = ((View) this.rootViewRef.get()).findViewById(R.id.img_anc_off);
      LinearLayout optionRowOne = ((View) this.rootViewRef.get()).findViewById(R.id.anc_option_one);
      LinearLayout optionRowTwo = ((View) this.rootViewRef.get()).findViewById(R.id.anc_option_two);
      LinearLayout optionRowThree = ((View) this.rootViewRef.get()).findViewById(R.id.anc_option_three);
      // The three option rows are enabled only for a real code. "-1" is the sole value that
      // disables them.
      if (str.equals("-1")) {
        optionRowOne.setEnabled(false);
        optionRowTwo.setEnabled(false);
        optionRowThree.setEnabled(false);
      } else {
        optionRowOne.setEnabled(true);
        optionRowTwo.setEnabled(true);
        optionRowThree.setEnabled(true);
      }

      TextView ancTextHigh = ((View) this.rootViewRef.get()).findViewById(R.id.txt_anc_high);
      TextView ancTextMid = ((View) this.rootViewRef.get()).findViewById(R.id.txt_anc_middle);
      TextView ancTextOff = ((View) this.rootViewRef.get()).findViewById(R.id.txt_anc_off);

      TextView ancLevelText1 = ((View) this.rootViewRef.get()).findViewById(R.id.txt_anc_level_one);
      TextView ancLevelBlank1 = ((View) this.rootViewRef.get()).findViewById(R.id.txt_anc_level_two);
      TextView ancLevelBlank2 = ((View) this.rootViewRef.get()).findViewById(R.id.txt_anc_level_blank_two);
      TextView ancLevelText3 = ((View) this.rootViewRef.get()).findViewById(R.id.txt_anc_level_three);

      TextView modeLabel = ((View) this.rootViewRef.get()).findViewById(R.id.txt_anc);
      TextView modeLabelAlt = ((View) this.rootViewRef.get()).findViewById(R.id.txt_transparent);
      TextView transText1 = ((View) this.rootViewRef.get()).findViewById(R.id.txt_anc_adg_zero);
      TextView transText2 = ((View) this.rootViewRef.get()).findViewById(R.id.txt_anc_adg_one);
      TextView transText3 = ((View) this.rootViewRef.get()).findViewById(R.id.txt_anc_adg_two);

      // Width 0 with height -2 (wrap content) makes the width follow the weight. Outer level
      // labels get weight 2.0 and the two blank spacers get 2.4.
      LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, -2, 2.0f);
      LinearLayout.LayoutParams widerParams = new LinearLayout.LayoutParams(0, -2, 2.4f);

      // In noise-cancelling mode, only the first and third level labels carry text. The two middle
      // labels are blanked and centred (gravity 17), so the three slider points line up under
      // them.
      if (str.startsWith("01")) {
        ((View) this.rootViewRef.get()).findViewById(R.id.txt_anc_level_one).setVisibility(0);
        ancLevelText1.setLayoutParams(params);
        ancLevelText1.setText(R.string.ancLevelOne);
        ancLevelBlank1.setLayoutParams(widerParams);
        ancLevelBlank1.setText("");
        ancLevelBlank1.setGravity(17);
        transText2.setGravity(17);
        ancLevelBlank2.setLayoutParams(widerParams);
        ancLevelBlank2.setText("");
        ancLevelText3.setLayoutParams(params);
        ancLevelText3.setText(R.string.ancLevelThree);
      }

      // Reset pass: every label, icon and icon size goes to its unselected state. Then only the
      // mode chosen below is highlighted, so a previous selection never lingers.
      ancTextHigh.setTextColor(ResourcesCompat.getColor(((Context) this.fragmentRef.get()).getResources(), (int) R.color.transparent_text, null));
      ancTextOff.setTextColor(ResourcesCompat.getColor(((Context) this.fragmentRef.get()).getResources(), (int) R.color.transparent_text, null));
      ancTextMid.setTextColor(ResourcesCompat.getColor(((Context) this.fragmentRef.get()).getResources(), (int) R.color.transparent_text, null));
      ancLevelText1.setTextColor(ResourcesCompat.getColor(((Context) this.fragmentRef.get()).getResources(), (int) R.color.text_subtitle, null));
      ancLevelBlank1.setTextColor(ResourcesCompat.getColor(((Context) this.fragmentRef.get()).getResources(), (int) R.color.text_subtitle, null));
      ancLevelBlank2.setTextColor(ResourcesCompat.getColor(((Context) this.fragmentRef.get()).getResources(), (int) R.color.text_subtitle, null));
      ancLevelText3.setTextColor(ResourcesCompat.getColor(((Context) this.fragmentRef.get()).getResources(), (int) R.color.text_subtitle, null));
      modeLabel.setTextColor(ResourcesCompat.getColor(((Context) this.fragmentRef.get()).getResources(), (int) R.color.text_subtitle, null));

      modeLabelAlt.setTextColor(ResourcesCompat.getColor(((Context) this.fragmentRef.get()).getResources(), (int) R.color.text_subtitle, null));

      transText1.setTextColor(ResourcesCompat.getColor(((Context) this.fragmentRef.get()).getResources(), (int) 2131099677, null));
      transText2.setTextColor(ResourcesCompat.getColor(((Context) this.fragmentRef.get()).getResources(), (int) 2131099677, null));
      transText3.setTextColor(ResourcesCompat.getColor(((Context) this.fragmentRef.get()).getResources(), (int) 2131099677, null));
      ancIconHigh.setImageDrawable(ResourcesCompat.getDrawable(((Context) this.fragmentRef.get()).getResources(), (int) R.drawable.ic_off_high, null));

      ancIconMid.setImageDrawable(ResourcesCompat.getDrawable(((Context) this.fragmentRef.get()).getResources(), (int) R.drawable.ic_off_middle, null));

      ancIconOff.setImageDrawable(ResourcesCompat.getDrawable(((Context) this.fragmentRef.get()).getResources(), (int) R.drawable.ic_off_off, null));

      setViewSize(ancIconHigh, false);
      setViewSize(ancIconMid, false);
      setViewSize(ancIconOff, false);

      // Transparency mode highlights the first mode button and shows the second transparency panel
      // and layout_anc_adg (visibility 0), while hiding the first panel (visibility 8).
      if (str.startsWith("02")) {
        ancTextHigh.setTextColor(ResourcesCompat.getColor(((Context) this.fragmentRef.get()).getResources(), (int) 2131099676, null));
        ancIconHigh.setImageDrawable(ResourcesCompat.getDrawable(((Context) this.fragmentRef.get()).getResources(), (int) 2131231807, null));
        ((View) this.rootViewRef.get()).findViewById(R.id.title_transparent).setVisibility(8);
        ((View) this.rootViewRef.get()).findViewById(R.id.adjust_transparent_filed).setVisibility(8);
        ((View) this.rootViewRef.get()).findViewById(R.id.adjust_transparent_filed2).setVisibility(0);
        ((View) this.rootViewRef.get()).findViewById(R.id.layout_anc_adg).setVisibility(0);
        setViewSize(ancIconHigh, true);
      } else if (str.startsWith("01") ) {
        ancTextMid.setTextColor(ResourcesCompat.getColor(((Context) this.fragmentRef.get()).getResources(), (int) R.color.text_title, null));
        ancIconMid.setImageDrawable(ResourcesCompat.getDrawable(((Context) this.fragmentRef.get()).getResources(), (int) R.drawable.ic_on_middle,null));

        ((View) this.rootViewRef.get()).findViewById(R.id.title_transparent).setVisibility(0);
        ((View) this.rootViewRef.get()).findViewById(R.id.adjust_transparent_filed).setVisibility(0);
        ((View) this.rootViewRef.get()).findViewById(R.id.adjust_transparent_filed2).setVisibility(8);
        ((View) this.rootViewRef.get()).findViewById(R.id.slide_bar_tsp2).setVisibility(8);
        ((View) this.rootViewRef.get()).findViewById(R.id.layout_anc_adg).setVisibility(8);
        setViewSize(ancIconMid, true);
      } else if (str.startsWith("0000")) {
        ancTextOff.setTextColor(ResourcesCompat.getColor(((Context) this.fragmentRef.get()).getResources(), (int) R.color.text_title, null));
        ancIconOff.setImageDrawable(ResourcesCompat.getDrawable(((Context) this.fragmentRef.get()).getResources(), (int) R.drawable.ic_on_off, null));

        ((View) this.rootViewRef.get()).findViewById(R.id.title_transparent).setVisibility(8);
        ((View) this.rootViewRef.get()).findViewById(R.id.adjust_transparent_filed).setVisibility(8);
        ((View) this.rootViewRef.get()).findViewById(R.id.adjust_transparent_filed2).setVisibility(8);
        ((View) this.rootViewRef.get()).findViewById(R.id.slide_bar_tsp2).setVisibility(8);
        ((View) this.rootViewRef.get()).findViewById(R.id.layout_anc_adg).setVisibility(8);
        setViewSize(ancIconOff, true);
      }
      // Exact-code pass after the prefix pass. It places the slider point and colours the matching
      // level label. Unknown codes fall to default and keep only the prefix styling.
      switch (str) {
        // "-1" matches none of the prefixes above, so all three mode buttons stay in their reset
        // look. Here the transparency views are hidden too.
        case "-1":
          ((View) this.rootViewRef.get()).findViewById(R.id.title_transparent).setVisibility(8);
          ((View) this.rootViewRef.get()).findViewById(R.id.adjust_transparent_filed).setVisibility(8);
          ((View) this.rootViewRef.get()).findViewById(R.id.adjust_transparent_filed2).setVisibility(8);
          ((View) this.rootViewRef.get()).findViewById(R.id.slide_bar_tsp2).setVisibility(8);
          ((View) this.rootViewRef.get()).findViewById(R.id.layout_anc_adg).setVisibility(8);

          break;
        // "0100" is shown on point 1 and, unlike "0101" and "0102", highlights no label, because
        // the middle labels are blank spacers in this layout.
        case "0100":
          this.ancAdjustView.setCurrentPointIndex(1);
          break;
        case "0101":
          this.ancAdjustView.setCurrentPointIndex(0);
          ancLevelText1.setTextColor(ResourcesCompat.getColor(((Context) this.fragmentRef.get()).getResources(), (int) 2131099676, null));

          break;
        case "0102":
          this.ancAdjustView.setCurrentPointIndex(2);
          ancLevelText3.setTextColor(ResourcesCompat.getColor(((Context) this.fragmentRef.get()).getResources(), (int) 2131099676, null));

          break;
        case "0200":
          transText1.setTextColor(ResourcesCompat.getColor(((Context) this.fragmentRef.get()).getResources(), (int) R.color.text_title, null));
          this.transparentAdjustView.setCurrentPointIndex(0);

          break;
        case "0201":
          this.transparentAdjustView.setCurrentPointIndex(1);
          transText2.setTextColor(ResourcesCompat.getColor(((Context) this.fragmentRef.get()).getResources(), (int) 2131099676, null));
          break;
        case "0202":
          this.transparentAdjustView.setCurrentPointIndex(2);
          transText3.setTextColor(ResourcesCompat.getColor(((Context) this.fragmentRef.get()).getResources(), (int) 2131099676, null));
          break;
        default:
          break;
      }
      // Runs after every label's text and colour is final, so gravity is adjusted against the
      // finished state.
      updateTextGravity();
    } catch (Exception e) {
      StringBuilder sb = new StringBuilder();
      sb.append("error anc");
      sb.append(e);
      Log.d(TAG, sb.toString());
    }
  }
}
