/*
 * Click handler for the about page's buttons: at click time it looks up the fragment's activity,
 * then either opens the settings screen or finishes the activity.
 */
package app.headset3;

import android.content.Intent;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import bz.zaa.mibudsm8.ui.activities.SettingsActivity;

/** Buttons of the about page: mode 0 opens the app settings, mode 1 closes the app's screen. */
public final class AboutClickListener implements View.OnClickListener {
    public final AboutFragment fragment;
    public final int mode;

    public AboutClickListener(AboutFragment fragment, int mode) {
        this.fragment = fragment;
        this.mode = mode;
    }

    @Override
    public void onClick(View view) {
        FragmentActivity activity = fragment.getActivity();
        if (activity == null) {
            return;
        }
        // Only AboutFragment.VERSION_MODE opens the settings; every other mode value finishes the
        // activity.
        if (mode == AboutFragment.VERSION_MODE) {
            activity.startActivity(new Intent(activity, SettingsActivity.class));
        } else {
            activity.finish();
        }
    }
}
