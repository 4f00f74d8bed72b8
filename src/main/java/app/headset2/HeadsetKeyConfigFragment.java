/*
 * Lets the user pick the action for single, double and triple taps and for long presses on each
 * earbud, keeping the choices as a 14-character digit string that is read from the headset with
 * command 106 and written back with command 105 through a HeadsetBinder. The static applyKeyConfig
 * turns a 24-character key report into that string, or rebuilds it from a hex ANC control list
 * when the report is empty, then sends it to the device and to the activity. On the instance side,
 * getRadioButtonConfig reads the string or falls back to the stored one, and loadRadioConfig
 * splits it into per-gesture indices. initPreferences and onHiddenChanged copy those indices into
 * the drop-down preferences, and updateKeyConfig rebuilds the first six digits from the fields and
 * sends them. The readFailed flag set by getRadioButtonConfig decides whether updateKeyConfig
 * sends anything.
 */
package app.headset2;

import headsetapi.CommandSenderBase;

import app.headset.HeadsetBinder;

import android.bluetooth.BluetoothDevice;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import app.headset3.BaseHeadsetFragment;
import app.headset3.HeadsetFragment;

import bz.zaa.lib.preference.DropDownPreferenceWrap;
import bz.zaa.lib.preference.TextPreferenceWrap;
import bz.zaa.mibudsm8.ui.activities.MiuiHeadsetActivity;

import app.dispatch2.ErrorLogger;

import app.device.DeviceUtils;

/**
 * Fields used here but not declared here come from BaseHeadsetFragment or its ancestors. These
 * include commandSender, device, activity, rootView, connected, readFailed, the double, triple and
 * long-press state, and their preferences.
 */
public class HeadsetKeyConfigFragment extends BaseHeadsetFragment {

   /**
    * Assigned 0 in the static initializer at the end of the class, and used as the starting
    * drop-down index for both single-tap preferences.
    */
   public static final int DEFAULT_VALUE;
   public DropDownPreferenceWrap leftSinglePref;
   public DropDownPreferenceWrap rightSinglePref;
   /**
    * Fallback config string. getRadioButtonConfig writes it to the headset when the headset's own
    * value is unusable, and returns it when there is no sender or device or when the read throws.
    * setKeyConfig and onHiddenChanged replace it.
    */
   public String keyConfig;
   /**
    * Index into the single-tap entry list. It stays at DEFAULT_VALUE until loadRadioConfig fills
    * it from the config string.
    */
   public int leftSingleValue;
   public int rightSingleValue;
   /**
    * A single listener instance is attached to all six drop-downs in initPreferences.
    */
   public final KeyConfigChangeListener changeListener;


   public HeadsetKeyConfigFragment() {
      // The same 14-character literal that applyKeyConfig falls back to when the headset returns
      // an unusable string.
      this.keyConfig = "00441111101110";
      this.leftSingleValue = DEFAULT_VALUE;
      this.rightSingleValue = DEFAULT_VALUE;
      this.changeListener = new KeyConfigChangeListener(this,2);
   }

   /**
    * Converts a key report into the 14-digit config and pushes it to the headset. The headset's
    * current config, read with 106, supplies the digits the report does not set. Nothing is sent
    * when no sender can be found. Any exception inside the conversion is logged instead of
    * propagated.
    */
   public static void applyKeyConfig(String ancControlList, String keyConfig, CommandSenderBase sender, FragmentActivity fragmentActivity, BluetoothDevice device) {
      String configA;
      String configB;
      String configC;
      String configD;
      Log.i("M8HeadsetKeyCfgPorsche", "parseKeyConfig ancControlList: " + ancControlList + " keyConfig: " + keyConfig);
      // With no sender passed in, the service is taken from the activity. A ClassCastException
      // when the activity is not a MiuiHeadsetActivity is logged here, and the method then returns
      // at the next check.
      if (sender == null) {
         try {
            MiuiHeadsetActivity activity = (MiuiHeadsetActivity)fragmentActivity;
            sender = activity.getService();
         } catch (Exception e) {
            ErrorLogger.logError("set fun key config error: ", e,"M8HeadsetKeyCfgPorsche");
         }
      }
      if (sender == null) {
         return;
      }

      HeadsetBinder commandSender = (HeadsetBinder)sender;

      // Command 106 with an empty argument reads the current config, and command 105 writes one.
      // The same pair is used in getRadioButtonConfig and updateKeyConfig.
      String configString = commandSender.handleCommand(106, device,"");
      Log.i("M8HeadsetKeyCfgPorsche",  "parseKeyConfig buttonConfig: " + configString + " , " + (configString == null ? 0 : configString.length()));
      // Only a 14-character reply is used, because later steps take fixed substrings up to index
      // 14. Anything else is replaced by the default string.
      if (TextUtils.isEmpty(configString) || configString.length() != 14) {
         configString =  "00441111101110";
      }

      try {
         // The device reports each key in a 6-character block; it is translated into the 14-digit button config
         String newConfig;
         // A report shorter than 24 characters leaves newConfig empty. A null report also lands
         // here, but only an empty one is rebuilt at the ANC step below.
         if (!TextUtils.isEmpty(keyConfig) && keyConfig.length() >= 24) {
            configA = keyConfig.substring(0,6);
            configB = keyConfig.substring(6,12);
            configC = keyConfig.substring(12,18);
            configD = keyConfig.substring(18,24);
            String prefix;
            StringBuilder builder;
            // Each block adds digits only when its first pair matches its expected tag, so a full
            // 14-character result needs all four tags to match. Example: A "040305" gives "24", B
            // "010203" gives "01", C "020404" gives "22", and D "030006" with the default current
            // config gives "0"+"110"+"1"+"110". Together these make "24012201101110".
            if (configA.startsWith("04")) {

               // Pair at offset 2 maps "02".."05" to 1..4 and "01" to 5. Any other pair becomes 0.
               if (configA.startsWith("02",2)) {
                  prefix = "1";
               } else if (configA.startsWith("03",2)) {
                  prefix = "2";
               } else if (configA.startsWith("04",2)) {
                  prefix = "3";
               } else if (configA.startsWith("05",2)) {
                  prefix = "4";
               } else if (configA.startsWith("01",2)) {
                  prefix = "5";
               } else {
                  prefix = "0";
               }

               newConfig = prefix;
               // The second pair uses the same mapping, except that "08" is listed explicitly and,
               // like an unmatched pair, gives 0.
               if (configA.startsWith("08", 4)) {
                  newConfig = newConfig + "0";
               } else if (configA.startsWith("02", 4)) {
                  builder = new StringBuilder();
                  builder.append(newConfig);
                  builder.append("1");
                  newConfig = builder.toString();
               } else if (configA.startsWith("03", 4)) {
                  builder = new StringBuilder();
                  builder.append(newConfig);
                  builder.append("2");
                  newConfig = builder.toString();
               } else if (configA.startsWith("04", 4)) {
                  builder = new StringBuilder();
                  builder.append(newConfig);
                  builder.append("3");
                  newConfig = builder.toString();
               } else if (configA.startsWith("05", 4)) {
                  builder = new StringBuilder();
                  builder.append(newConfig);
                  builder.append("4");
                  newConfig = builder.toString();
               } else if (configA.startsWith("01", 4)) {
                  builder = new StringBuilder();
                  builder.append(newConfig);
                  builder.append("5");
                  newConfig = builder.toString();
               } else {
                  builder = new StringBuilder();
                  builder.append(newConfig);
                  builder.append("0");
                  newConfig = builder.toString();
               }
            } else {
               // With block A's tag missing, the remaining blocks append to an empty string, so
               // the result comes out shorter than 14 characters.
               newConfig = "";
            }

            // Block B maps "02".."05" to 0..3. Both "01" and any unmatched pair give 4, for each
            // of its two pairs.
            if (configB.startsWith("01")) {
               if (configB.startsWith("02", 2)) {
                  builder = new StringBuilder();
                  builder.append(newConfig);
                  builder.append("0");
                  newConfig = builder.toString();
               } else if (configB.startsWith("03", 2)) {
                  builder = new StringBuilder();
                  builder.append(newConfig);
                  builder.append("1");
                  newConfig = builder.toString();
               } else if (configB.startsWith("04", 2)) {
                  builder = new StringBuilder();
                  builder.append(newConfig);
                  builder.append("2");
                  newConfig = builder.toString();
               } else if (configB.startsWith("05", 2)) {
                  builder = new StringBuilder();
                  builder.append(newConfig);
                  builder.append("3");
                  newConfig = builder.toString();
               } else if (configB.startsWith("01", 2)) {
                  builder = new StringBuilder();
                  builder.append(newConfig);
                  builder.append("4");
                  newConfig = builder.toString();
               } else {
                  builder = new StringBuilder();
                  builder.append(newConfig);
                  builder.append("4");
                  newConfig = builder.toString();
               }

               if (configB.startsWith("02", 4)) {
                  builder = new StringBuilder();
                  builder.append(newConfig);
                  builder.append("0");
                  newConfig = builder.toString();
               } else if (configB.startsWith("03", 4)) {
                  builder = new StringBuilder();
                  builder.append(newConfig);
                  builder.append("1");
                  newConfig = builder.toString();
               } else if (configB.startsWith("04", 4)) {
                  builder = new StringBuilder();
                  builder.append(newConfig);
                  builder.append("2");
                  newConfig = builder.toString();
               } else if (configB.startsWith("05", 4)) {
                  builder = new StringBuilder();
                  builder.append(newConfig);
                  builder.append("3");
                  newConfig = builder.toString();
               } else if (configB.startsWith("01", 4)) {
                  builder = new StringBuilder();
                  builder.append(newConfig);
                  builder.append("4");
                  newConfig = builder.toString();
               } else {
                  builder = new StringBuilder();
                  builder.append(newConfig);
                  builder.append("4");
                  newConfig = builder.toString();
               }
            }

            // Block C uses the same mapping as block B, except that an unmatched pair gives 1
            // rather than 4.
            if (configC.startsWith("02")) {
               if (configC.startsWith("02", 2)) {
                  builder = new StringBuilder();
                  builder.append(newConfig);
                  builder.append("0");
                  newConfig = builder.toString();
               } else if (configC.startsWith("03", 2)) {
                  builder = new StringBuilder();
                  builder.append(newConfig);
                  builder.append("1");
                  newConfig = builder.toString();
               } else if (configC.startsWith("04", 2)) {
                  builder = new StringBuilder();
                  builder.append(newConfig);
                  builder.append("2");
                  newConfig = builder.toString();
               } else if (configC.startsWith("05", 2)) {
                  builder = new StringBuilder();
                  builder.append(newConfig);
                  builder.append("3");
                  newConfig = builder.toString();
               } else if (configC.startsWith("01", 2)) {
                  builder = new StringBuilder();
                  builder.append(newConfig);
                  builder.append("4");
                  newConfig = builder.toString();
               } else {
                  builder = new StringBuilder();
                  builder.append(newConfig);
                  builder.append("1");
                  newConfig = builder.toString();
               }

               if (configC.startsWith("02", 4)) {
                  builder = new StringBuilder();
                  builder.append(newConfig);
                  builder.append("0");
                  newConfig = builder.toString();
               } else if (configC.startsWith("03", 4)) {
                  builder = new StringBuilder();
                  builder.append(newConfig);
                  builder.append("1");
                  newConfig = builder.toString();
               } else if (configC.startsWith("04", 4)) {
                  builder = new StringBuilder();
                  builder.append(newConfig);
                  builder.append("2");
                  newConfig = builder.toString();
               } else if (configC.startsWith("05", 4)) {
                  builder = new StringBuilder();
                  builder.append(newConfig);
                  builder.append("3");
                  newConfig = builder.toString();
               } else if (configC.startsWith("01", 4)) {
                  builder = new StringBuilder();
                  builder.append(newConfig);
                  builder.append("4");
                  newConfig = builder.toString();
               } else {
                  builder = new StringBuilder();
                  builder.append(newConfig);
                  builder.append("1");
                  newConfig = builder.toString();
               }
            }

            // Block D writes only two digits, "00" giving 0 and anything else 1. Each digit is
            // followed by three characters copied unchanged from the current config.
            if (configD.startsWith("03")) {
               if (configD.startsWith("00", 2)) {
                  builder = new StringBuilder();
                  builder.append(newConfig);
                  builder.append("0");
                  newConfig = builder.toString();
               } else if (configD.startsWith("06", 2)) {
                  builder = new StringBuilder();
                  builder.append(newConfig);
                  builder.append("1");
                  newConfig = builder.toString();
               } else {
                  builder = new StringBuilder();
                  builder.append(newConfig);
                  builder.append("1");
                  newConfig = builder.toString();
               }
               // Characters 7–9 and 11–13 of the current config are kept as they are. With the
               // default string both tails are "110".
               String leftTail = configString.substring(7, 10);
               String rightTail = configString.substring(11,14);
               newConfig = newConfig + leftTail;
               if (configD.startsWith("00", 4)) {
                  builder = new StringBuilder();
                  builder.append(newConfig);
                  builder.append("0");
                  newConfig = builder.toString();
               } else if (configD.startsWith("06", 4)) {
                  builder = new StringBuilder();
                  builder.append(newConfig);
                  builder.append("1");
                  newConfig = builder.toString();
               } else {
                  builder = new StringBuilder();
                  builder.append(newConfig);
                  builder.append("1");
                  newConfig = builder.toString();
               }

               newConfig = newConfig + rightTail;
            }
         } else {
            newConfig = "";
         }

         // An empty report means the digits are instead rebuilt from the ANC list. The first seven
         // characters and character 10 come from the current config. The slices of the binary form
         // of ancControlList fill the gaps: index 1–3 goes after character 6, and index 5 onward
         // goes after character 10.
         if ("".equals(keyConfig)) {
            String head = configString.substring(0, 7);
            String separator = configString.substring(10, 11);
            String ancBits = HeadsetFragment.hexToBinaryString(ancControlList);
            newConfig = head + ancBits.substring(1,4) + separator + ancBits.substring(5);
         }

         Log.d("M8HeadsetKeyCfgPorsche", "update device init key config: " + newConfig);
         // The same string is sent to the headset and stored on the activity. The cast throws, and
         // is logged below, when the activity is not a MiuiHeadsetActivity.
         commandSender.handleCommand(105, device,newConfig);
         ((MiuiHeadsetActivity) fragmentActivity).setSupportConfig(newConfig);

      } catch (Exception e) {
         ErrorLogger.logError("set fun key config error: ", e,"M8HeadsetKeyCfgPorsche");
      }

   }

   @Override
   public final int getTitleRes() {
      // Returns a fixed string resource id used as the screen title.
      return 2132148229;
   }

   @Override
   public final String getKeyConfig() {
      return this.keyConfig;
   }

   /**
    * Returns the config to display. A headset reply of exactly 14 characters is used as-is.
    * Otherwise the fallback keyConfig is written to the headset and returned, so the headset and
    * the UI end up with the same string.
    */
   @Override
   public final String getRadioButtonConfig() {
      // Cleared on every call so that readFailed describes only the latest read, which
      // updateKeyConfig checks right after calling this.
      readFailed = false;
      try {
         if (this.commandSender != null && device != null) {

            HeadsetBinder commandSender3 = (HeadsetBinder)this.commandSender;

            String config = commandSender3.handleCommand(106, device,"");
            if (config == null || "".equals(config) || config.length() != 14) {
               commandSender3.handleCommand(105, device,this.keyConfig);
               config = this.keyConfig;
            }
            // The chosen config is passed to the base class's updateRadioConfig before it is
            // returned.
            this.updateRadioConfig(config);
            Log.d("M8HeadsetKeyCfgPorsche", "get radio button is: " + config);
            return config;
         }
         // Without a sender or device, nothing is read or written and the fallback is returned.
         // readFailed stays false, but updateKeyConfig has already returned in that case.
         Log.d("M8HeadsetKeyCfgPorsche", "getRadioButtonConfig(): " + (this.commandSender != null) + ", " + (device != null));
         return this.keyConfig;
      } catch (Exception e) {
         // Marks the read as failed so that updateKeyConfig does not build a new config from the
         // fallback string.
         readFailed = true;
         ErrorLogger.logError("Read key config failed: ", e, "M8HeadsetKeyCfgPorsche");
         return this.keyConfig;
      }
   }

   @Override
   public final void onHiddenChanged(boolean hidden) {
      // Runs only when the fragment becomes visible. The activity's radioConfig is copied into
      // keyConfig first, so that loadRadioConfig uses it as the fallback if the headset read
      // fails.
      if (!hidden) {
         MiuiHeadsetActivity activity = this.activity;
         if (activity != null) {
            this.keyConfig = activity.radioConfig;
            this.loadRadioConfig();
            // The drop-downs may not exist yet if initPreferences has not run, hence the null
            // checks. The long-press preferences below are used without one.
            if (this.leftSinglePref != null) {
               this.leftSinglePref.setValueIndex(this.leftSingleValue);
            }

            if (this.rightSinglePref != null) {
               this.rightSinglePref.setValueIndex(this.rightSingleValue);
            }

            if (this.leftDoublePref != null) {
               this.leftDoublePref.setValueIndex(this.leftDoubleState);
            }

            if (this.leftTriplePref != null) {
               this.leftTriplePref.setValueIndex(this.leftTripleState);
            }

            if (this.rightDoublePref != null) {
               this.rightDoublePref.setValueIndex(this.rightDoubleState);
            }

            if (this.rightTriplePref != null) {
               this.rightTriplePref.setValueIndex(this.rightTripleState);
            }

            // The long-press summary picks one of two string resources depending on whether that
            // side's long-press digit is non-zero.
            this.longPressLeftPref.setSummary(this.leftLongPressEnabled ? 2131951762 : 2131951771);
            this.longPressRightPref.setSummary(this.rightLongPressEnabled ? 2131951762 : 2131951771);
         }
      }

   }

   @Override
   public final void loadRadioConfig() {
      String buttonConfig = this.getRadioButtonConfig();
      Log.d("M8HeadsetKeyCfgPorsche", "radio button is: " + buttonConfig);
      byte[] buttonValues = BaseHeadsetFragment.parseRadioBytes(buttonConfig);
      // Indices 0–5 follow the order that updateKeyConfig writes into the first six characters:
      // left single, right single, left double, right double, left triple, right triple. That is
      // why index 3 goes to the right double tap and index 4 to the left triple tap.
      this.leftSingleValue = buttonValues[0];
      this.rightSingleValue = buttonValues[1];
      this.leftDoubleState = buttonValues[2];
      this.leftTripleState = buttonValues[4];
      this.rightDoubleState = buttonValues[3];
      this.rightTripleState = buttonValues[5];
      // Entries 6 and 10 hold the long-press values for the left and right side. A side counts as
      // enabled when its value is non-zero.
      this.leftLongPressValue = buttonValues[6];
      this.rightLongPressValue = buttonValues[10];
      this.leftLongPressEnabled = (byte) this.leftLongPressValue != 0;
      this.rightLongPressEnabled = (byte) this.rightLongPressValue != 0;
   }

   @Override
   public final void initPreferences() {
      this.leftSinglePref = (DropDownPreferenceWrap) this.findPreferenceByKey("left_single");
      this.rightSinglePref = (DropDownPreferenceWrap) this.findPreferenceByKey("right_single");
      this.leftDoublePref = (DropDownPreferenceWrap) this.findPreferenceByKey("left_double");
      this.rightDoublePref = (DropDownPreferenceWrap) this.findPreferenceByKey("right_double");
      this.leftTriplePref = (DropDownPreferenceWrap) this.findPreferenceByKey("left_triple");
      this.rightTriplePref = (DropDownPreferenceWrap) this.findPreferenceByKey("right_triple");
      // The titles are set before the null checks below, so these calls require all six
      // preferences to be found.
      this.leftSinglePref.setTitle(2131951780);
      this.rightSinglePref.setTitle(2131951781);
      this.leftDoublePref.setTitle(2131951776);
      this.rightDoublePref.setTitle(2131951777);
      this.leftTriplePref.setTitle(2131951787);
      this.rightTriplePref.setTitle(2131951788);
      if (this.leftSinglePref != null) {

         // Both single-tap drop-downs share one pair of entry and value arrays. The double-tap and
         // triple-tap drop-downs all share another pair.
         this.leftSinglePref.applyEntriesFromResource(2130903059);
         this.leftSinglePref.applyEntryValuesFromResource(2130903061);
      }

      if (this.rightSinglePref != null) {
         this.rightSinglePref.applyEntriesFromResource(2130903059);
         this.rightSinglePref.applyEntryValuesFromResource(2130903061);
      }

      if (this.leftDoublePref != null) {
         this.leftDoublePref.applyEntriesFromResource(2130903079);
         this.leftDoublePref.applyEntryValuesFromResource(2130903084);
      }

      if (this.rightDoublePref != null) {
         this.rightDoublePref.applyEntriesFromResource(2130903079);
         this.rightDoublePref.applyEntryValuesFromResource(2130903084);
      }

      if (this.leftTriplePref != null) {
         this.leftTriplePref.applyEntriesFromResource(2130903079);
         this.leftTriplePref.applyEntryValuesFromResource(2130903084);
      }

      if (this.rightTriplePref != null) {
         this.rightTriplePref.applyEntriesFromResource(2130903079);
         this.rightTriplePref.applyEntryValuesFromResource(2130903084);
      }

      // The index is selected before the listener is attached, so setting the initial value does
      // not go through changeListener.
      if (this.leftSinglePref != null) {
         this.leftSinglePref.setValueIndex(this.leftSingleValue);
         this.leftSinglePref.setOnPreferenceChangeListener(changeListener);
      }

      if (this.rightSinglePref != null) {
         this.rightSinglePref.setValueIndex(this.rightSingleValue);
         this.rightSinglePref.setOnPreferenceChangeListener(changeListener);
      }

      if (this.leftDoublePref != null) {
         this.leftDoublePref.setValueIndex(this.leftDoubleState);
         this.leftDoublePref.setOnPreferenceChangeListener(changeListener);
      }

      if (this.rightDoublePref != null) {
         this.rightDoublePref.setValueIndex(this.rightDoubleState);
         this.rightDoublePref.setOnPreferenceChangeListener(changeListener);
      }

      if (this.leftTriplePref != null) {
         this.leftTriplePref.setValueIndex(this.leftTripleState);
         this.leftTriplePref.setOnPreferenceChangeListener(changeListener);
      }

      if (this.rightTriplePref != null) {
         this.rightTriplePref.setValueIndex(this.rightTripleState);
         this.rightTriplePref.setOnPreferenceChangeListener(changeListener);
      }

      // Only the left entry is cast to TextPreferenceWrap. Both receive the same summary choice as
      // in onHiddenChanged.
      this.longPressLeftPref = (TextPreferenceWrap) this.findPreferenceByKey("long_press_left_headset");
      this.longPressRightPref = this.findPreferenceByKey("long_press_right_headset");
      this.longPressLeftPref.setSummary(this.leftLongPressEnabled ? 2131951762 : 2131951771);
      this.longPressRightPref.setSummary(this.rightLongPressEnabled ? 2131951762 : 2131951771);
      // The preferences stay editable whenever connected is set, even if the device check
      // fails.
      this.setPreferencesEnabled(this.connected || DeviceUtils.isSupported(activity, device));


      // setVisibility(0) is View.VISIBLE, and it is skipped when the layout has no view with that
      // id.
      View outerContainer = rootView.findViewById(2131362134);
      if (outerContainer != null) {
         outerContainer.setVisibility(0);
      }
   }

   @Override
   public final void setPreferencesEnabled(boolean enabled) {
      Log.d("M8HeadsetKeyCfgPorsche", "setPreferenceEnable " + enabled);
      if (this.leftSinglePref != null) {
         this.leftSinglePref.setEnabled(enabled);
      }

      if (this.rightSinglePref != null) {
         this.rightSinglePref.setEnabled(enabled);
      }

      if (this.leftDoublePref != null) {
         this.leftDoublePref.setEnabled(enabled);
      }

      if (this.rightDoublePref != null) {
         this.rightDoublePref.setEnabled(enabled);
      }

      if (this.leftTriplePref != null) {
         this.leftTriplePref.setEnabled(enabled);
      }

      if (this.rightTriplePref != null) {
         this.rightTriplePref.setEnabled(enabled);
      }

      if (this.longPressLeftPref != null) {
         this.longPressLeftPref.setEnabled(enabled);
      }

      if (this.longPressRightPref != null) {
         this.longPressRightPref.setEnabled(enabled);
      }
   }

   @Override
   public final void setKeyConfig(String config) {
      // Only stores the string. It takes effect the next time getRadioButtonConfig needs a
      // fallback.
      this.keyConfig = config;
   }

   @Override
   public final void updateKeyConfig() {
      try {
         Log.d("M8HeadsetKeyCfgPorsche", "updateKeyConfig: " + (this.commandSender != null) + ", " + (device != null));
         if (this.commandSender == null || device == null) {
            return;
         }

         String buttonConfig;
         // The fresh read also refreshes the radio config. If the headset value is unusable, the
         // fallback is written first and its tail is reused.
         buttonConfig = this.getRadioButtonConfig();
         if (readFailed) {
            return;
         }
         // Each field is appended in decimal, so it must be a single digit 0–9 for the result to
         // stay 14 characters. Example: values 2,4,0,1,2,2 with buttonConfig "00441111101110" give
         // "240122"+"11101110" = "24012211101110".
         String config = String.valueOf(leftSingleValue) + rightSingleValue + leftDoubleState + rightDoubleState + leftTripleState + rightTripleState + buttonConfig.substring(6);

         HeadsetBinder commandSender3 = (HeadsetBinder)this.commandSender;

         commandSender3.handleCommand(105, device,config);
         // The base class is updated only after command 105 has been issued, and an exception from
         // either call is logged.
         this.updateRadioConfig(config);
      } catch (Exception e) {
         ErrorLogger.logError("Get device load list failed: ", e,"M8HeadsetKeyCfgPorsche");
      }

   }

   static {
      // Static initializer for DEFAULT_VALUE, which is then fixed at 0.
      DEFAULT_VALUE = 0;
   }
}
