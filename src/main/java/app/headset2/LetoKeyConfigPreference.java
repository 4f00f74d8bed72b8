/*
 * Settings screen for the tap actions of a headset's left and right sides. Six drop-downs cover
 * single, double and triple taps on each side, and two text entries show whether long press is on.
 * All of this state comes from a 14-character config string: getRadioButtonConfig2 reads it from
 * the device, parseConfig splits it into tap indices and long-press flags, and updateKeyConfig
 * rebuilds it from the indices and sends it back. readFailed carries a failed read over to the
 * write that follows it.
 */
package app.headset2;

import app.device.DeviceUtils;
import app.dispatch2.ErrorLogger;
import app.headset.HeadsetBinder;
import app.headset3.BaseHeadsetFragment;

import android.util.Log;
import android.view.View;

import bz.zaa.lib.preference.DropDownPreferenceWrap;
import bz.zaa.lib.preference.TextPreferenceWrap;
import bz.zaa.mibudsm8.R;

public class LetoKeyConfigPreference extends BaseHeadsetFragment {
    public static final int DEFAULT_VALUE;

    static {
        DEFAULT_VALUE = 0;
    }

    /**
     * Fallback config. Its 14 characters pass the length check in getRadioButtonConfig2, and it is
     * written to the device when the device returns nothing usable.
     */
    public String keyConfig = "00441111101110";
    public DropDownPreferenceWrap leftSinglePref;
    public DropDownPreferenceWrap rightSinglePref;
    /**
     * Selected drop-down index for each single tap. parseConfig fills it from the config, and
     * updateKeyConfig writes it back as text.
     */
    public int leftSingleValue = DEFAULT_VALUE;
    public int rightSingleValue = DEFAULT_VALUE;

    /**
     * Shared by all six drop-downs, so their changes go through one handler.
     */
    public final KeyConfigChangeListener changeListener = new KeyConfigChangeListener(this, 1);

    @Override
    public final int getTitleRes() {
        Log.e("M8HeadsetKeyCfgLeto","return key config for leto");
        // XML resource id
        return 2132148228;
    }

    @Override
    public final String getKeyConfig() {
        return keyConfig;
    }

    @Override
    public final void setupPreferences() {
        // The setTitle calls that follow require all six keys to exist in the screen's layout.
        leftSinglePref = (DropDownPreferenceWrap) findPreference("left_single");
        rightSinglePref = (DropDownPreferenceWrap) findPreference("right_single");
        leftDoublePref = (DropDownPreferenceWrap) findPreference("left_double");
        rightDoublePref = (DropDownPreferenceWrap) findPreference("right_double");
        leftTriplePref = (DropDownPreferenceWrap) findPreference("left_triple");
        rightTriplePref = (DropDownPreferenceWrap) findPreference("right_triple");

        this.leftSinglePref.setTitle(R.string.left_single_title);
        this.rightSinglePref.setTitle(R.string.right_single_title);
        this.leftDoublePref.setTitle(R.string.left_double_title);
        this.rightDoublePref.setTitle(R.string.right_double_title);
        this.leftTriplePref.setTitle(R.string.left_triple_title);
        this.rightTriplePref.setTitle(R.string.right_triple_title);
        // Single taps get a choice list for each side, while double and triple taps on both sides
        // share the common list.
        if (leftSinglePref != null) {
            leftSinglePref.applyEntriesFromResource(R.array.key_buttons_leto_left);
            leftSinglePref.applyEntryValuesFromResource(R.array.key_buttons_leto_left_values);
        }

        if (rightSinglePref != null) {
            rightSinglePref.applyEntriesFromResource(R.array.key_buttons_leto_right);
            rightSinglePref.applyEntryValuesFromResource(R.array.key_buttons_leto_right_values);
        }

        if (leftDoublePref != null) {
            leftDoublePref.applyEntriesFromResource(R.array.key_common);
            leftDoublePref.applyEntryValuesFromResource(R.array.key_common_values);
        }

        if (rightDoublePref != null) {
            rightDoublePref.applyEntriesFromResource(R.array.key_common);
            rightDoublePref.applyEntryValuesFromResource(R.array.key_common_values);
        }

        if (leftTriplePref != null) {
            leftTriplePref.applyEntriesFromResource(R.array.key_common);
            leftTriplePref.applyEntryValuesFromResource(R.array.key_common_values);
        }

        if (rightTriplePref != null) {
            rightTriplePref.applyEntriesFromResource(R.array.key_common);
            rightTriplePref.applyEntryValuesFromResource(R.array.key_common_values);
        }

        // The first selection uses the indices from the last parseConfig, or DEFAULT_VALUE 0 for
        // single taps before any parse. The listener is attached only after the index is set.
        if (leftSinglePref != null) {
            leftSinglePref.setValueIndex(leftSingleValue);
            leftSinglePref.setOnPreferenceChangeListener(changeListener);
        }

        if (rightSinglePref != null) {
            rightSinglePref.setValueIndex(rightSingleValue);
            rightSinglePref.setOnPreferenceChangeListener(changeListener);
        }

        if (leftDoublePref != null) {
            leftDoublePref.setValueIndex(leftDoubleState);
            leftDoublePref.setOnPreferenceChangeListener(changeListener);
        }

        if (rightDoublePref != null) {
            rightDoublePref.setValueIndex(rightDoubleState);
            rightDoublePref.setOnPreferenceChangeListener(changeListener);
        }

        if (leftTriplePref != null) {
            leftTriplePref.setValueIndex(leftTripleState);
            leftTriplePref.setOnPreferenceChangeListener(changeListener);
        }

        if (rightTriplePref != null) {
            rightTriplePref.setValueIndex(rightTripleState);
            rightTriplePref.setOnPreferenceChangeListener(changeListener);
        }
        this.longPressLeftPref = (TextPreferenceWrap) findPreference("long_press_left_headset");
        this.longPressRightPref = findPreference("long_press_right_headset");
        // The summaries only say whether long press is on for each side; the stored long-press
        // code itself is not shown.
        this.longPressLeftPref.setSummary(this.leftLongPressEnabled ?
                R.string.long_press_entry_connect : R.string.long_press_entry_close);
        this.longPressRightPref.setSummary(this.rightLongPressEnabled ?
                R.string.long_press_entry_connect : R.string.long_press_entry_close);


        // The controls stay usable while disconnected as long as DeviceUtils reports the device as
        // supported.
        setPreferenceEnable(connected
                || DeviceUtils.isSupported(activity, device));

        // The long-press section is shown only if the root view contains it.
        View pref = rootView.findViewById(R.id.long_press);
        if (null != pref) {
            pref.setVisibility(View.VISIBLE);
        }
    }


    /**
     * 从设备读取按键配置，读取结果无效时写入当前配置
     */
    @Override
    public final String getRadioButtonConfig2() {
        // Cleared first, so a flag left by an earlier failed read cannot block updateKeyConfig
        // after a successful one.
        readFailed = false;
        try {
            if (commandSender != null
                    && device != null) {
                // The reply to command 106 is taken as the current config. A null, empty or
                // non-14-character reply is replaced: keyConfig is pushed with command 105 and
                // used instead.
                String curKeyConfig = ((HeadsetBinder) commandSender).handleCommand(106, device, "");
                if (curKeyConfig == null || "".equals(curKeyConfig) || curKeyConfig.length() != 14) {
                    ((HeadsetBinder) commandSender).handleCommand(105, device, keyConfig);
                    curKeyConfig = keyConfig;
                }
                // The returned string is also saved locally through saveKeyConfig, including the
                // fallback.
                saveKeyConfig(curKeyConfig);
                Log.d("M8HeadsetKeyCfgLeto", "get radio button is: " + curKeyConfig);
                return curKeyConfig;
            } else {
                // Without a sender or a device nothing is read or saved, readFailed stays false,
                // and keyConfig is returned unchanged.
                Log.d("M8HeadsetKeyCfgLeto", "getRadioButtonConfig(): " + (commandSender != null) + ", " + (device != null));
                return keyConfig;
            }
        } catch (Exception e) {
            // Any failure is logged and falls back to keyConfig.
            readFailed = true;
            ErrorLogger.logError("Read key config failed: ", e, "M8HeadsetKeyCfgLeto");
            return keyConfig;
        }
    }

    @Override
    public final void applyActivityConfig(boolean forceApplySaved) {
        // When not forced, keyConfig takes the activity's radioConfig, but parseConfig below still
        // asks the device first. That value decides the result only when the device is absent, the
        // read fails or the reply is unusable, and in the last case it is also written to the
        // device. The drop-downs and long-press summaries are then refreshed from the parsed
        // values.
        if (!forceApplySaved && activity != null) {
            // 应用配置
            keyConfig = activity.radioConfig;
            parseConfig();
            // 更新单击按钮
            if (leftSinglePref != null) {
                leftSinglePref.setValueIndex(leftSingleValue);
            }
            if (rightSinglePref != null) {
                rightSinglePref.setValueIndex(rightSingleValue);
            }
            // 更新双击按钮
            if (leftDoublePref != null) {
                leftDoublePref.setValueIndex(leftDoubleState);
            }
            if (rightDoublePref != null) {
                rightDoublePref.setValueIndex(rightDoubleState);
            }
            // 更新三击按钮
            if (leftTriplePref != null) {
                leftTriplePref.setValueIndex(leftTripleState);
            }
            if (rightTriplePref != null) {
                rightTriplePref.setValueIndex(rightTripleState);
            }
            // 更新长按按钮
            longPressLeftPref.setSummary(leftLongPressEnabled ? R.string.long_press_entry_connect : R.string.long_press_entry_close);
            longPressRightPref.setSummary(rightLongPressEnabled ? R.string.long_press_entry_connect : R.string.long_press_entry_close);
        }
    }

    @Override
    public final void parseConfig() {
        // Goes through getRadioButtonConfig2, so parsing may read from the device, write to it and
        // save the result.
        String config = getRadioButtonConfig2();
        Log.d("M8HeadsetKeyCfgLeto", "radio button is: " + config);
        byte[] data = BaseHeadsetFragment.parseRadioConfig(config);
        // Positions 0 to 5 hold the six tap selections in the order left/right single, double,
        // then triple. This relies on parseRadioConfig returning at least 11 entries.
        leftSingleValue = data[0];
        rightSingleValue = data[1];
        leftDoubleState = data[2];
        rightDoubleState = data[3];
        leftTripleState = data[4];
        rightTripleState = data[5];
        // 长按码
        byte leftLongCode = data[6];
        // The long-press codes are at positions 6 and 10. Any nonzero code counts as enabled, and
        // the raw code is kept alongside the flag.
        byte rightLongCode = data[10];
        // 长按开关
        boolean leftEnabled = leftLongCode != (byte)0;
        boolean rightEnabled = rightLongCode != (byte)0;
        leftLongPressEnabled = leftEnabled;
        rightLongPressEnabled = rightEnabled;
        this.leftLongPressValue = leftLongCode;
        this.rightLongPressValue = rightLongCode;
    }

    @Override
    public final void setKeyConfig(String config) {
        keyConfig = config;
    }

    /**
     * 将新的按键配置发送给设备
     */
    @Override
    public final void updateKeyConfig() {
        try {
            Log.d("M8HeadsetKeyCfgLeto", "updateKeyConfig: " + (commandSender != null) + ", " + (device != null));
            if (commandSender != null && device != null) {
                // The config is read again so the part after the six tap characters comes from the
                // device. If that read failed, nothing is sent and the string is not built on the
                // fallback.
                String curConfig = this.getRadioButtonConfig2();
                if (readFailed) {
                    return;
                }
                // Each index becomes its decimal text, so single-digit values keep the
                // six-character head: 0,0,4,4,1,1 gives "004411", and with the default tail
                // "11101110" the result is "00441111101110". A value of 10 or more adds a
                // character, and the string is then no longer 14 long.
                String s = String.valueOf(leftSingleValue)
                        + rightSingleValue
                        + leftDoubleState
                        + rightDoubleState
                        + leftTripleState
                        + rightTripleState;
                s = s.concat(curConfig.substring(6));
                ((HeadsetBinder) commandSender).handleCommand(105, device, s);
                // Saved locally only after the send returns without throwing.
                saveKeyConfig(s);
            }
        } catch (Exception e) {
            // Exceptions here, including substring on a config shorter than six characters, are
            // logged and the write is abandoned.
            ErrorLogger.logError("Get device load list failed: ", e, "M8HeadsetKeyCfgLeto");
        }
    }

    @Override
    public final void setPreferenceEnable(boolean enable) {
        Log.d("M8HeadsetKeyCfgLeto", "setPreferenceEnable " + enable);
        // Each of the eight controls is skipped when its lookup found nothing.
        if (leftSinglePref != null)
            leftSinglePref.setEnabled(enable);

        if (rightSinglePref != null)
            rightSinglePref.setEnabled(enable);

        if (leftDoublePref != null)
            leftDoublePref.setEnabled(enable);

        if (rightDoublePref != null)
            rightDoublePref.setEnabled(enable);

        if (leftTriplePref != null)
            leftTriplePref.setEnabled(enable);

        if (rightTriplePref != null)
            rightTriplePref.setEnabled(enable);

        if (longPressLeftPref != null)
            longPressLeftPref.setEnabled(enable);

        if (longPressRightPref != null)
            longPressRightPref.setEnabled(enable);
    }

}
