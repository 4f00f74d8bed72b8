/*
 * Handles the three gesture-mode toggles of the press-key screen: switchIndex picks the open-ANC,
 * transparent or close mode. Each change updates the left or right mode flags on the
 * PressKeyFragment for the side being edited, rebuilds a two-character hex command from the three
 * flags and sends it through PressKeyFragment.sendCommand. For models that share one gesture
 * setting, all three flags are copied to the other side and both sides get the same command;
 * otherwise the untouched side gets the literal FF. Un-checking a mode is accepted only while both
 * other toggles are checked. Otherwise the toggle is checked again and nothing is sent.
 */
package app.headset3;

import android.widget.CompoundButton;

import app.dispatch2.ErrorLogger;
import app.util2.HeadsetFeatures;

public final class GestureToggleListener implements CompoundButton.OnCheckedChangeListener {
    /**
     * Holds the three toggles, the per-side mode flags, the edited side and the model code read
     * below; this listener changes its flags directly.
     */
    public final PressKeyFragment owner;
    /**
     * 0 is the open-ANC toggle, 1 the transparent toggle, and any other value the close toggle.
     */
    public final int switchIndex;


    public GestureToggleListener(PressKeyFragment owner, int switchIndex) {
        this.switchIndex = switchIndex;
        this.owner = owner;
    }

    // Each mode is one bit of the command; at least one mode stays checked, and models that
    // share one gesture setting send the same value for both sides.
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        PressKeyFragment fragment = this.owner;
        // The three cases have the same shape and differ only in which flag and toggle they own; a
        // change to one case's rules should be mirrored in the other two.
        switch (switchIndex) {
            case 0:
                try {
                    String command;
                    // Only the exact string left selects the left side; any other value, including
                    // a different case, edits the right side.
                    if (fragment.side.equals("left")) {
                        // The other two toggles are read from the UI, not from the flags.
                        // Un-checking is allowed only when both are checked, so at least two modes
                        // remain selected.
                        if (fragment.transparentToggle.isChecked() && fragment.closeToggle.isChecked()) {
                            fragment.leftOpenAnc = isChecked;
                        } else if (!isChecked) {
                            // Re-checks the toggle and returns before a command is built, so the
                            // device gets nothing for a rejected un-check.
                            fragment.openAncToggle.setChecked(true);
                            return;
                        } else {
                            fragment.leftOpenAnc = true;
                        }
                        // The bits go in the order transparent, open ANC, close. If bitString maps
                        // true to 1 and false to 0, all three on gives 111, which is 7 and sends
                        // 07. Open ANC off gives 101, which is 5 and sends 05. Values 0 to 7 are
                        // one hex digit, so the leading 0 always makes two characters.
                        command = "0" + Integer.toHexString(Integer.parseInt(PressKeyFragment.bitString(fragment.leftTransparent) + PressKeyFragment.bitString(fragment.leftOpenAnc) + PressKeyFragment.bitString(fragment.leftClose), 2));
                        // On shared-setting models, the right flags are overwritten with the left
                        // ones, so a later edit on the right side starts from the same state.
                        if (HeadsetFeatures.isGroupTenCode(fragment.code) || HeadsetFeatures.isModeSupported("gesture", fragment.code)) {
                            fragment.rightOpenAnc = fragment.leftOpenAnc;
                            fragment.rightTransparent = fragment.leftTransparent;
                            fragment.rightClose = fragment.leftClose;
                            PressKeyFragment.sendCommand(fragment, command, command);
                        } else {
                            // The left command goes first and the right side gets FF.
                            PressKeyFragment.sendCommand(fragment, command, "FF");
                        }
                    } else {
                        // The right-side branch applies the same rule to the right flags.
                        if (fragment.transparentToggle.isChecked() && fragment.closeToggle.isChecked()) {
                            fragment.rightOpenAnc = isChecked;
                        } else if (!isChecked) {
                            fragment.openAncToggle.setChecked(true);
                            return;
                        } else {
                            fragment.rightOpenAnc = true;
                        }
                        command = "0" + Integer.toHexString(Integer.parseInt(PressKeyFragment.bitString(fragment.rightTransparent) + PressKeyFragment.bitString(fragment.rightOpenAnc) + PressKeyFragment.bitString(fragment.rightClose), 2));
                        if (HeadsetFeatures.isGroupTenCode(fragment.code) || HeadsetFeatures.isModeSupported("gesture", fragment.code)) {
                            fragment.leftOpenAnc = fragment.rightOpenAnc;
                            fragment.leftTransparent = fragment.rightTransparent;
                            fragment.leftClose = fragment.rightClose;
                            PressKeyFragment.sendCommand(fragment, command, command);
                        } else {
                            // The argument order is swapped here: FF goes to the left side and the
                            // command to the right.
                            PressKeyFragment.sendCommand(fragment, "FF", command);
                        }
                    }
                } catch (Exception e) {
                    // A parse or send failure is only logged. The flag set above stays changed
                    // even if nothing reached the device.
                    ErrorLogger.logError("OpenAnc onCheckedChanged error: ", e, "M8MiHeadsetPressKeyFrag");
                }
                break;
            // The transparent toggle is the highest bit. With open ANC and close on, un-checking
            // it gives 011, which sends 03.
            case 1:
                try {
                    String command;
                    if (fragment.side.equals("left")) {
                        if (fragment.openAncToggle.isChecked() && fragment.closeToggle.isChecked()) {
                            fragment.leftTransparent = isChecked;
                        } else if (!isChecked) {
                            // As in the open-ANC case, a rejected un-check re-checks the toggle
                            // and sends nothing.
                            fragment.transparentToggle.setChecked(true);
                            return;
                        } else {
                            fragment.leftTransparent = true;
                        }
                        command = "0" + Integer.toHexString(Integer.parseInt(PressKeyFragment.bitString(fragment.leftTransparent) + PressKeyFragment.bitString(fragment.leftOpenAnc) + PressKeyFragment.bitString(fragment.leftClose), 2));
                        if (HeadsetFeatures.isGroupTenCode(fragment.code) || HeadsetFeatures.isModeSupported("gesture", fragment.code)) {
                            fragment.rightOpenAnc = fragment.leftOpenAnc;
                            fragment.rightTransparent = fragment.leftTransparent;
                            fragment.rightClose = fragment.leftClose;
                            PressKeyFragment.sendCommand(fragment, command, command);
                        } else {
                            PressKeyFragment.sendCommand(fragment, command, "FF");
                        }
                    } else {
                        if (fragment.openAncToggle.isChecked() && fragment.closeToggle.isChecked()) {
                            fragment.rightTransparent = isChecked;
                        } else if (!isChecked) {
                            fragment.transparentToggle.setChecked(true);
                            return;
                        } else {
                            fragment.rightTransparent = true;
                        }
                        // Same bit order on the right side: transparent, open ANC, then close.
                        command = "0" + Integer.toHexString(Integer.parseInt(PressKeyFragment.bitString(fragment.rightTransparent) + PressKeyFragment.bitString(fragment.rightOpenAnc) + PressKeyFragment.bitString(fragment.rightClose), 2));
                        if (HeadsetFeatures.isGroupTenCode(fragment.code) || HeadsetFeatures.isModeSupported("gesture", fragment.code)) {
                            fragment.leftOpenAnc = fragment.rightOpenAnc;
                            fragment.leftTransparent = fragment.rightTransparent;
                            fragment.leftClose = fragment.rightClose;
                            PressKeyFragment.sendCommand(fragment, command, command);
                        } else {
                            // The left side gets FF and the right side the command, as in the
                            // other right-side branches.
                            PressKeyFragment.sendCommand(fragment, "FF", command);
                        }
                    }
                } catch (Exception e) {
                    ErrorLogger.logError("Transparent onCheckedChanged error: ", e, "M8MiHeadsetPressKeyFrag");
                }
                break;
            // The close toggle is the lowest bit. With the other two on, un-checking it gives 110,
            // which sends 06.
            default:
                try {
                    String command;
                    if (fragment.side.equals("left")) {
                        if (fragment.openAncToggle.isChecked() && fragment.transparentToggle.isChecked()) {
                            fragment.leftClose = isChecked;
                        } else if (!isChecked) {
                            fragment.closeToggle.setChecked(true);
                            return;
                        } else {
                            fragment.leftClose = true;
                        }
                        // Built from the left flags only; on shared-setting models the copies
                        // below make the right side match.
                        command = "0" + Integer.toHexString(Integer.parseInt(PressKeyFragment.bitString(fragment.leftTransparent) + PressKeyFragment.bitString(fragment.leftOpenAnc) + PressKeyFragment.bitString(fragment.leftClose), 2));
                        if (HeadsetFeatures.isGroupTenCode(fragment.code) || HeadsetFeatures.isModeSupported("gesture", fragment.code)) {
                            fragment.rightOpenAnc = fragment.leftOpenAnc;
                            fragment.rightTransparent = fragment.leftTransparent;
                            fragment.rightClose = fragment.leftClose;
                            PressKeyFragment.sendCommand(fragment, command, command);
                        } else {
                            PressKeyFragment.sendCommand(fragment, command, "FF");
                        }
                    } else {
                        if (fragment.openAncToggle.isChecked() && fragment.transparentToggle.isChecked()) {
                            fragment.rightClose = isChecked;
                        } else if (!isChecked) {
                            fragment.closeToggle.setChecked(true);
                            return;
                        } else {
                            fragment.rightClose = true;
                        }
                        // Right-side close command; for example, transparent off with open ANC and
                        // close on gives 011 and sends 03.
                        command = "0" + Integer.toHexString(Integer.parseInt(PressKeyFragment.bitString(fragment.rightTransparent) + PressKeyFragment.bitString(fragment.rightOpenAnc) + PressKeyFragment.bitString(fragment.rightClose), 2));
                        if (HeadsetFeatures.isGroupTenCode(fragment.code) || HeadsetFeatures.isModeSupported("gesture", fragment.code)) {
                            fragment.leftOpenAnc = fragment.rightOpenAnc;
                            fragment.leftTransparent = fragment.rightTransparent;
                            fragment.leftClose = fragment.rightClose;
                            PressKeyFragment.sendCommand(fragment, command, command);
                        } else {
                            PressKeyFragment.sendCommand(fragment, "FF", command);
                        }
                    }
                } catch (Exception e) {
                    // Errors in the close case are logged under their own label, so the log shows
                    // which toggle failed.
                    ErrorLogger.logError("Close onCheckedChanged error: ", e, "M8MiHeadsetPressKeyFrag");
                }
        }

    }

}
