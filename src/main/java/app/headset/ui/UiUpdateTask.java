/*
 * Applies a UI state change on whatever thread runs it, in one of two forms chosen by kind. Kind
 * MODE_AUTO_UPGRADE expects an AutoUpgradeState as target and updates its checkbox preference. Any
 * other kind expects a HeadsetFindFragment and restyles its left, right and third cards from the
 * two flags. The meaning of enabled and clickable depends on kind;
 * AutoUpgradeState.notifySilentUpgrade passes its enableClick as enabled and its status as
 * clickable.
 */
package app.headset.ui;

import bz.zaa.mibudsm8.R;

import app.util.FragmentViewUtils;

import app.headset3.HeadsetFindFragment;

import app.util2.HeadsetFeatures;

import app.device.DeviceUtils;

import android.content.Context;

import androidx.cardview.widget.CardView;

/**
 * Runnable that applies UI state updates: either the auto-upgrade preference
 * ({@link #MODE_AUTO_UPGRADE}) or the connection cards of the find fragment.
 */
public final class UiUpdateTask implements Runnable {
    /**
     * Kind value for the preference branch; notifySilentUpgrade posts tasks with it.
     */
    static final int MODE_AUTO_UPGRADE = 0;

    /**
     * Any value other than MODE_AUTO_UPGRADE selects the find-fragment branch. A target of the
     * wrong type throws ClassCastException when the task runs.
     */
    public final int kind;
    public final Object target;
    /**
     * For MODE_AUTO_UPGRADE, true enables the preference. For the fragment, it is the right side's
     * connection flag and half of the left side's condition.
     */
    public final boolean enabled;
    /**
     * For MODE_AUTO_UPGRADE, it is the checked value used when enabled is false and the
     * group-eleven case does not apply. For the fragment, it drives the third card and the other
     * half of the left side's condition.
     */
    public final boolean clickable;

    public UiUpdateTask(Object target, boolean enabled, boolean clickable, int kind) {
        this.kind = kind;
        this.target = target;
        this.enabled = enabled;
        this.clickable = clickable;
    }

    @Override
    public void run() {
        switch (kind) {
            case MODE_AUTO_UPGRADE:
                AutoUpgradeState state = (AutoUpgradeState) target;
                try {
                    // With no preference attached, the task does nothing.
                    if (state.preference != null) {
                        // enabled takes priority. When it is false and the connected device's
                        // model is a group-eleven code, both the checked and enabled states get false whatever clickable
                        // is. Otherwise only the checked state receives clickable. Any exception here, such as
                        // from a cleared context, is printed and the task ends.
                        if (enabled) {
                            // The enabled branch leaves the checked state untouched.
                            state.preference.setEnabled(true);
                        } else if (DeviceUtils.isDeviceConnected(
                                (Context) state.contextRef.get(),
                                state.device)
                                && HeadsetFeatures.isGroupElevenCode(
                                        state.model)) {
                            state.preference.setChecked(false);
                            state.preference.setEnabled(false);
                        } else {
                            state.preference.setChecked(clickable);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            default:
                // Unlike the preference branch, this one has no catch, so a null rootView or any
                // other failure here propagates to whoever runs the task.
                HeadsetFindFragment fragment = (HeadsetFindFragment) target;
                // Looked up here, but used only when the left side is shown as disconnected.
                CardView cardView = fragment.rootView
                        .findViewById(R.id.card_left);

                // The left side counts as connected only when both flags are true. Example:
                // enabled true with clickable false styles the left card as disconnected, while
                // the right card may still show connected.
                if (enabled && clickable) {
                    // Within this method, the connected branch never restores the icon image or
                    // the card background that the disconnected branch changes.
                    fragment.onAllConnected();
                    FragmentViewUtils.setTextColorFromActivity(
                            fragment.activity,
                            R.color.color_007aff,
                            fragment.leftNameView);
                    FragmentViewUtils.setTextColorFromActivity(
                            fragment.activity,
                            R.color.color_007aff,
                            fragment.leftStatusText);
                    fragment.leftStatusText.setText(R.string.state_connected);
                    fragment.leftIcon.setAlpha(1.0f);
                } else {
                    // Disconnected look: icon faded to 0.1 alpha, silver text, the disconnect
                    // label, the cover image and the loading gray card background.
                    fragment.leftIcon.setAlpha(0.1f);
                    FragmentViewUtils.setTextColorFromActivity(
                            fragment.activity,
                            R.color.silver,
                            fragment.leftNameView);
                    FragmentViewUtils.setTextColorFromActivity(
                            fragment.activity,
                            R.color.silver,
                            fragment.leftStatusText);
                    fragment.leftStatusText.setText(R.string.state_disconnect);
                    fragment.leftIcon.setImageResource(R.drawable.cover);
                    cardView.setCardBackgroundColor(
                            fragment.activity
                                    .getResources()
                                    .getColor(
                                            R.color
                                                    .gray_back_ground_loading_color));
                }

                // The right side depends on enabled alone. When it is enabled but rightPlaying is
                // set, nothing here runs, so the right views keep their previous look.
                if (!enabled) {
                    // Applies the same disconnected styling as the left side, to the right card.
                    fragment.rightIcon.setAlpha(0.1f);
                    FragmentViewUtils.setTextColorFromActivity(
                            fragment.activity,
                            R.color.silver,
                            fragment.rightNameView);
                    FragmentViewUtils.setTextColorFromActivity(
                            fragment.activity,
                            R.color.silver,
                            fragment.rightStatusText);
                    fragment.rightStatusText.setText(R.string.state_disconnect);
                    fragment.rightIcon.setImageResource(R.drawable.cover);
                    ((CardView) fragment.rootView.findViewById(
                                    R.id.card_right))
                            .setCardBackgroundColor(
                                    fragment.activity
                                            .getResources()
                                            .getColor(
                                                    R.color
                                                            .gray_back_ground_loading_color));
                } else if (!fragment.rightPlaying) {
                    // Unlike the left side, the right side's connected path makes no
                    // onAllConnected call.
                    fragment.rightIcon.setAlpha(1.0f);
                    FragmentViewUtils.setTextColorFromActivity(
                            fragment.activity,
                            R.color.color_007aff,
                            fragment.rightNameView);
                    FragmentViewUtils.setTextColorFromActivity(
                            fragment.activity,
                            R.color.color_007aff,
                            fragment.rightStatusText);
                    fragment.rightStatusText.setText(R.string.state_connected);
                }

                // The box side depends on clickable alone. bothPlaying suppresses its connected
                // styling the same way rightPlaying does for the right side.
                if (!clickable) {
                    // Applies the same disconnected styling, to the third card, whose card id is
                    // card_edge.
                    fragment.thirdIcon.setAlpha(0.1f);
                    FragmentViewUtils.setTextColorFromActivity(
                            fragment.activity,
                            R.color.silver,
                            fragment.thirdNameView);
                    FragmentViewUtils.setTextColorFromActivity(
                            fragment.activity,
                            R.color.silver,
                            fragment.thirdStatusText);
                    fragment.thirdStatusText.setText(R.string.state_disconnect);
                    fragment.thirdIcon.setImageResource(R.drawable.cover);
                    ((CardView) fragment.rootView.findViewById(
                                    R.id.card_edge))
                            .setCardBackgroundColor(
                                    fragment.activity
                                            .getResources()
                                            .getColor(
                                                    R.color
                                                            .gray_back_ground_loading_color));
                } else if (!fragment.bothPlaying) {
                    FragmentViewUtils.setTextColorFromActivity(
                            fragment.activity,
                            R.color.color_007aff,
                            fragment.thirdNameView);
                    FragmentViewUtils.setTextColorFromActivity(
                            fragment.activity,
                            R.color.color_007aff,
                            fragment.thirdStatusText);
                    fragment.thirdStatusText.setText(R.string.state_connected);
                    fragment.thirdIcon.setAlpha(1.0f);
                }
                break;
        }
    }
}
