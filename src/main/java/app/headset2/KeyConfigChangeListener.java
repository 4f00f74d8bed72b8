/*
 * Turns preference changes on several headset key-settings screens into device commands.
 * onPreferenceChange picks a handler from the type given at construction. The key-config handlers
 * cast the host fragment and check that it has a command sender and a device. They then map the
 * preference key and its string value to a six-hex-digit command and store the chosen option in
 * the host's state fields. Next they send the command as an int through
 * HeadsetBinder.sendStateChange and call the host's updateKeyConfig. Any failure, including a host
 * of the wrong class, is logged through ErrorLogger and returned as false, so the preference keeps
 * its old value.
 */
package app.headset2;

import app.dispatch2.ErrorLogger;
import app.headset.HeadsetBinder;
import app.headset3.BaseHeadsetFragment;
import app.headset3.HeadsetMainFragment;
import app.headset3.PressKeyFragment;
import androidx.preference.PreferenceFragmentCompat;
import app.util2.HeadsetFeatures;

import android.util.Log;
import android.view.View;

import androidx.preference.Preference;

import java.io.Serializable;

/**
 * Handles one settings screen per instance; the same class is registered on several screens, each
 * with a different type, and reads and writes the host fragment's fields directly rather than
 * keeping its own state.
 */
public final class KeyConfigChangeListener implements Preference.OnPreferenceChangeListener {

	/**
	 * Branch selector for onPreferenceChange: 0, 1, 2, 3 and 4 pick a specific handler, and every
	 * other value falls to the PressKeyFragment branch.
	 */
	public final int type;

	/**
	 * Host screen whose fields are read and updated; its runtime class must match the handler that
	 * type selects, otherwise the cast inside that handler throws and the change is rejected.
	 */
	public final PreferenceFragmentCompat target;

	/**
	 * Both arguments are stored as given; nothing is checked here, so a mismatched host and type
	 * only shows up as a caught cast failure on the first change.
	 */
	public KeyConfigChangeListener(final PreferenceFragmentCompat host, final int type) {
		this.type = type;
		target = host;
	}

	/**
	 * Applies one key-config change for a HeraKeyConfigFragment host. It maps the chosen value to a
	 * three-byte command, stores the new state, sends the command and refreshes the config.
	 * Returns true when the change is accepted.
	 */
	private boolean handleHeraKeys(final Preference preference, final Serializable newValue) {
		try {
			final HeraKeyConfigFragment host = (HeraKeyConfigFragment) target;
			// Without a sender or a device no command can go out, so each option widget is set
			// back to the last stored state and false is returned, which also keeps the preference
			// from saving the new value.
			if (host.commandSender == null || host.device == null) {
				Log.e("M8HeadsetKeyCfgHera",
						"preference changed service: " + (host.commandSender != null) + ", device: " + (host.device != null));
				host.leftDoublePref.setState(host.leftDoubleState);
				host.leftTriplePref.setState(host.leftTripleState);
				host.rightDoublePref.setState(host.rightDoubleState);
				host.rightTriplePref.setState(host.rightTripleState);
				return false;
			}
			// Only the two long-press keys consult this; the other keys build their command the
			// same way for every device code.
			boolean isGroupOne = HeadsetFeatures.isGroupOneCode(host.deviceCode);
			String cmdCode = "";
			Log.d("M8HeadsetKeyCfgHera", "getKey = " + preference.getKey() + ", newValue = " + newValue);
			switch (preference.getKey()) {
				case "left_double":
					// Any value other than "0" counts as the second option, so "0" gives 0x0103FF
					// = 66559 and "1" gives 0x0104FF = 66815. Left-side codes put FF in the last
					// byte and right-side codes put it in the middle byte.
					cmdCode = ((String) newValue).equals("0") ? "0103FF" : "0104FF";
					// The stored state is what the null-sender path above restores, so it must be
					// written before the send that may still throw.
					host.leftDoubleState = !((String) newValue).equals("0") ? 1 : 0;
					Log.d("M8HeadsetKeyCfgHera", "left double: " + cmdCode + "==" + Integer.parseInt(cmdCode, 16));
					((HeadsetBinder) host.commandSender).sendStateChange(0, Integer.parseInt(cmdCode, 16), host.device);
					break;
				case "right_double":
					cmdCode = ((String) newValue).equals("0") ? "01FF03" : "01FF04";
					host.rightDoubleState = !((String) newValue).equals("0") ? 1 : 0;
					Log.d("M8HeadsetKeyCfgHera", "right double: " + cmdCode + "==" + Integer.parseInt(cmdCode, 16));
					((HeadsetBinder) host.commandSender).sendStateChange(0, Integer.parseInt(cmdCode, 16), host.device);
					break;
				case "left_triple":
					cmdCode = ((String) newValue).equals("0") ? "0202FF" : "0205FF";
					host.leftTripleState = !((String) newValue).equals("0") ? 1 : 0;
					Log.d("M8HeadsetKeyCfgHera", "left triple: " + cmdCode + "==" + Integer.parseInt(cmdCode, 16));
					((HeadsetBinder) host.commandSender).sendStateChange(0, Integer.parseInt(cmdCode, 16), host.device);
					break;
				case "right_triple":
					cmdCode = ((String) newValue).equals("0") ? "02FF02" : "02FF05";
					host.rightTripleState = !((String) newValue).equals("0") ? 1 : 0;
					Log.d("M8HeadsetKeyCfgHera", "right triple: " + cmdCode + "==" + Integer.parseInt(cmdCode, 16));
					((HeadsetBinder) host.commandSender).sendStateChange(0, Integer.parseInt(cmdCode, 16), host.device);
					break;
				// On devices outside group one, no command is sent and no state changes, yet the
				// method still refreshes and returns true, so the preference accepts the new
				// value.
				case "long_press_left_headset":
					Log.d("M8HeadsetKeyCfgHera", "left long press for Hera: KEY_LIST = " + (String) newValue);
					if (isGroupOne) {
						// The mapping is inverted compared with the double and triple keys: "0"
						// selects 0x0306FF = 198399, and anything else selects 0x0300FF = 196863.
						cmdCode = "0".equals((String) newValue) ? "0306FF" : "0300FF";
						host.leftLongPressState = !((String) newValue).equals("0") ? 1 : 0;
						Log.d("M8HeadsetKeyCfgHera",
								"left long press: " + cmdCode + "==" + Integer.parseInt(cmdCode, 16));
						((HeadsetBinder) host.commandSender).sendStateChange(0, Integer.parseInt(cmdCode, 16), host.device);
					} else {
						Log.e("M8HeadsetKeyCfgHera", "left long press: unsupport device:" + host.deviceCode);
					}
					break;
				case "long_press_right_headset":
					Log.d("M8HeadsetKeyCfgHera", "right long press for Hera: KEY_LIST = " + (String) newValue);
					if (isGroupOne) {
						cmdCode = "0".equals((String) newValue) ? "03FF06" : "03FF00";
						host.rightLongPressState = !((String) newValue).equals("0") ? 1 : 0;
						Log.d("M8HeadsetKeyCfgHera",
								"right long press: " + cmdCode + "==" + Integer.parseInt(cmdCode, 16));
						((HeadsetBinder) host.commandSender).sendStateChange(0, Integer.parseInt(cmdCode, 16), host.device);
					} else {
						Log.e("M8HeadsetKeyCfgHera", "right long press: unsupport device:" + host.deviceCode);
					}
					break;
			}
			// Also reached for keys that match no case; those send nothing but still refresh the
			// host and are accepted.
			host.updateKeyConfig();
			return true;
		} catch (Exception e) {
			ErrorLogger.log("ser preferernc listener error: ", e, "M8HeadsetKeyCfgHera");
		}
		return false;
	}

	/**
	 * Handles the screen with single, double and triple presses per side, where each press has up
	 * to six options and each option maps to its own command instead of an on/off pair.
	 */
	private boolean handleLetoKeys(final Preference preference, final Serializable newValue) {
		try {
			final LetoKeyConfigPreference host = (LetoKeyConfigPreference) target;
			// Six widgets are restored here, against four on the other key screens, because this
			// screen also has single-press options.
			if (host.commandSender == null || host.device == null) {
				Log.e("M8HeadsetKeyCfgLeto",
						"preference changed service: " + (host.commandSender != null) + ", device: " + (host.device != null));
				host.leftSinglePref.setState(host.leftSingleValue);
				host.rightSinglePref.setState(host.rightSingleValue);
				host.leftDoublePref.setState(host.leftDoubleState);
				host.leftTriplePref.setState(host.leftTripleState);
				host.rightDoublePref.setState(host.rightDoubleState);
				host.rightTriplePref.setState(host.rightTripleState);
				return false;
			}
			HeadsetFeatures.isGroupEightCode(host.deviceCode);
			String cmdCode = "";
			final String key = preference.getKey();
			Log.d("M8HeadsetKeyCfgLeto", "getKey = " + key + ", newValue = " + newValue);
			// The key comes from the preference's XML definition, so renaming a key there without
			// updating these cases silently leaves changes unsent.
			switch (key) {
				case "left_single":
					// The values are compared as strings with "0".equals(newValue), so a
					// non-String value simply matches no branch instead of throwing a cast error.
					// Only the values "0" to "5" set a command and a stored index. Example: "0"
					// gives 0x0408FF = 264447 and stores 0.
					if ("0".equals(newValue)) {
						cmdCode = "0408FF";
						host.leftSingleValue = 0;
					} else if ("1".equals(newValue)) {
						cmdCode = "0402FF";
						host.leftSingleValue = 1;
					} else if ("2".equals(newValue)) {
						cmdCode = "0403FF";
						host.leftSingleValue = 2;
					} else if ("3".equals(newValue)) {
						cmdCode = "0404FF";
						host.leftSingleValue = 3;
					} else if ("4".equals(newValue)) {
						cmdCode = "0405FF";
						host.leftSingleValue = 4;
					} else if ("5".equals(newValue)) {
						cmdCode = "0401FF";
						host.leftSingleValue = 5;
					}
					// The hex string is parsed twice, once for the log and once for the send. Both
					// calls must keep radix 16, or codes containing FF would fail to parse.
					Log.d("M8HeadsetKeyCfgLeto", "left click: " + cmdCode + "==" + Integer.parseInt(cmdCode, 16));
					((HeadsetBinder) host.commandSender).sendStateChange(0, Integer.parseInt(cmdCode, 16), host.device);
					break;
				case "right_single":
					if ("0".equals(newValue)) {
						cmdCode = "04FF08";
						host.rightSingleValue = 0;
					} else if ("1".equals(newValue)) {
						cmdCode = "04FF02";
						host.rightSingleValue = 1;
					} else if ("2".equals(newValue)) {
						cmdCode = "04FF03";
						host.rightSingleValue = 2;
					} else if ("3".equals(newValue)) {
						cmdCode = "04FF04";
						host.rightSingleValue = 3;
					} else if ("4".equals(newValue)) {
						cmdCode = "04FF05";
						host.rightSingleValue = 4;
					} else if ("5".equals(newValue)) {
						cmdCode = "04FF01";
						host.rightSingleValue = 5;
					}
					Log.d("M8HeadsetKeyCfgLeto", "right click: " + cmdCode + "==" + Integer.parseInt(cmdCode, 16));
					((HeadsetBinder) host.commandSender).sendStateChange(0, Integer.parseInt(cmdCode, 16), host.device);
					break;
				// Double and triple presses accept only "0" to "4"; the index stored is the option
				// position, while the command's second byte follows its own order, with "4"
				// selecting 01 and not 05.
				case "left_double":
					if ("0".equals(newValue)) {
						cmdCode = "0102FF";
						host.leftDoubleState = 0;
					} else if ("1".equals(newValue)) {
						cmdCode = "0103FF";
						host.leftDoubleState = 1;
					} else if ("2".equals(newValue)) {
						cmdCode = "0104FF";
						host.leftDoubleState = 2;
					} else if ("3".equals(newValue)) {
						cmdCode = "0105FF";
						host.leftDoubleState = 3;
					} else if ("4".equals(newValue)) {
						cmdCode = "0101FF";
						host.leftDoubleState = 4;
					}
					Log.d("M8HeadsetKeyCfgLeto", "left double: " + cmdCode + "==" + Integer.parseInt(cmdCode, 16));
					((HeadsetBinder) host.commandSender).sendStateChange(0, Integer.parseInt(cmdCode, 16), host.device);
					break;
				case "right_double":
					if ("0".equals(newValue)) {
						cmdCode = "01FF02";
						host.rightDoubleState = 0;
					} else if ("1".equals(newValue)) {
						cmdCode = "01FF03";
						host.rightDoubleState = 1;
					} else if ("2".equals(newValue)) {
						cmdCode = "01FF04";
						host.rightDoubleState = 2;
					} else if ("3".equals(newValue)) {
						cmdCode = "01FF05";
						host.rightDoubleState = 3;
					} else if ("4".equals(newValue)) {
						cmdCode = "01FF01";
						host.rightDoubleState = 4;
					}
					Log.d("M8HeadsetKeyCfgLeto", "right double: " + cmdCode + "==" + Integer.parseInt(cmdCode, 16));
					((HeadsetBinder) host.commandSender).sendStateChange(0, Integer.parseInt(cmdCode, 16), host.device);
					break;
				// The structure matches left_double, with 02 as the first byte. For example, "3"
				// gives 0x0205FF = 132607 and stores 3.
				case "left_triple":
					if ("0".equals(newValue)) {
						cmdCode = "0202FF";
						host.leftTripleState = 0;
					} else if ("1".equals(newValue)) {
						cmdCode = "0203FF";
						host.leftTripleState = 1;
					} else if ("2".equals(newValue)) {
						cmdCode = "0204FF";
						host.leftTripleState = 2;
					} else if ("3".equals(newValue)) {
						cmdCode = "0205FF";
						host.leftTripleState = 3;
					} else if ("4".equals(newValue)) {
						cmdCode = "0201FF";
						host.leftTripleState = 4;
					}
					Log.d("M8HeadsetKeyCfgLeto", "left triple: " + cmdCode + "==" + Integer.parseInt(cmdCode, 16));
					((HeadsetBinder) host.commandSender).sendStateChange(0, Integer.parseInt(cmdCode, 16), host.device);
					break;
				case "right_triple":
					if ("0".equals(newValue)) {
						cmdCode = "02FF02";
						host.rightTripleState = 0;
					} else if ("1".equals(newValue)) {
						cmdCode = "02FF03";
						host.rightTripleState = 1;
					} else if ("2".equals(newValue)) {
						cmdCode = "02FF04";
						host.rightTripleState = 2;
					} else if ("3".equals(newValue)) {
						cmdCode = "02FF05";
						host.rightTripleState = 3;
					} else if ("4".equals(newValue)) {
						cmdCode = "02FF01";
						host.rightTripleState = 4;
					}
					Log.d("M8HeadsetKeyCfgLeto", "right triple: " + cmdCode + "==" + Integer.parseInt(cmdCode, 16));
					((HeadsetBinder) host.commandSender).sendStateChange(0, Integer.parseInt(cmdCode, 16), host.device);
					break;
			}
			// Runs after the state field is set and the command is sent, so the host redraws from
			// the value just stored.
			host.updateKeyConfig();
			return true;
		} catch (Exception e) {
			// The tag passed here identifies which screen's handler failed; the three key handlers
			// share the message but not the tag.
			ErrorLogger.log("ser preferernc listener error: ", e, "M8HeadsetKeyCfgLeto");
		}
		return false;
	}

	/**
	 * Uses the same key names, value ranges and command table as handleLetoKeys, but targets
	 * HeadsetKeyConfigFragment and logs under its own tag, so a change to one table must be
	 * mirrored by hand in the other.
	 */
	private boolean handlePorscheKeys(final Preference preference, final Serializable newValue) {
		try {
			final HeadsetKeyConfigFragment host = (HeadsetKeyConfigFragment) target;
			// A missing sender or device restores all six widgets from the host's stored values,
			// as on the other six-option screen.
			if (host.commandSender == null || host.device == null) {
				Log.e("M8HeadsetKeyCfgPorsche",
						"preference changed service: " + (host.commandSender != null) + ", device: " + (host.device != null));
				host.leftSinglePref.setState(host.leftSingleValue);
				host.rightSinglePref.setState(host.rightSingleValue);
				host.leftDoublePref.setState(host.leftDoubleState);
				host.leftTriplePref.setState(host.leftTripleState);
				host.rightDoublePref.setState(host.rightDoubleState);
				host.rightTriplePref.setState(host.rightTripleState);
				return false;
			}
			HeadsetFeatures.isGroupTwelveCode(host.deviceCode);
			String cmdCode = "";
			final String key = preference.getKey();
			Log.d("M8HeadsetKeyCfgPorsche", "getKey = " + key + ", newValue = " + newValue);
			// Each case writes one of the host's six state fields, which are also the values the
			// early-return path restores from.
			switch (key) {
				case "left_single":
					if ("0".equals(newValue)) {
						cmdCode = "0408FF";
						host.leftSingleValue = 0;
					} else if ("1".equals(newValue)) {
						cmdCode = "0402FF";
						host.leftSingleValue = 1;
					} else if ("2".equals(newValue)) {
						cmdCode = "0403FF";
						host.leftSingleValue = 2;
					} else if ("3".equals(newValue)) {
						cmdCode = "0404FF";
						host.leftSingleValue = 3;
					} else if ("4".equals(newValue)) {
						cmdCode = "0405FF";
						host.leftSingleValue = 4;
					} else if ("5".equals(newValue)) {
						cmdCode = "0401FF";
						host.leftSingleValue = 5;
					}
					Log.d("M8HeadsetKeyCfgPorsche", "left click: " + cmdCode + "==" + Integer.parseInt(cmdCode, 16));
					((HeadsetBinder) host.commandSender).sendStateChange(0, Integer.parseInt(cmdCode, 16), host.device);
					break;
				case "right_single":
					if ("0".equals(newValue)) {
						cmdCode = "04FF08";
						host.rightSingleValue = 0;
					} else if ("1".equals(newValue)) {
						cmdCode = "04FF02";
						host.rightSingleValue = 1;
					} else if ("2".equals(newValue)) {
						cmdCode = "04FF03";
						host.rightSingleValue = 2;
					} else if ("3".equals(newValue)) {
						cmdCode = "04FF04";
						host.rightSingleValue = 3;
					} else if ("4".equals(newValue)) {
						cmdCode = "04FF05";
						host.rightSingleValue = 4;
					} else if ("5".equals(newValue)) {
						cmdCode = "04FF01";
						host.rightSingleValue = 5;
					}
					Log.d("M8HeadsetKeyCfgPorsche", "right click: " + cmdCode + "==" + Integer.parseInt(cmdCode, 16));
					((HeadsetBinder) host.commandSender).sendStateChange(0, Integer.parseInt(cmdCode, 16), host.device);
					break;
				case "left_double":
					if ("0".equals(newValue)) {
						cmdCode = "0102FF";
						host.leftDoubleState = 0;
					} else if ("1".equals(newValue)) {
						cmdCode = "0103FF";
						host.leftDoubleState = 1;
					} else if ("2".equals(newValue)) {
						cmdCode = "0104FF";
						host.leftDoubleState = 2;
					} else if ("3".equals(newValue)) {
						cmdCode = "0105FF";
						host.leftDoubleState = 3;
					} else if ("4".equals(newValue)) {
						cmdCode = "0101FF";
						host.leftDoubleState = 4;
					}
					Log.d("M8HeadsetKeyCfgPorsche", "left double: " + cmdCode + "==" + Integer.parseInt(cmdCode, 16));
					((HeadsetBinder) host.commandSender).sendStateChange(0, Integer.parseInt(cmdCode, 16), host.device);
					break;
				case "right_double":
					if ("0".equals(newValue)) {
						cmdCode = "01FF02";
						host.rightDoubleState = 0;
					} else if ("1".equals(newValue)) {
						cmdCode = "01FF03";
						host.rightDoubleState = 1;
					} else if ("2".equals(newValue)) {
						cmdCode = "01FF04";
						host.rightDoubleState = 2;
					} else if ("3".equals(newValue)) {
						cmdCode = "01FF05";
						host.rightDoubleState = 3;
					} else if ("4".equals(newValue)) {
						cmdCode = "01FF01";
						host.rightDoubleState = 4;
					}
					Log.d("M8HeadsetKeyCfgPorsche", "right double: " + cmdCode + "==" + Integer.parseInt(cmdCode, 16));
					((HeadsetBinder) host.commandSender).sendStateChange(0, Integer.parseInt(cmdCode, 16), host.device);
					break;
				case "left_triple":
					if ("0".equals(newValue)) {
						cmdCode = "0202FF";
						host.leftTripleState = 0;
					} else if ("1".equals(newValue)) {
						cmdCode = "0203FF";
						host.leftTripleState = 1;
					} else if ("2".equals(newValue)) {
						cmdCode = "0204FF";
						host.leftTripleState = 2;
					} else if ("3".equals(newValue)) {
						cmdCode = "0205FF";
						host.leftTripleState = 3;
					} else if ("4".equals(newValue)) {
						cmdCode = "0201FF";
						host.leftTripleState = 4;
					}
					Log.d("M8HeadsetKeyCfgPorsche", "left triple: " + cmdCode + "==" + Integer.parseInt(cmdCode, 16));
					((HeadsetBinder) host.commandSender).sendStateChange(0, Integer.parseInt(cmdCode, 16), host.device);
					break;
				case "right_triple":
					if ("0".equals(newValue)) {
						cmdCode = "02FF02";
						host.rightTripleState = 0;
					} else if ("1".equals(newValue)) {
						cmdCode = "02FF03";
						host.rightTripleState = 1;
					} else if ("2".equals(newValue)) {
						cmdCode = "02FF04";
						host.rightTripleState = 2;
					} else if ("3".equals(newValue)) {
						cmdCode = "02FF05";
						host.rightTripleState = 3;
					} else if ("4".equals(newValue)) {
						cmdCode = "02FF01";
						host.rightTripleState = 4;
					}
					Log.d("M8HeadsetKeyCfgPorsche", "right triple: " + cmdCode + "==" + Integer.parseInt(cmdCode, 16));
					((HeadsetBinder) host.commandSender).sendStateChange(0, Integer.parseInt(cmdCode, 16), host.device);
					break;
			}
			// A key outside the six cases reaches here with no command sent and is still accepted.
			host.updateKeyConfig();
			return true;
		} catch (Exception e) {
			ErrorLogger.log("ser preferernc listener error: ", e, "M8HeadsetKeyCfgPorsche");
		}
		return false;
	}

	/**
	 * Returning true lets androidx Preference save the new value, and returning false rejects it.
	 * Every branch here returns false on failure, so the stored preference only changes after a
	 * command has been handed to the sender.
	 */
	@Override
	public final boolean onPreferenceChange(final Preference preference, final Object newValue) {
		// type selects which settings screen this listener serves
		switch (type) {
			// The first three types delegate to the per-screen handlers. newValue is only cast to
			// Serializable here, and each handler narrows it further.
			case 0:
				return handleHeraKeys(preference, (Serializable) newValue);
			case 1:
				return handleLetoKeys(preference, (Serializable) newValue);
			case 2:
				return handlePorscheKeys(preference, (Serializable) newValue);
			// Only the anti-loss dialog key is handled, by opening the dialog and accepting the
			// change; any other key, or a host that is not HeadsetMainFragment, returns false.
			case 3: {
				try {
					final String prefKey = preference.getKey();
					if (prefKey.equals("switch_mi_headset_loss_dialog")) {
						HeadsetMainFragment.showAntiLossDialog((HeadsetMainFragment) target);
						return true;
					}
				} catch (Exception e) {
					ErrorLogger.log("error ", e, "M8MiHeadsetAntiLostFrag");
				}
				return false;
			}
			// The shared key screen built on BaseHeadsetFragment also needs a device code, because
			// the gesture and long-press checks below depend on it.
			case 4: {
				try {
					final BaseHeadsetFragment host = (BaseHeadsetFragment) target;
					if (host.commandSender == null || host.device == null || host.deviceCode == null) {
						Log.e("M8MiHeadsetKeyConfig",
								"preference changed service: " + (host.commandSender != null) + ", device: " + (host.device != null));
						host.leftDoublePref.setState(host.leftDoubleState);
						host.leftTriplePref.setState(host.leftTripleState);
						host.rightDoublePref.setState(host.rightDoubleState);
						host.rightTriplePref.setState(host.rightTripleState);
						return false;
					}
					// A device is in gesture mode if it is in group ten or group seven, or if it
					// reports the "gesture" mode. Gesture mode switches double and triple presses
					// from two options to three or four options.
					boolean isSupportGesture = HeadsetFeatures.isGroupTenCode(host.deviceCode)
							|| HeadsetFeatures.isGroupSevenCode(host.deviceCode)
							|| HeadsetFeatures.isModeSupported("gesture", host.deviceCode);
					boolean isGroup6 = HeadsetFeatures.isGroupSixCode(host.deviceCode);
					// Long press is offered to group six and to the one exact device code
					// "00001100"; every other device logs an error and sends nothing for the
					// long-press keys.
					boolean isSupportLongPress = isGroup6 || "00001100".equals(host.deviceCode);
					String cmdCode = "";
					switch (preference.getKey()) {
						case "left_double":
							// In gesture mode "0", "1" and "2" map to 0x0101FF, 0x0103FF and
							// 0x0102FF. These stored indexes differ from the two-option path
							// below, where any non-"0" value stores 1.
							if (isSupportGesture) {
								if ("0".equals((String) newValue)) {
									cmdCode = "0101FF";
									host.leftDoubleState = 0;
								} else if ("1".equals((String) newValue)) {
									cmdCode = "0103FF";
									host.leftDoubleState = 1;
								} else if ("2".equals((String) newValue)) {
									cmdCode = "0102FF";
									host.leftDoubleState = 2;
								}
								Log.d("M8MiHeadsetKeyConfig", "left double: " + cmdCode + "==" + Integer.parseInt(cmdCode, 16));
								((HeadsetBinder) host.commandSender).sendStateChange(0, Integer.parseInt(cmdCode, 16), host.device);//send command
							} else {
								// The default is the second option, replaced only when the value
								// is not "0". For example, "0" sends 0x0103FF = 66559, and "1"
								// sends 0x0104FF = 66815.
								cmdCode = "0103FF";
								if (!((String) newValue).equals("0")) {
									cmdCode = "0104FF";
								}
								host.leftDoubleState = !((String) newValue).equals("0") ? 1 : 0;
								Log.d("M8MiHeadsetKeyConfig", "left double: " + cmdCode + "==" + Integer.parseInt(cmdCode, 16));
								((HeadsetBinder) host.commandSender).sendStateChange(0, Integer.parseInt(cmdCode, 16), host.device);
							}
							break;
						case "right_double":
							if (isSupportGesture) {
								if ("0".equals((String) newValue)) {
									cmdCode = "01FF01";
									host.rightDoubleState = 0;
								} else if ("1".equals((String) newValue)) {
									cmdCode = "01FF03";
									host.rightDoubleState = 1;
								} else if ("2".equals((String) newValue)) {
									cmdCode = "01FF02";
									host.rightDoubleState = 2;
								}
								Log.d("M8MiHeadsetKeyConfig", "right double: " + cmdCode + "==" + Integer.parseInt(cmdCode, 16));
								((HeadsetBinder) host.commandSender).sendStateChange(0, Integer.parseInt(cmdCode, 16), host.device);
							} else {
								cmdCode = "01FF03";
								if (!((String) newValue).equals("0")) {
									cmdCode = "01FF04";
								}
								host.rightDoubleState = !((String) newValue).equals("0") ? 1 : 0;
								Log.d("M8MiHeadsetKeyConfig", "right double: " + cmdCode + "==" + Integer.parseInt(cmdCode, 16));
								((HeadsetBinder) host.commandSender).sendStateChange(0, Integer.parseInt(cmdCode, 16), host.device);
							}

							break;
						case "left_triple":
							// Triple presses accept four options in gesture mode. "0" sends
							// 0x0203FF = 131839, and "1" sends 0x0202FF = 131583, so the order
							// differs from the double-press table.
							if (isSupportGesture) {
								if ("0".equals((String) newValue)) {
									cmdCode = "0203FF";
									host.leftTripleState = 0;
								} else if ("1".equals((String) newValue)) {
									cmdCode = "0202FF";
									host.leftTripleState = 1;
								} else if ("2".equals((String) newValue)) {
									cmdCode = "0204FF";
									host.leftTripleState = 2;
								} else if ("3".equals((String) newValue)) {
									cmdCode = "0205FF";
									host.leftTripleState = 3;
								}
								Log.d("M8MiHeadsetKeyConfig", "left triple: " + cmdCode + "==" + Integer.parseInt(cmdCode, 16));
								((HeadsetBinder) host.commandSender).sendStateChange(0, Integer.parseInt(cmdCode, 16), host.device);
							} else {
								// The default and the override are reversed here compared with the
								// double-press branch. "0" sends 0x0202FF, and any other value
								// sends 0x0205FF.
								cmdCode = "0205FF";
								if (((String) newValue).equals("0")) {
									cmdCode = "0202FF";
								}
								host.leftTripleState = !((String) newValue).equals("0") ? 1 : 0;
								Log.d("M8MiHeadsetKeyConfig", "left triple: " + cmdCode + "==" + Integer.parseInt(cmdCode, 16));
								((HeadsetBinder) host.commandSender).sendStateChange(0, Integer.parseInt(cmdCode, 16), host.device);
							}
							break;
						case "right_triple":
							if (isSupportGesture) {
								if ("0".equals((String) newValue)) {
									cmdCode = "02FF03";
									host.rightTripleState = 0;
								} else if ("1".equals((String) newValue)) {
									cmdCode = "02FF02";
									host.rightTripleState = 1;
								} else if ("2".equals((String) newValue)) {
									cmdCode = "02FF04";
									host.rightTripleState = 2;
								} else if ("3".equals((String) newValue)) {
									cmdCode = "02FF05";
									host.rightTripleState = 3;
								}
								Log.d("M8MiHeadsetKeyConfig", "right triple: " + cmdCode + "==" + Integer.parseInt(cmdCode, 16));
								((HeadsetBinder) host.commandSender).sendStateChange(0, Integer.parseInt(cmdCode, 16), host.device);
							} else {
								cmdCode = "02FF05";
								if (((String) newValue).equals("0")) {
									cmdCode = "02FF02";
								}
								host.rightTripleState = !((String) newValue).equals("0") ? 1 : 0;
								Log.d("M8MiHeadsetKeyConfig", "right triple: " + cmdCode + "==" + Integer.parseInt(cmdCode, 16));
								((HeadsetBinder) host.commandSender).sendStateChange(0, Integer.parseInt(cmdCode, 16), host.device);
							}
							break;
						case "long_press_left_headset":
							// Here "0" sends 0x0300FF = 196863 and anything else sends 0x0301FF =
							// 197119. This table is separate from the long-press codes in
							// handleHeraKeys.
							if (isSupportLongPress) {
								cmdCode = "0301FF";
								if ("0".equals((String) newValue)) {
									cmdCode = "0300FF";
								}
								host.leftLongPressState = !((String) newValue).equals("0") ? 1 : 0;
								Log.d("M8MiHeadsetKeyConfig", "left long press: " + cmdCode + "==" + Integer.parseInt(cmdCode, 16));
								((HeadsetBinder) host.commandSender).sendStateChange(0, Integer.parseInt(cmdCode, 16), host.device);
							} else {
								Log.e("M8MiHeadsetKeyConfig", "left long press: unsupport device:" + host.deviceCode);
							}
							break;
						case "long_press_right_headset":
							if (isSupportLongPress) {
								cmdCode = "03FF01";
								if ("0".equals((String) newValue)) {
									cmdCode = "03FF00";
								}
								host.rightLongPressState = !((String) newValue).equals("0") ? 1 : 0;
								Log.d("M8MiHeadsetKeyConfig", "right long press: " + cmdCode + "==" + Integer.parseInt(cmdCode, 16));
								((HeadsetBinder) host.commandSender).sendStateChange(0, Integer.parseInt(cmdCode, 16), host.device);
							} else {
								Log.e("M8MiHeadsetKeyConfig", "right long press: unsupport device:" + host.deviceCode);
							}
							break;
					}
					// The host refresh and the accepted result follow every key, including
					// unsupported long presses that sent nothing.
					host.updateKeyConfig();
					return true;
				} catch (Exception e) {
					ErrorLogger.log("ser preferernc listener error: ", e, "M8MiHeadsetKeyConfig");
				}
			}
			// Reached when case 4 catches an exception, because its block has no return after the
			// catch.
			return false;
			// Every type not listed above lands here, and this branch expects a PressKeyFragment
			// whose two switches act as a pair of radio buttons.
			default:
				try {
					final PressKeyFragment host = (PressKeyFragment) target;
					// break leaves the outer switch, so the final return false rejects the change
					// without touching either switch.
					if (host.service == null) {
						Log.e("M8MiHeadsetPressKeyFrag", "preference changed service is null");
						break;
					}
					// The value must be a Boolean: a String would throw a ClassCastException and
					// null would fail when unboxed, and both end in the catch. A false value is
					// refused, so a switch can only be turned on, never off directly.
					if ((Boolean) newValue) {
						// Both switches must exist before the pair can be flipped; a missing one
						// rejects the change and leaves the stored preference as it was.
						if (host.leftSwitch == null || host.rightSwitch == null) {
							Log.d("M8MiHeadsetPressKeyFrag", "RadioButtonPreference is null:" + (host.leftSwitch == null) + (host.rightSwitch == null));
							return false;
						}
						String key = preference.getKey();
						int index = -1;
						// Each key is matched first by its hash and then confirmed with equals.
						// Noise control maps to index 1 and the assistant key maps to index 0. Any
						// other key keeps index -1 and only refreshes.
						switch (key.hashCode()) {
							case -1113394437:
								if (key.equals("config_noise_control")) {
									index = 1;
								}
								break;
							case 980279719:
								if (key.equals("config_call_mi_ai")) {
									index = 0;
								}
								break;
						}
						switch (index) {
							// Turning noise control on checks the right switch, clears the left
							// one, and marks the current side enabled with code "06" before
							// applySide sends it. If side is neither "left" nor "right", no code
							// is set, but applySide still runs.
							case 1:
								if (host.leftSwitch != null && host.leftSwitch.isChecked()) {
									host.leftSwitch.setChecked(false);
								}
								if (host.rightSwitch != null) {
									host.rightSwitch.setChecked(true);
									if (host.side.equals("left")) {
										host.leftEnabled = true;
										host.leftCode = "06";
									} else if (host.side.equals("right")) {
										host.rightEnabled = true;
										host.rightCode = "06";
									}
									host.applySide(host.side);
								}
								break;
							// The pair is only changed when the right switch is checked, so
							// selecting an already active assistant option is a no-op apart from
							// the refresh. Otherwise the current side is disabled with code "00".
							case 0:
								if (host.rightSwitch.isChecked()) {
									if (host.leftSwitch != null) {
										host.leftSwitch.setChecked(true);
									}
									host.rightSwitch.setChecked(false);

									if (host.side.equals("left")) {
										host.leftEnabled = false;
										host.leftCode = "00";
									} else if (host.side.equals("right")) {
										host.rightEnabled = false;
										host.rightCode = "00";
									}

									// The info view is hidden only on this path. Turning noise
									// control back on does not show it again here.
									host.infoView.setVisibility(View.GONE);
								}
								break;
						}
						// Runs for both indexes and for unknown keys, then accepts the change so
						// the switch's value is saved.
						host.refresh();
						return true;
					}
					// Reached only when the value is false: the change is logged and falls through
					// to the rejection below.
					Log.d("M8MiHeadsetPressKeyFrag", "RadioButtonPreference cann't change to false.");
				} catch (Exception e) {
					ErrorLogger.log("preference listener error ", e, "M8MiHeadsetPressKeyFrag");
				}
				return false;
		}
		// Reached only through the break in the default branch when the host's service is missing.
		return false;
	}
}
