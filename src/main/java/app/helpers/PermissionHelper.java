package app.helpers;

import android.app.Activity;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

/**
 * Asks for runtime permissions on behalf of a host. type 0 is an AppCompatActivity, 1 any other
 * activity, 2 a fragment.
 */
public final class PermissionHelper {
    public final Object host;
    public final int type;

    public PermissionHelper(AppCompatActivity activity) {
        this.host = activity;
        this.type = 0;
    }

    public PermissionHelper(Activity activity) {
        this.host = activity;
        this.type = activity instanceof AppCompatActivity ? 0 : 1;
    }

    public PermissionHelper(Fragment fragment) {
        this.host = fragment;
        this.type = 2;
    }

    /** The activity of the host; null for a fragment not attached to one. */
    public Activity getActivity() {
        return type == 2 ? ((Fragment) host).getActivity() : (Activity) host;
    }

    public void requestPermissions(String[] perms, int requestCode) {
        if (type == 2) {
            ((Fragment) host).requestPermissions(perms, requestCode);
        } else {
            ActivityCompat.requestPermissions((Activity) host, perms, requestCode);
        }
    }
}
