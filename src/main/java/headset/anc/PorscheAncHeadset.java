/*
 * Drives a headset's noise-control screen by turning slider positions into four-character status
 * codes, sending them to the device, and redrawing the icons, labels and sliders from the same
 * codes. onAncLevelChange and onTransparentLevelChange pick a code and pass it to updateAncLevel.
 * updateAncLevel sends it under syncLock, marks a reply as pending and calls updateAncUi right
 * away, without waiting for the device. Auto ANC state arrives through onWindNoiseEvent, is saved
 * in AutoAncStore under "autoanc", and is copied to the host activity's lastAdapterState, which
 * initViews and updateAncUi read. The static fields lastAncMode and screenActive are shared by
 * every instance, and the auto ANC reads only happen once some instance has run setupAncClick.
 */
package headset.anc;

import app.util.FragmentViewUtils;
import app.util.AutoAncStore;

import headsetapi.CommandSenderBase;
import app.headset.HeadsetBinder;
import app.headset.HeadsetNotifications;
import app.headset3.HeadsetFragment;
import app.service.HeadsetService;
import app.ui2.MessageHandler;
import app.util2.HeadsetFeatures;
import app.work.CompatUtils;
import app.dispatch2.ErrorLogger;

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

import bz.zaa.mibudsm8.ui.activities.MiuiHeadsetActivity;
import bz.zaa.mibudsm8.views.MiuiHeadsetAncAdjustView;
import bz.zaa.mibudsm8.views.MiuiHeadsetTransparentAdjustView;
import bz.zaa.viewm8.preference.PreferenceDropdown;

import java.lang.ref.Reference;
import java.util.Arrays;

public final class PorscheAncHeadset extends HeadsetAncController {

   /**
    * Last mode drawn by updateAncUi: 2 for a "02" code, 1 for "01", 0 for "0000". A "-1" status
    * leaves it unchanged. setAncMode compares against it, so asking for the mode already shown
    * sends nothing.
    */
   public static int lastAncMode;

   /**
    * Set by setupAncClick. It is static and shared, and it gates the auto ANC reads and
    * the dropdown refresh.
    */
   public static boolean screenActive;

   public static boolean enabledFlag = true;

   /**
    * Created lazily in initViews, and only once a device is known. While it is null, the read in
    * initViews and the write in onWindNoiseEvent are both skipped.
    */
   public AutoAncStore autoAncSettings;

   /**
    * Found by view id the first time setupAncClick or updateAutoAncDropdown needs it. It stays
    * null if the root view has no such child, and then only a log line is written.
    */
   public PreferenceDropdown autoAncDropdown;

   // Status codes: "01xx" noise cancelling, "02xx" transparency, "0000" off, "-1" disconnected
   @Override
   public final void onAncLevelChange(int level) {
      FragmentViewUtils.logDebugWithInt("onAncLevelChange ", level, "M8MiuiHeadsetForPorsche");
      String command;
      // Slider index maps out of numeric order: 0 → "0101", 1 → "0100", 2 → "0102". updateAncUi
      // maps these codes back to points 0, 1 and 2, so the same slider position survives the round
      // trip. Any other index returns without sending.
      if (level == 0) {
         command = "0101";
      } else if (level == 1) {
         command = "0100";
      } else {
         if (level != 2) {
            return;
         }

         command = "0102";
      }

      this.updateAncLevel(command);
   }

   @Override
   public final void onTransparentLevelChange(int level) {
      FragmentViewUtils.logDebugWithInt("onTransparentLevelChange ", level, "M8MiuiHeadsetForPorsche");
      String command;
      // Transparency maps index n straight to "020n", for example 2 → "0202". Indexes outside 0..2
      // are ignored.
      if (level == 0) {
         command = "0200";
      } else if (level == 1) {
         command = "0201";
      } else {
         if (level != 2) {
            return;
         }

         command = "0202";
      }

      this.updateAncLevel(command);
   }

   @Override
   public final void initViews() {
      // The lookups below dereference rootViewRef and ancAdjustView without null checks, so both
      // must already be set when this runs.
      super.initViews();
      this.transparentAdjustView = (MiuiHeadsetTransparentAdjustView)((View)this.rootViewRef.get()).findViewById(2131362655);
      // Products accepted by this check get three points on both sliders, matching the three codes
      // each level handler can produce.
      if (HeadsetFeatures.isGroupTwelveCode(this.productId)) {
         this.ancAdjustView.setPointCount(3);
         this.transparentAdjustView.setPointCount(3);
      }

      // Built at most once per instance. If the device was null on an earlier call, a later call
      // with a device set still creates it.
      if (this.autoAncSettings == null) {
         BluetoothDevice device = this.device;
         if (device != null) {
            this.autoAncSettings = new AutoAncStore(device);
         }
      }

      // Auto state -1 on the activity means it has not been loaded yet. It is read from the store
      // under "autoanc" only once, and only after setupAncClick has set screenActive.
      if (screenActive) {
         // The host activity is cast to MiuiHeadsetActivity, so it must be of that type. Once
         // lastAdapterState holds anything other than -1, the store is not read again.
         Reference infoRef = this.deviceInfoRef;
         if (infoRef != null && infoRef.get() != null && this.autoAncSettings != null
               && ((MiuiHeadsetActivity)((HeadsetFragment)this.deviceInfoRef.get()).getActivity()).lastAdapterState == -1) {
            ((MiuiHeadsetActivity)((HeadsetFragment)this.deviceInfoRef.get()).getActivity()).lastAdapterState =
                  this.autoAncSettings.getInt(((HeadsetFragment)this.deviceInfoRef.get()).getActivity(), "autoanc");
            // A stored state of 1 colours the ANC slider as enabled while blocking touch input;
            // any other value makes it adjustable again. Example: 1 → setEnableColor(true),
            // setEnabled(false).
            int autoAncState = ((MiuiHeadsetActivity)((HeadsetFragment)this.deviceInfoRef.get()).getActivity()).lastAdapterState;
            MiuiHeadsetAncAdjustView ancView = this.ancAdjustView;
            if (ancView != null) {
               ancView.setEnableColor(autoAncState == 1);
               this.ancAdjustView.setEnabled(autoAncState != 1);
            }
         }
      }

      ((View)this.rootViewRef.get()).findViewById(2131361915).setVisibility(8);
   }

   @Override
   public final void onWindNoiseEvent(String key, String value) {
      // Only keys starting with "AUTOANCSTATE" are handled here. Every key, this one included,
      // still reaches the parent handler at the end.
      if (key.startsWith("AUTOANCSTATE")) {
         try {
            // A null or empty value skips the whole update, so nothing is stored.
            if (!TextUtils.isEmpty(value)) {
               ((View)this.rootViewRef.get()).findViewById(2131361873).setEnabled("1".equals(value));
               Log.d("M8MiuiHeadsetForPorsche", "handler mma anc " + value);
               MiuiHeadsetAncAdjustView ancView = this.ancAdjustView;
               if (ancView != null) {
                  // The comparisons are on exact strings. "01" locks the slider, while "1" enables
                  // the view above but leaves the slider adjustable.
                  ancView.setEnableColor("01".equals(value));
                  this.ancAdjustView.setEnabled(!"01".equals(value));
               }

               ((View)this.rootViewRef.get()).findViewById(2131361873).invalidate();
               ((MiuiHeadsetActivity)((HeadsetFragment)this.deviceInfoRef.get()).getActivity()).lastAdapterState = Integer.parseInt(value);
               // Reached only if parsing succeeded: "01" and "1" both become 1. A non-numeric
               // value throws before this point, so nothing is stored, but the view changes made
               // above remain.
               if (this.autoAncSettings != null) {
                  Reference infoRef = this.deviceInfoRef;
                  if (infoRef != null && infoRef.get() != null) {
                     this.autoAncSettings.putInt(Integer.parseInt(value), "autoanc", ((HeadsetFragment)this.deviceInfoRef.get()).getActivity());
                  }
               }

               Log.d("M8MiuiHeadsetForPorsche", "auto anc update " + value + " " + Integer.parseInt(value));
            }
         } catch (Exception ex) {
            // Any failure, including a cleared view or fragment reference, is logged and
            // swallowed, and the parent handler still runs.
            ErrorLogger.logError("error ", ex, "M8MiuiHeadsetForPorsche");
         }
      }

      super.onWindNoiseEvent(key, value);
   }

   @Override
   public final void setupAncClick() {
      super.setupAncClick();
      // Static and set only here, so after one screen has run setup it stays true for every later
      // instance as well.
      screenActive = true;
      if (this.autoAncDropdown == null) {
         this.autoAncDropdown = (PreferenceDropdown)((View)this.rootViewRef.get()).findViewById(2131361883);
      }

      PreferenceDropdown dropdown = this.autoAncDropdown;
      if (dropdown != null) {
         dropdown.setOnValueChangeListener(new AncChangeListener(this, 1));
      } else {
         Log.d("M8MiuiHeadsetForPorsche", "setAncOnClickListener: Auto ANC preference is null");
      }
   }

   @Override
   public final void updateAncLevel(String command) {
      try {
         Log.d("M8MiuiHeadsetForPorsche", "update: updateAncLevel: " + command + ", true");
         // Label highlighting happens before the send, so it changes even when no device is
         // available. All three labels are reset first, then the one matching "0200", "0201" or
         // "0202" is recoloured. Any other code leaves all three reset.
         if (HeadsetFeatures.isGroupTwelveCode(this.productId)) {
            TextView lowText = (TextView)((View)this.rootViewRef.get()).findViewById(2131362447);
            TextView midText = (TextView)((View)this.rootViewRef.get()).findViewById(2131362448);
            TextView highText = (TextView)((View)this.rootViewRef.get()).findViewById(2131362449);
            lowText.setTextColor(((Context)this.fragmentRef.get()).getResources().getColor(2131099677));
            midText.setTextColor(((Context)this.fragmentRef.get()).getResources().getColor(2131099677));
            highText.setTextColor(((Context)this.fragmentRef.get()).getResources().getColor(2131099677));
            if ("0200".equals(command)) {
               this.transparentAdjustView.setCurrentPointIndex(0);
               lowText.setTextColor(((Context)this.fragmentRef.get()).getResources().getColor(2131099676));
            } else if ("0201".equals(command)) {
               this.transparentAdjustView.setCurrentPointIndex(1);
               midText.setTextColor(((Context)this.fragmentRef.get()).getResources().getColor(2131099676));
            } else if ("0202".equals(command)) {
               this.transparentAdjustView.setCurrentPointIndex(2);
               highText.setTextColor(((Context)this.fragmentRef.get()).getResources().getColor(2131099676));
            }
         }

         // Without a device manager or device the command is not sent and updateAncUi is skipped.
         // The screen keeps only the label colours set above.
         if (this.deviceManagerRef.get() == null || this.device == null) {
            return;
         }

         // The shared lock keeps the send, the timer reset and the pending flag together, so they
         // cannot interleave with setAncMode's identical sequence.
         synchronized (syncLock) {
            CommandSenderBase sender = (CommandSenderBase)this.deviceManagerRef.get();
            BluetoothDevice device = this.device;
            ((HeadsetBinder)sender).sendAncLevel(device, command);
            // Schedule the pending-status timeout
            ((Handler)this.messageHandlerRef.get()).removeMessages(103);
            ((Handler)this.messageHandlerRef.get()).sendMessageDelayed(((Handler)this.messageHandlerRef.get()).obtainMessage(103), 2000L);
            // Set after the delayed message 103 is queued, so a reply that never comes is followed
            // by that message 2000 ms later.
            this.ancPendingStatus = 1;
            // The UI is drawn from the code that was sent, before any reply from the headset.
            this.updateAncUi(command);
         }
      } catch (Exception ex) {
         // Failures, such as a reference that has already been cleared, are printed and then
         // ignored.
         ex.printStackTrace();
      }
   }

   @Override
   public final void setAncMode(int ancMode) {
      try {
         CommandSenderBase sender = (CommandSenderBase)this.deviceManagerRef.get();
         BluetoothDevice device = this.device;
         // Building this log line calls handleCommand(102, device, "") on every invocation,
         // including those that return early below.
         Log.w("M8MiuiHeadsetForPorsche",
               "ancMode = " + ancMode + ", wearStatus= " + ((HeadsetBinder)sender).handleCommand(102, device, "") + " ,updateDeviceMode=true");
         // Repeat requests stop here. For example, after a "02xx" status lastAncMode is 2, so
         // setAncMode(2) neither sends nor broadcasts.
         if (ancMode == lastAncMode || this.deviceManagerRef.get() == null || this.device == null) {
            return;
         }

         synchronized (syncLock) {
            CommandSenderBase commandSender = (CommandSenderBase)this.deviceManagerRef.get();
            BluetoothDevice targetDevice = this.device;
            ((HeadsetBinder)commandSender).sendPowerState(ancMode, targetDevice);
            ((Handler)this.messageHandlerRef.get()).removeMessages(103);
            ((Handler)this.messageHandlerRef.get()).sendMessageDelayed(((Handler)this.messageHandlerRef.get()).obtainMessage(103), 2000L);
            this.ancPendingStatus = 1;
            // The mode is turned into a status code by the parent's computeStatusCode, so it goes
            // through the same drawing path as a slider change.
            this.updateAncUi(this.computeStatusCode(ancMode));
         }

         Context context = (Context)this.fragmentRef.get();
         // The broadcast happens outside the lock and only when the send above did not throw.
         HeadsetNotifications.sendNoiseReductionBroadcast(ancMode, this.device, context);
      } catch (Exception ex) {
         Log.e("M8MiuiHeadsetForPorsche", "update Anc failed");
      }
   }

   @Override
   public final void updateAncUi(String status) {
      String ancStatus = status;
      Log.d("M8MiuiHeadsetForPorsche", "updateAncUi: " + status + ", false");
      // A connection state other than 2, the Bluetooth "connected" value, forces "-1". If the
      // headset reference is empty, the given status is used unchanged.
      if (this.headsetRef.get() != null && CompatUtils.getBluetoothConnectionStateAlt(this.headsetRef.get(), this.device) != 2) {
         ancStatus = "-1";
      }

      // An empty status draws nothing.
      if (!TextUtils.isEmpty(ancStatus)) {
         if (this.rootViewRef.get() == null) {
            Log.e("M8MiuiHeadsetForPorsche", "mRootView is null when to update anc");
            return;
         }

         Log.d("M8MiuiHeadsetForPorsche", "updateAncUi: " + ancStatus);
         ImageView transparentIcon = (ImageView)((View)this.rootViewRef.get()).findViewById(2131362183);
         ImageView ancIcon = (ImageView)((View)this.rootViewRef.get()).findViewById(2131362182);
         ImageView offIcon = (ImageView)((View)this.rootViewRef.get()).findViewById(2131362181);
         View transparentLayout = (LinearLayout)((View)this.rootViewRef.get()).findViewById(2131362254);
         View ancLayout = (LinearLayout)((View)this.rootViewRef.get()).findViewById(2131362234);
         View offLayout = (LinearLayout)((View)this.rootViewRef.get()).findViewById(2131362233);
         // "-1" disables all three mode selectors; any other non-empty status enables them.
         if (ancStatus.equals("-1")) {
            transparentLayout.setEnabled(false);
            ancLayout.setEnabled(false);
            offLayout.setEnabled(false);
         } else {
            transparentLayout.setEnabled(true);
            ancLayout.setEnabled(true);
            offLayout.setEnabled(true);
         }

         TextView transparentText = (TextView)((View)this.rootViewRef.get()).findViewById(2131362657);
         TextView ancText = (TextView)((View)this.rootViewRef.get()).findViewById(2131361880);
         TextView offText = (TextView)((View)this.rootViewRef.get()).findViewById(2131361979);
         TextView ancLevelText1 = (TextView)((View)this.rootViewRef.get()).findViewById(2131361870);
         TextView ancLevelText2 = (TextView)((View)this.rootViewRef.get()).findViewById(2131361878);
         TextView ancLevelText3 = (TextView)((View)this.rootViewRef.get()).findViewById(2131361879);
         TextView ancLevelText4 = (TextView)((View)this.rootViewRef.get()).findViewById(2131361876);
         TextView extraText1 = (TextView)((View)this.rootViewRef.get()).findViewById(2131362062);
         TextView extraText2 = (TextView)((View)this.rootViewRef.get()).findViewById(2131362656);
         TextView transparentLevelText1 = (TextView)((View)this.rootViewRef.get()).findViewById(2131362447);
         TextView transparentLevelText2 = (TextView)((View)this.rootViewRef.get()).findViewById(2131362448);
         TextView transparentLevelText3 = (TextView)((View)this.rootViewRef.get()).findViewById(2131362449);
         LinearLayout.LayoutParams narrowParams = new LinearLayout.LayoutParams(0, -2, 2.0F);
         LinearLayout.LayoutParams wideParams = new LinearLayout.LayoutParams(0, -2, 2.4F);
         // In a noise-cancelling state the level labels are laid out again. The second label is
         // hidden, so with zero widths the visible row splits by weight 2.0 : 2.4 : 2.0, about
         // 31%, 38% and 31% of the space.
         if (ancStatus.startsWith("01")) {
            ancLevelText1.setVisibility(0);
            ancLevelText1.setLayoutParams(new LinearLayout.LayoutParams(0, -2, 2.0F));
            ancLevelText1.setText(2131951681);
            ancLevelText2.setLayoutParams(new LinearLayout.LayoutParams(0, -2, 2.4F));
            ancLevelText2.setText("");
            ancLevelText2.setGravity(17);
            ancLevelText2.setVisibility(8);
            transparentLevelText2.setGravity(17);
            ancLevelText3.setLayoutParams(wideParams);
            ancLevelText3.setText(2131951676);
            ancLevelText4.setLayoutParams(narrowParams);
            ancLevelText4.setText(2131951678);
         }

         // Every label and icon is first reset to its unselected look. The branches below then
         // highlight exactly one mode, so a previous selection never lingers.
         FragmentViewUtils.setTextColorResolved((Context)this.fragmentRef.get(), 2131099766, transparentText);
         FragmentViewUtils.setTextColorResolved((Context)this.fragmentRef.get(), 2131099766, offText);
         FragmentViewUtils.setTextColorResolved((Context)this.fragmentRef.get(), 2131099766, ancText);
         FragmentViewUtils.setTextColorResolved((Context)this.fragmentRef.get(), 2131099677, ancLevelText1);
         FragmentViewUtils.setTextColorResolved((Context)this.fragmentRef.get(), 2131099677, ancLevelText2);
         FragmentViewUtils.setTextColorResolved((Context)this.fragmentRef.get(), 2131099677, ancLevelText3);
         FragmentViewUtils.setTextColorResolved((Context)this.fragmentRef.get(), 2131099677, ancLevelText4);
         FragmentViewUtils.setTextColorResolved((Context)this.fragmentRef.get(), 2131099677, extraText1);
         FragmentViewUtils.setTextColorResolved((Context)this.fragmentRef.get(), 2131099677, extraText2);
         FragmentViewUtils.setTextColorResolved((Context)this.fragmentRef.get(), 2131099677, transparentLevelText1);
         FragmentViewUtils.setTextColorResolved((Context)this.fragmentRef.get(), 2131099677, transparentLevelText2);
         FragmentViewUtils.setTextColorResolved((Context)this.fragmentRef.get(), 2131099677, transparentLevelText3);
         FragmentViewUtils.setImageFromResource((Context)this.fragmentRef.get(), 2131231806, null, transparentIcon);
         FragmentViewUtils.setImageFromResource((Context)this.fragmentRef.get(), 2131231792, null, ancIcon);
         FragmentViewUtils.setImageFromResource((Context)this.fragmentRef.get(), 2131230908, null, offIcon);
         // All three icons are sized as unselected here, and the chosen branch resizes its own
         // icon with true.
         this.setViewSize(transparentIcon, false);
         this.setViewSize(ancIcon, false);
         this.setViewSize(offIcon, false);
         // Prefixes are checked in the order "02", "01", "0000". "-1" matches none of them, so no
         // mode is highlighted and lastAncMode keeps its old value.
         if (ancStatus.startsWith("02")) {
            lastAncMode = 2;
            ((View)this.rootViewRef.get()).findViewById(2131361915).setVisibility(8);
            FragmentViewUtils.setTextColorFromResource((Context)this.fragmentRef.get(), 2131099676, transparentText);
            FragmentViewUtils.setImageFromResource((Context)this.fragmentRef.get(), 2131231807, null, transparentIcon);
            ((View)this.rootViewRef.get()).findViewById(2131361871).setVisibility(8);
            ((View)this.rootViewRef.get()).findViewById(2131361872).setVisibility(8);
            ((View)this.rootViewRef.get()).findViewById(2131362652).setVisibility(0);
            ((View)this.rootViewRef.get()).findViewById(2131362446).setVisibility(0);
            this.setViewSize(transparentIcon, true);
         } else if (ancStatus.startsWith("01")) {
            lastAncMode = 1;
            FragmentViewUtils.setTextColorFromResource((Context)this.fragmentRef.get(), 2131099676, ancText);
            FragmentViewUtils.setImageFromResource((Context)this.fragmentRef.get(), 2131231793, null, ancIcon);
            ((View)this.rootViewRef.get()).findViewById(2131361871).setVisibility(0);
            ((View)this.rootViewRef.get()).findViewById(2131361872).setVisibility(0);
            ((View)this.rootViewRef.get()).findViewById(2131362652).setVisibility(8);
            ((View)this.rootViewRef.get()).findViewById(2131362653).setVisibility(8);
            ((View)this.rootViewRef.get()).findViewById(2131362446).setVisibility(8);
            String[] featureCodes = HeadsetFeatures.featureCodesPrimary;
            // The view toggled here is shown only after setupAncClick has run. Otherwise it is
            // hidden and the ANC slider is re-enabled, whatever the auto state is.
            if (screenActive) {
               ((View)this.rootViewRef.get()).findViewById(2131361915).setVisibility(0);
            } else {
               ((View)this.rootViewRef.get()).findViewById(2131361915).setVisibility(8);
               this.ancAdjustView.setEnabled(true);
            }

            this.setViewSize(ancIcon, true);
         } else if (ancStatus.startsWith("0000")) {
            lastAncMode = 0;
            ((View)this.rootViewRef.get()).findViewById(2131361915).setVisibility(8);
            ((View)this.rootViewRef.get()).findViewById(2131361871).setVisibility(8);
            ((View)this.rootViewRef.get()).findViewById(2131361872).setVisibility(8);
            ((View)this.rootViewRef.get()).findViewById(2131362652).setVisibility(8);
            ((View)this.rootViewRef.get()).findViewById(2131362653).setVisibility(8);
            ((View)this.rootViewRef.get()).findViewById(2131362446).setVisibility(8);
            FragmentViewUtils.setTextColorFromResource((Context)this.fragmentRef.get(), 2131099676, offText);
            FragmentViewUtils.setImageFromResource((Context)this.fragmentRef.get(), 2131230909, null, offIcon);
            this.setViewSize(offIcon, true);
         }

         // The exact code picks the slider point. For "0100" the highlighted label is
         // ancLevelText3, because the second label was hidden above. An unknown code such as
         // "0103" keeps the mode highlight but moves no slider.
         switch (ancStatus) {
         // Disconnected hides the same five views that the off branch hides.
         case "-1":
            ((View)this.rootViewRef.get()).findViewById(2131361871).setVisibility(8);
            ((View)this.rootViewRef.get()).findViewById(2131361872).setVisibility(8);
            ((View)this.rootViewRef.get()).findViewById(2131362652).setVisibility(8);
            ((View)this.rootViewRef.get()).findViewById(2131362653).setVisibility(8);
            ((View)this.rootViewRef.get()).findViewById(2131362446).setVisibility(8);
            break;
         case "0100":
            this.ancAdjustView.setCurrentPointIndex(1);
            FragmentViewUtils.setTextColorFromResource((Context)this.fragmentRef.get(), 2131099676, ancLevelText3);
            break;
         case "0101":
            this.ancAdjustView.setCurrentPointIndex(0);
            FragmentViewUtils.setTextColorFromResource((Context)this.fragmentRef.get(), 2131099676, ancLevelText1);
            break;
         case "0102":
            this.ancAdjustView.setCurrentPointIndex(2);
            FragmentViewUtils.setTextColorFromResource((Context)this.fragmentRef.get(), 2131099676, ancLevelText4);
            break;
         case "0200":
            FragmentViewUtils.setTextColorFromResource((Context)this.fragmentRef.get(), 2131099676, transparentLevelText1);
            this.transparentAdjustView.setCurrentPointIndex(0);
            break;
         case "0201":
            this.transparentAdjustView.setCurrentPointIndex(1);
            FragmentViewUtils.setTextColorFromResource((Context)this.fragmentRef.get(), 2131099676, transparentLevelText2);
            break;
         case "0202":
            this.transparentAdjustView.setCurrentPointIndex(2);
            FragmentViewUtils.setTextColorFromResource((Context)this.fragmentRef.get(), 2131099676, transparentLevelText3);
            break;
         default:
            break;
         }

         // The dropdown index comes from the activity's auto state: 1 → index 0, and anything
         // else, including the unloaded -1, → index 1.
         if (screenActive) {
            Reference rootView = this.rootViewRef;
            if (rootView != null && rootView.get() != null) {
               this.updateAutoAncDropdown(((MiuiHeadsetActivity)((HeadsetFragment)this.deviceInfoRef.get()).getActivity()).lastAdapterState == 1 ? 0 : 1);
               ((View)this.rootViewRef.get()).findViewById(2131361873).invalidate();
            }
         }

         this.updateTextGravity();
      }
   }

   public final void updateAutoAncDropdown(int index) {
      // The same lazy lookup as in setupAncClick, so whichever method runs first finds the view.
      if (this.autoAncDropdown == null) {
         this.autoAncDropdown = (PreferenceDropdown)((View)this.rootViewRef.get()).findViewById(2131361883);
      }

      if (this.autoAncDropdown != null) {
         // items[index] needs the string array to have more than index entries. The only caller
         // passes 0 or 1, so at least two entries are required.
         String[] items = ((Context)this.fragmentRef.get()).getResources().getStringArray(2130903040);
         this.autoAncDropdown.setListItems(Arrays.asList(items));
         this.autoAncDropdown.setSelectedIndex(index);
         this.autoAncDropdown.setRemindText(items[index]);
      } else {
         Log.d("M8MiuiHeadsetForPorsche", "Auto ANC preference is null");
      }
   }

   /**
    * All dependencies go to the parent. No state of its own is set, so the static fields keep any
    * values left by earlier instances.
    */
   public PorscheAncHeadset(String name, FragmentActivity host, View view, Handler handler, CommandSenderBase commandSender,
         MessageHandler messageHandler, HeadsetService service, BluetoothHeadset headset,
         BluetoothDevice device, HeadsetFragment fragment) {
      super(name, host, view, handler, commandSender, messageHandler, service, headset, device, fragment);
   }
}
