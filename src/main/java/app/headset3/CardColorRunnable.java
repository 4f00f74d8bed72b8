/*
 * Restyles one card in the fragment's card container to show whether its earphone is sounding,
 * running as a Runnable. The action picks the card: 0 for the left card, 1 for the right card, and
 * any other value for the card found by card_edge. The highlight flag chooses between the sounding
 * look and the connected look. Each branch changes the name colour, status text and colour, icon
 * and card background together, so these four always match. Because it touches views, it has to
 * run on the UI thread.
 */
package app.headset3;

import androidx.cardview.widget.CardView;

import app.util.FragmentViewUtils;
import bz.zaa.mibudsm8.R;

public final class CardColorRunnable implements Runnable {
    /**
     * Selects the card: 0 is left, 1 is right, and anything else is the third card. An unexpected
     * value therefore restyles the third card rather than failing.
     */
    public final int action;
    public final HeadsetFindFragment fragment;
    /**
     * True applies the sounding style: highlight colour, earphone_sounding text, active icon and
     * card_sounding background. False applies the connected text and colour, but the background
     * uses card_disconnected.
     */
    public final boolean highlight;

    public CardColorRunnable(HeadsetFindFragment frag, boolean val, int act) {
        this.action = act;
        this.fragment = frag;
        this.highlight = val;
    }

    @Override
    public final void run() {
        // Holds the background colour chosen by whichever branch runs. It is applied to the card
        // only after the text and icon updates.
        int c;
        switch (this.action) {
            case 0:
                // The card is looked up in cardContainer on every run; an id missing from that
                // container gives null at setCardBackgroundColor.
                CardView card = (CardView) this.fragment.cardContainer.findViewById(R.id.card_left);
                if (this.highlight) {
                    FragmentViewUtils.setTextColorFromActivity(this.fragment.activity, R.color.colorHighlight, this.fragment.leftNameView);
                    this.fragment.leftStatusText.setText(R.string.earphone_sounding);
                    FragmentViewUtils.setTextColorFromActivity(this.fragment.activity, R.color.colorHighlight, this.fragment.leftStatusText);
                    this.fragment.leftIcon.setImageResource(R.drawable.ic_local_active);
                    c = this.fragment.activity.getResources().getColor(R.color.card_sounding);
                } else {
                    FragmentViewUtils.setTextColorFromActivity(this.fragment.activity, R.color.colorConnected, this.fragment.leftNameView);
                    this.fragment.leftStatusText.setText(R.string.earphone_connected_normal);
                    FragmentViewUtils.setTextColorFromActivity(this.fragment.activity, R.color.colorConnected, this.fragment.leftStatusText);
                    this.fragment.leftIcon.setImageResource(R.drawable.ic_local);
                    c = this.fragment.activity.getResources().getColor(R.color.card_disconnected);
                }
                card.setCardBackgroundColor(c);
                // Returns so control does not fall through into the right-card case.
                return;
            case 1:
                CardView card2 = (CardView) this.fragment.cardContainer.findViewById(R.id.card_right);
                if (this.highlight) {
                    FragmentViewUtils.setTextColorFromActivity(this.fragment.activity, R.color.colorHighlight, this.fragment.rightNameView);
                    this.fragment.rightStatusText.setText(R.string.earphone_sounding);
                    FragmentViewUtils.setTextColorFromActivity(this.fragment.activity, R.color.colorHighlight, this.fragment.rightStatusText);
                    this.fragment.rightIcon.setImageResource(R.drawable.ic_right_active);
                    c = this.fragment.activity.getResources().getColor(R.color.card_sounding);
                } else {
                    FragmentViewUtils.setTextColorFromActivity(this.fragment.activity, R.color.colorConnected, this.fragment.rightNameView);
                    this.fragment.rightStatusText.setText(R.string.earphone_connected_normal);
                    FragmentViewUtils.setTextColorFromActivity(this.fragment.activity, R.color.colorConnected, this.fragment.rightStatusText);
                    this.fragment.rightIcon.setImageResource(R.drawable.ic_local);
                    c = this.fragment.activity.getResources().getColor(R.color.card_disconnected);
                }
                card2.setCardBackgroundColor(c);
                return;
            default:
                // Catches every action other than 0 and 1 and styles the card_edge card with the
                // third name, status and icon views.
                CardView card3 = (CardView) this.fragment.cardContainer.findViewById(R.id.card_edge);
                if (this.highlight) {
                    FragmentViewUtils.setTextColorFromActivity(this.fragment.activity, R.color.colorHighlight, this.fragment.thirdNameView);
                    this.fragment.thirdStatusText.setText(R.string.earphone_sounding);
                    FragmentViewUtils.setTextColorFromActivity(this.fragment.activity, R.color.colorHighlight, this.fragment.thirdStatusText);
                    this.fragment.thirdIcon.setImageResource(R.drawable.ic_xiaoai_edge_sounding_bg);
                    c = this.fragment.activity.getResources().getColor(R.color.card_sounding);
                } else {
                    FragmentViewUtils.setTextColorFromActivity(this.fragment.activity, R.color.colorConnected, this.fragment.thirdNameView);
                    this.fragment.thirdStatusText.setText(R.string.earphone_connected_normal);
                    FragmentViewUtils.setTextColorFromActivity(this.fragment.activity, R.color.colorConnected, this.fragment.thirdStatusText);
                    this.fragment.thirdIcon.setImageResource(R.drawable.ic_local);
                    c = this.fragment.activity.getResources().getColor(R.color.card_disconnected);
                }
                card3.setCardBackgroundColor(c);
                return;
        }
    }
}
