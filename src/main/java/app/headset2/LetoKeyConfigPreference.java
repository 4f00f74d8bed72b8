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

/**
 * Key settings for one headset model. Six tap actions and two long-press switches map to a
 * 14-character config string exchanged with the device.
 */
public class LetoKeyConfigPreference extends BaseHeadsetFragment {
    public static final int DEFAULT_VALUE;

    static {
        DEFAULT_VALUE = 0;
    }

    /**
     * Fallback config. It is used when there is no sender or device, when the device reply is
     * invalid, or when reading fails.
     */
    public String keyConfig = "00441111101110";
    public DropDownPreferenceWrap leftSinglePref;
    public DropDownPreferenceWrap rightSinglePref;
    public int leftSingleValue = DEFAULT_VALUE;
    public int rightSingleValue = DEFAULT_VALUE;

    /**
     * One listener is shared by all six drop-downs.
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
        leftSinglePref = (DropDownPreferenceWrap) findPreference("left_single");
        rightSinglePref = (DropDownPreferenceWrap) findPreference("right_single");
        leftDoublePref = (DropDownPreferenceWrap) findPreference("left_double");
        rightDoublePref = (DropDownPreferenceWrap) findPreference("right_double");
        leftTriplePref = (DropDownPreferenceWrap) findPreference("left_triple");
        rightTriplePref = (DropDownPreferenceWrap) findPreference("right_triple");

        this.leftSinglePref.y(R.string.left_single_title);
        this.rightSinglePref.y(R.string.right_single_title);
        this.leftDoublePref.y(R.string.left_double_title);
        this.rightDoublePref.y(R.string.right_double_title);
        this.leftTriplePref.y(R.string.left_triple_title);
        this.rightTriplePref.y(R.string.right_triple_title);
        // Single taps use a separate list for each side. Double and triple taps on both sides
        // share the common list. All lists are loaded before any value is selected below.
        if (leftSinglePref != null) {
            leftSinglePref.I(R.array.key_buttons_leto_left);
            leftSinglePref.K(R.array.key_buttons_leto_left_values);
        }

        if (rightSinglePref != null) {
            rightSinglePref.I(R.array.key_buttons_leto_right);
            rightSinglePref.K(R.array.key_buttons_leto_right_values);
        }

        if (leftDoublePref != null) {
            leftDoublePref.I(R.array.key_common);
            leftDoublePref.K(R.array.key_common_values);
        }

        if (rightDoublePref != null) {
            rightDoublePref.I(R.array.key_common);
            rightDoublePref.K(R.array.key_common_values);
        }

        if (leftTriplePref != null) {
            leftTriplePref.I(R.array.key_common);
            leftTriplePref.K(R.array.key_common_values);
        }

        if (rightTriplePref != null) {
            rightTriplePref.I(R.array.key_common);
            rightTriplePref.K(R.array.key_common_values);
        }

        if (leftSinglePref != null) {
            leftSinglePref.H(leftSingleValue);
            leftSinglePref.i = changeListener;
        }

        if (rightSinglePref != null) {
            rightSinglePref.H(rightSingleValue);
            rightSinglePref.i = changeListener;
        }

        if (leftDoublePref != null) {
            leftDoublePref.H(leftDoubleValue);
            leftDoublePref.i = changeListener;
        }

        if (rightDoublePref != null) {
            rightDoublePref.H(rightDoubleValue);
            rightDoublePref.i = changeListener;
        }

        if (leftTriplePref != null) {
            leftTriplePref.H(leftTripleValue);
            leftTriplePref.i = changeListener;
        }

        if (rightTriplePref != null) {
            rightTriplePref.H(rightTripleValue);
            rightTriplePref.i = changeListener;
        }
        this.longPressLeftPref = (TextPreferenceWrap) findPreference("long_press_left_headset");
        this.longPressRightPref = findPreference("long_press_right_headset");
        this.longPressLeftPref.w(this.longPressLeftEnabled ?
                R.string.long_press_entry_connect : R.string.long_press_entry_close);
        this.longPressRightPref.w(this.longPressRightEnabled ?
                R.string.long_press_entry_connect : R.string.long_press_entry_close);


        // Controls are enabled when either condition holds.
        setPreferenceEnable(supported
                || DeviceUtils.isSupported(activity, device));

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
        try {
            if (commandSender != null
                    && device != null) {
                // A reply counts only if it is exactly 14 characters. Otherwise the current
                // keyConfig is sent to the device and used instead.
                String curKeyConfig = ((HeadsetBinder) commandSender).handleCommand(106, device, "");
                if (curKeyConfig == null || "".equals(curKeyConfig) || curKeyConfig.length() != 14) {
                    ((HeadsetBinder) commandSender).handleCommand(105, device, keyConfig);
                    curKeyConfig = keyConfig;
                }
                // Whichever config is returned is also saved locally.
                saveKeyConfig(curKeyConfig);
                Log.d("M8HeadsetKeyCfgLeto", "get radio button is: " + curKeyConfig);
                return curKeyConfig;
            } else {
                // Without a sender or device, nothing is read or saved and keyConfig is returned
                // unchanged.
                Log.d("M8HeadsetKeyCfgLeto", "getRadioButtonConfig(): " + (commandSender != null) + ", " + (device != null));
                return keyConfig;
            }
        } catch (Exception e) {
            // Any failure falls back to keyConfig without logging.
            return keyConfig;
        }
    }

    @Override
    public final void applyActivityConfig(boolean forceApplySaved) {
        // Nothing happens when forceApplySaved is true or there is no activity.
        if (!forceApplySaved && activity != null) {
            // 应用配置
            keyConfig = activity.radioButtonConfig;
            parseConfig();
            // 更新单击按钮
            if (leftSinglePref != null) {
                leftSinglePref.H(leftSingleValue);
            }
            if (rightSinglePref != null) {
                rightSinglePref.H(rightSingleValue);
            }
            // 更新双击按钮
            if (leftDoublePref != null) {
                leftDoublePref.H(leftDoubleValue);
            }
            if (rightDoublePref != null) {
                rightDoublePref.H(rightDoubleValue);
            }
            // 更新三击按钮
            if (leftTriplePref != null) {
                leftTriplePref.H(leftTripleValue);
            }
            if (rightTriplePref != null) {
                rightTriplePref.H(rightTripleValue);
            }
            // 更新长按按钮
            longPressLeftPref.w(longPressLeftEnabled ? R.string.long_press_entry_connect : R.string.long_press_entry_close);
            longPressRightPref.w(longPressRightEnabled ? R.string.long_press_entry_connect : R.string.long_press_entry_close);
        }
    }

    @Override
    public final void parseConfig() {
        String config = getRadioButtonConfig2();
        Log.d("M8HeadsetKeyCfgLeto", "radio button is: " + config);
        // Indexes 0 to 5 hold the tap actions, and indexes 6 and 10 hold the long-press codes. The
        // parsed array needs at least 11 entries.
        byte[] data = BaseHeadsetFragment.parseRadioConfig(config);
        leftSingleValue = data[0];
        rightSingleValue = data[1];
        leftDoubleValue = data[2];
        rightDoubleValue = data[3];
        leftTripleValue = data[4];
        rightTripleValue = data[5];
        // 长按码
        byte leftLongCode = data[6];
        byte rightLongCode = data[10];
        // 长按开关
        boolean leftEnabled = leftLongCode != (byte)0;
        boolean rightEnabled = rightLongCode != (byte)0;
        longPressLeftEnabled = leftEnabled;
        longPressRightEnabled = rightEnabled;
        this.longPressLeftCode = leftLongCode;
        this.longPressRightCode = rightLongCode;
    }

    @Override
    public final void setKeyConfig(String config) {
        // Only the fallback is replaced. Nothing is sent or saved.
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
                // The device config is re-read so that everything from index 6 onward is kept and
                // only the first six characters are replaced.
                String curConfig = this.getRadioButtonConfig2();
                // Each value contributes its decimal digits, so single-digit values keep the
                // prefix at six characters. For example, 1, 2, 0, 0, 3, 3 give "120033".
                String s = String.valueOf(leftSingleValue)
                        + rightSingleValue
                        + leftDoubleValue
                        + rightDoubleValue
                        + leftTripleValue
                        + rightTripleValue;
                s = s.concat(curConfig.substring(6));
                ((HeadsetBinder) commandSender).handleCommand(105, device, s);
                saveKeyConfig(s);
            }
        } catch (Exception e) {
            // On failure the error is logged, and nothing is sent or saved after that point.
            ErrorLogger.logError("Get device load list failed: ", e, "M8HeadsetKeyCfgLeto");
        }
    }

    @Override
    public final void setPreferenceEnable(boolean enable) {
        Log.d("M8HeadsetKeyCfgLeto", "setPreferenceEnable " + enable);
        // Every preference is null-checked, so this can run before setupPreferences has found
        // them.
        if (leftSinglePref != null)
            leftSinglePref.u(enable);

        if (rightSinglePref != null)
            rightSinglePref.u(enable);

        if (leftDoublePref != null)
            leftDoublePref.u(enable);

        if (rightDoublePref != null)
            rightDoublePref.u(enable);

        if (leftTriplePref != null)
            leftTriplePref.u(enable);

        if (rightTriplePref != null)
            rightTriplePref.u(enable);

        if (longPressLeftPref != null)
            longPressLeftPref.u(enable);

        if (longPressRightPref != null)
            longPressRightPref.u(enable);
    }

}
