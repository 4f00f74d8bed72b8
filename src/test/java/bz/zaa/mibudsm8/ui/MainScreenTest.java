/*
 * Starts the main activity under different consent and permission states and checks what it shows.
 * A fresh start shows the agreement dialog, and agreeing leads to a permission request. Already
 * granted Bluetooth permissions mean no dialog at all. With no supported earbuds the placeholder
 * shows its model list and buttons to the system Bluetooth settings and the app settings. The
 * agreement is the is_user_agree preference, read through AppUtils.
 */
package bz.zaa.mibudsm8.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import app.util2.AppUtils;
import bz.zaa.mibudsm8.R;
import bz.zaa.mibudsm8.ui.activities.MiuiHeadsetActivity;
import bz.zaa.mibudsm8.ui.activities.SettingsActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** Consent and Bluetooth permission, and the placeholder main screen without earbuds. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private MiuiHeadsetActivity start() {
        // Idling after setup lets the dialog or permission request the activity posts appear
        // before a test looks for it.
        MiuiHeadsetActivity activity = Robolectric.buildActivity(MiuiHeadsetActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void freshStartAsksForAgreementThenForBluetoothPermissions() {
        MiuiHeadsetActivity activity = start();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rl).getVisibility());
        assertFalse(AppUtils.getBooleanPref("is_user_agree", false));
        // Until the user agrees, no service has been started.
        assertNull(shadowOf(app).getNextStartedService());

        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The effects of the click are posted, so they run only on this idle.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(AppUtils.getBooleanPref("is_user_agree", false));
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Agreeing stores the preference and starts the permission request, whose request code is
        // checked here.
        assertEquals(1121, request.requestCode);
    }

    @Test
    public void grantedPermissionsCountAsAgreement() {
        // Granted before the activity starts, the permissions alone mark the user as agreed.
        shadowOf(app).grantPermissions(AppUtils.bluetoothPermissions);
        start();
        assertTrue(AppUtils.getBooleanPref("is_user_agree", false));
        // Robolectric clears the latest dialog between tests, so null means this start showed
        // none.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void withoutSupportedEarbudsThePlaceholderListsModelsAndLeadsToSettings() {
        shadowOf(app).grantPermissions(AppUtils.bluetoothPermissions);
        // Both agreement and permissions are in place, so no dialog or request comes before the
        // placeholder.
        AppUtils.putBooleanPref("is_user_agree", true);
        MiuiHeadsetActivity activity = start();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rl).getVisibility());
        // With no supported earbuds the placeholder rl stays visible and the content frame is
        // hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.fl_content).getVisibility());
        RecyclerView models = activity.findViewById(R.id.rvDev);
        assertTrue(models.getAdapter().getItemCount() > 0);

        // btn opens the system Bluetooth settings.
        activity.findViewById(R.id.btn).performClick();
        Intent bluetoothSettings = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_BLUETOOTH_SETTINGS, bluetoothSettings.getAction());

        activity.findViewById(R.id.ib).performClick();
        Intent settings = shadowOf(app).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), settings.getComponent().getClassName());
        // Builds the settings screen from the exact intent the ib button started, to check that it
        // opens and keeps running.
        SettingsActivity opened = Robolectric.buildActivity(SettingsActivity.class, settings).setup().get();
        assertNotNull(opened.getWindow().getDecorView());
        assertFalse(opened.isFinishing());
    }
}
