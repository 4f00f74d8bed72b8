package app.headset.ui;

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
     * Any other kind treats target as a HeadsetFindFragment. The target must match the kind,
     * because the cast happens outside any try and a mismatch throws from run.
     */
    static final int MODE_AUTO_UPGRADE = 0;

    public final int kind;
    public final Object target;
    public final boolean enabled;
    public final boolean clickable;

    /**
     * The argument order differs from the field order. notifySilentUpgrade passes its enableClick
     * as enabled and its status as clickable.
     */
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
                    if (state.preference != null) {
                        // enabled takes priority. When it is false and the connected device's
                        // model is a group-eleven code, both D and u get false whatever clickable
                        // is. Otherwise only D receives clickable. Any exception here, such as
                        // from a cleared context, is printed and the task ends.
                        if (enabled) {
                            state.preference.u(true);
                        } else if (DeviceUtils.isDeviceConnected(
                                (Context) state.contextRef.get(),
                                state.device)
                                && HeadsetFeatures.isGroupElevenCode(
                                        state.model)) {
                            state.preference.D(false);
                            state.preference.u(false);
                        } else {
                            state.preference.D(clickable);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            default:
                HeadsetFindFragment fragment = (HeadsetFindFragment) target;
                // This is looked up before the branches, but only the disconnected left path uses
                // it.
                CardView cardView = fragment.rootView
                        .findViewById(R.id.loadingTextLayout);

                // The left side shows connected only when both flags are true. This is also the
                // only path that calls onAllConnected.
                if (enabled && clickable) {
                    fragment.onAllConnected();
                    FragmentViewUtils.setTextColorFromActivity(
                            fragment.activity,
                            R.color.color_007aff,
                            fragment.leftNameText);
                    FragmentViewUtils.setTextColorFromActivity(
                            fragment.activity,
                            R.color.color_007aff,
                            fragment.leftStateText);
                    fragment.leftStateText.setText(R.string.state_connected);
                    fragment.leftImage.setAlpha(1.0f);
                } else {
                    fragment.leftImage.setAlpha(0.1f);
                    FragmentViewUtils.setTextColorFromActivity(
                            fragment.activity,
                            R.color.silver,
                            fragment.leftNameText);
                    FragmentViewUtils.setTextColorFromActivity(
                            fragment.activity,
                            R.color.silver,
                            fragment.leftStateText);
                    fragment.leftStateText.setText(R.string.state_disconnect);
                    fragment.leftImage.setImageResource(R.drawable.cover);
                    cardView.setCardBackgroundColor(
                            fragment.activity
                                    .getResources()
                                    .getColor(
                                            R.color
                                                    .gray_back_ground_loading_color));
                }

                // The right side depends on enabled alone. When it is enabled but rightBusy is
                // set, nothing here runs, so the right views keep their previous look.
                if (!enabled) {
                    fragment.rightImage.setAlpha(0.1f);
                    FragmentViewUtils.setTextColorFromActivity(
                            fragment.activity,
                            R.color.silver,
                            fragment.rightNameText);
                    FragmentViewUtils.setTextColorFromActivity(
                            fragment.activity,
                            R.color.silver,
                            fragment.rightStateText);
                    fragment.rightStateText.setText(R.string.state_disconnect);
                    fragment.rightImage.setImageResource(R.drawable.cover);
                    ((CardView) fragment.rootView.findViewById(
                                    R.id.right_loadingTextLayout))
                            .setCardBackgroundColor(
                                    fragment.activity
                                            .getResources()
                                            .getColor(
                                                    R.color
                                                            .gray_back_ground_loading_color));
                } else if (!fragment.rightBusy) {
                    fragment.rightImage.setAlpha(1.0f);
                    FragmentViewUtils.setTextColorFromActivity(
                            fragment.activity,
                            R.color.color_007aff,
                            fragment.rightNameText);
                    FragmentViewUtils.setTextColorFromActivity(
                            fragment.activity,
                            R.color.color_007aff,
                            fragment.rightStateText);
                    fragment.rightStateText.setText(R.string.state_connected);
                }

                // The box side depends on clickable alone. boxBusy suppresses its connected
                // styling the same way rightBusy does for the right side.
                if (!clickable) {
                    fragment.boxImage.setAlpha(0.1f);
                    FragmentViewUtils.setTextColorFromActivity(
                            fragment.activity,
                            R.color.silver,
                            fragment.boxNameText);
                    FragmentViewUtils.setTextColorFromActivity(
                            fragment.activity,
                            R.color.silver,
                            fragment.boxStateText);
                    fragment.boxStateText.setText(R.string.state_disconnect);
                    fragment.boxImage.setImageResource(R.drawable.cover);
                    ((CardView) fragment.rootView.findViewById(
                                    R.id.box_loadingTextLayout))
                            .setCardBackgroundColor(
                                    fragment.activity
                                            .getResources()
                                            .getColor(
                                                    R.color
                                                            .gray_back_ground_loading_color));
                } else if (!fragment.boxBusy) {
                    FragmentViewUtils.setTextColorFromActivity(
                            fragment.activity,
                            R.color.color_007aff,
                            fragment.boxNameText);
                    FragmentViewUtils.setTextColorFromActivity(
                            fragment.activity,
                            R.color.color_007aff,
                            fragment.boxStateText);
                    fragment.boxStateText.setText(R.string.state_connected);
                    fragment.boxImage.setAlpha(1.0f);
                }
                break;
        }
    }
}
