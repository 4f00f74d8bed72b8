/*
 * Applies connection-state styling to the fragment's views, with the action chosen at
 * construction. Action 0 means disconnected, 1 means connected, and any other value resets all
 * three earphone cards to the disconnected look. The disconnected case also clears the fragment's
 * connection and playing flags, so later taps handled by EarphoneClickListener see no connected
 * earphone. It also queues the card reset on the UI thread. The connected case only restores the
 * header styling and shows the progress view; it sets no connection flags.
 */
package app.headset3;

import android.util.Log;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import app.util.FragmentViewUtils;
import bz.zaa.mibudsm8.R;

public final class FindStateRunnable implements Runnable {
    public final int action;
    public final HeadsetFindFragment fragment;

    public FindStateRunnable(HeadsetFindFragment frag, int act) {
        this.action = act;
        this.fragment = frag;
    }

    @Override
    public final void run() {
        switch (this.action) {
            case 0:
                FragmentViewUtils.setTextColorFromActivity(this.fragment.activity, R.color.colorDisconnected, this.fragment.titleText);
                this.fragment.statusIcon.setImageResource(R.drawable.ic_xiaoai_edge_offline_bg);
                this.fragment.statusLabel.setText(R.string.edge_disconnect);
                // Alpha 0.3 dims the status view while disconnected, and case 1 sets it back to
                // 1.0.
                this.fragment.statusView.setAlpha(0.3f);
                Log.d("M8MiHeadsetFindFrag", "item disconnect ");
                // Posts action 2 through runOnUiThread; when already on the UI thread, Android
                // runs it at once, before the flags below are cleared. getActivity() must be
                // non-null at this point.
                this.fragment.getActivity().runOnUiThread(new FindStateRunnable(this.fragment, 2));
                // Writes the flag fields directly rather than through the setters that the click
                // listeners call.
                this.fragment.leftConnected = false;
                this.fragment.rightConnected = false;
                this.fragment.leftPlaying = false;
                this.fragment.rightPlaying = false;
                this.fragment.bothPlaying = false;
                // 8 is View.GONE; case 1 passes 0, which is View.VISIBLE.
                this.fragment.progressView.setVisibility(8);
                return;
            case 1:
                FragmentViewUtils.setTextColorFromActivity(this.fragment.activity, R.color.colorConnected, this.fragment.titleText);
                this.fragment.statusIcon.setImageResource(R.drawable.ic_xiaoai_edge_link_bg);
                this.fragment.statusLabel.setText(R.string.edge_connected);
                this.fragment.statusView.setAlpha(1.0f);
                this.fragment.progressView.setVisibility(0);
                return;
            default:
                // Alpha 0.1 fades every card icon. Nothing in this class restores it, and
                // CardColorRunnable does not change alpha.
                this.fragment.thirdIcon.setAlpha(0.1f);
                this.fragment.leftIcon.setAlpha(0.1f);
                this.fragment.rightIcon.setAlpha(0.1f);
                FragmentViewUtils.setTextColorFromActivity(this.fragment.activity, R.color.colorDisconnected, this.fragment.thirdNameView);
                FragmentViewUtils.setTextColorFromActivity(this.fragment.activity, R.color.colorDisconnected, this.fragment.thirdStatusText);
                // Each card gets the same pattern: disconnected colour on its name and status, the
                // disconnected text, the ic_local icon and the card_disconnected background.
                this.fragment.thirdStatusText.setText(R.string.earphone_disconnected_legacy);
                this.fragment.thirdIcon.setImageResource(R.drawable.ic_local);
                ((CardView) this.fragment.cardContainer.findViewById(R.id.card_edge)).setCardBackgroundColor(this.fragment.activity.getResources().getColor(R.color.card_disconnected));
                FragmentViewUtils.setTextColorFromActivity(this.fragment.activity, R.color.colorDisconnected, this.fragment.rightNameView);
                FragmentViewUtils.setTextColorFromActivity(this.fragment.activity, R.color.colorDisconnected, this.fragment.rightStatusText);
                this.fragment.rightStatusText.setText(R.string.earphone_disconnected_legacy);
                this.fragment.rightIcon.setImageResource(R.drawable.ic_local);
                ((CardView) this.fragment.cardContainer.findViewById(R.id.card_right)).setCardBackgroundColor(this.fragment.activity.getResources().getColor(R.color.card_disconnected));
                FragmentViewUtils.setTextColorFromActivity(this.fragment.activity, R.color.colorDisconnected, this.fragment.leftNameView);
                FragmentViewUtils.setTextColorFromActivity(this.fragment.activity, R.color.colorDisconnected, this.fragment.leftStatusText);
                this.fragment.leftStatusText.setText(R.string.earphone_disconnected_legacy);
                this.fragment.leftIcon.setImageResource(R.drawable.ic_local);
                ((CardView) this.fragment.cardContainer.findViewById(R.id.card_left)).setCardBackgroundColor(this.fragment.activity.getResources().getColor(R.color.card_disconnected));
                return;
        }
    }
}
