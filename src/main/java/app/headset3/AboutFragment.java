/*
 * Builds the about screen. It inflates its layout, blanks the host's action-bar title, hides a
 * toolbar in the host activity, writes a fixed version label, and gives each of two buttons an
 * AboutClickListener, told apart only by the int 0 or 1.
 */
package app.headset3;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import kotlin.jvm.internal.Intrinsics;

public final class AboutFragment extends androidx.fragment.app.Fragment {
    public static final int VERSION_MODE = 0;
    public View rootView;

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // Kept in a field so the lookups below can reach it. attachToRoot is false because the
        // framework adds the returned view to the container itself.
        this.rootView = layoutInflater.inflate(2131558477, viewGroup, false);
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        // Throws if the fragment is not attached. The cast above also requires the host to be an
        // AppCompatActivity.
        Intrinsics.checkNotNull(activity);
        ActionBar titleBar = activity.getSupportActionBar();
        if (titleBar != null) {
            titleBar.setTitle("");
        }
        AppCompatActivity hostActivity = (AppCompatActivity) getActivity();
        Intrinsics.checkNotNull(hostActivity);
        Toolbar toolbar = (Toolbar) hostActivity.findViewById(2131362637);
        // The toolbar is looked up in the activity, not in this layout, so hiding it affects the
        // host screen.
        if (toolbar != null) {
            toolbar.setVisibility(View.GONE);
        }
        View view = this.rootView;

        TextView textView;
        if (view != null) {
            textView = (TextView) view.findViewById(2131362713);
        } else {
            textView = null;
        }
        if (textView != null) {
            textView.setText("v1.15.0");
        }
        View parent = this.rootView;
        if (parent != null) {
            Button button = (Button) parent.findViewById(2131361939);
            if (button != null) {
                // Both buttons share one listener class; only the int passed, VERSION_MODE (0)
                // here and 1 below, distinguishes them.
                button.setOnClickListener(new AboutClickListener(this, VERSION_MODE));
            }
        }
        View container = this.rootView;
        if (container != null) {
            Button button2 = (Button) container.findViewById(2131361938);
            if (button2 != null) {
                button2.setOnClickListener(new AboutClickListener(this, 1));
            }
        }
        View result = this.rootView;
        // Throws instead of handing the framework a null view.
        Intrinsics.checkNotNull(result);
        return result;
    }
}
