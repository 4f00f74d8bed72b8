/*
 * Checks the home-screen battery widget under Robolectric's native graphics. earbuds() sets up
 * bonded earbuds with a cached battery string in the DeviceIdCached preferences. A widget is then
 * placed or bound through ShadowAppWidgetManager, and the pictures it shows are compared pixel for
 * pixel with what WidgetUpdater.drawBatteryIcon draws. The periodic WorkManager refresh is checked
 * by its unique name, and MiBudsWidgetUpdateWorker is also run directly. The last tests go from
 * the widget list to the per-widget settings screen and back to the widget's views, awaiting
 * updates that arrive off the test thread.
 */
package bz.zaa.mibudsm8.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static bz.zaa.mibudsm8.Host.await;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.WorkerFactory;
import androidx.work.WorkerParameters;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;
import app.bluetooth.widget.WidgetUpdater;
import app.util2.AppUtils;
import bz.zaa.mibudsm8.Host;
import bz.zaa.mibudsm8.R;
import bz.zaa.mibudsm8.ui.activities.WidgetsActivity;
import bz.zaa.mibudsm8.work.MiBudsWidgetUpdateWorker;
import bz.zaa.viewm8.preference.PreferenceDropdown;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAppWidgetManager;

/** The home-screen battery widget, its periodic refresh, its list and its settings screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BatteryWidgetTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The shadow of the app's widget manager, which holds the widgets created or bound here and
     * the views they show.
     */
    private final ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));

    @Before
    public void freshProcess() throws Exception {
        Host.freshProcess();
    }

    /** Bonded catalog earbuds with their cached battery "left,right,case"; A2DP as given. */
    private BluetoothDevice earbuds(String cachedLevels, int a2dpState) {
        // The permissions come first, so the app may read the bonded device set up below.
        shadowOf(app).grantPermissions(AppUtils.bluetoothPermissions);
        BluetoothAdapter adapter = app.getSystemService(BluetoothManager.class).getAdapter();
        BluetoothDevice device = adapter.getRemoteDevice("11:22:33:44:55:66");
        shadowOf(device).setName("Redmi Buds 5 Pro");
        shadowOf(adapter).setBondedDevices(Collections.singleton(device));
        shadowOf(adapter).setProfileConnectionState(BluetoothProfile.A2DP, a2dpState);
        // The cache key is the prefix followed by the device address; commit writes synchronously,
        // so the value is in place before any widget update reads it.
        app.getSharedPreferences("DeviceIdCached", 0).edit()
                .putString("BATTERY_LEVEL_CACHED_CONFIG" + device.getAddress(), cachedLevels).commit();
        return device;
    }

    private Bitmap shown(int widgetId, int viewId) {
        View view = widgets.getViewFor(widgetId);
        ImageView image = view == null ? null : view.findViewById(viewId);
        // Each missing step (no view yet, no image, no drawable) gives null instead of throwing,
        // so shows() can be polled while the widget is still being filled.
        return image == null || image.getDrawable() == null ? null : ((BitmapDrawable) image.getDrawable()).getBitmap();
    }

    private boolean shows(int widgetId, int viewId, int level, boolean charging, int icon) {
        Bitmap bitmap = shown(widgetId, viewId);
        // sameAs compares size, config and pixels, so the shown icon must match exactly what
        // WidgetUpdater draws for the same widget, level, charging flag and icon.
        return bitmap != null && bitmap.sameAs(WidgetUpdater.drawBatteryIcon(app, widgetId, level, charging, icon, -1, 0));
    }

    /** The host binds placed widgets to the provider that the manifest declares. */
    private ComponentName installProvider() throws Exception {
        AppWidgetProviderInfo info = new AppWidgetProviderInfo();
        info.provider = new ComponentName(app, MiBudsWidgetCharge.class);
        // Reads the receiver the manifest declares; getReceiverInfo throws if the provider class
        // is not declared there.
        info.providerInfo = app.getPackageManager().getReceiverInfo(info.provider, 0);
        info.minWidth = 250;
        info.minHeight = 40;
        info.initialLayout = R.layout.widget_charge;
        // Registers the provider so bindAppWidgetId can attach widget ids to it.
        widgets.addInstalledProvider(info);
        return info.provider;
    }

    @Test
    public void placedWidgetShowsTheCachedBatteryOfConnectedEarbudsAndIsRefreshedEveryHalfHour() throws Exception {
        // WorkManager is started before the widget is placed, since the refresh job is looked up
        // afterwards.
        Host.startWorkManager(app);
        // The cache "178,50,255" gives the levels asserted below. 178 is 0x80 | 50, drawn as 50
        // and charging; 50 is drawn as 50 and not charging; 255 is drawn as a case at 100.
        earbuds("178,50,255", BluetoothProfile.STATE_CONNECTED);

        // Creating the widget makes the host send the provider its update.
        int id = widgets.createWidget(MiBudsWidgetCharge.class, R.layout.widget_charge);

        // the update is applied from a worker thread: wait for all of it
        await(() -> shows(id, R.id.widget_left_battery_h, 50, true, R.drawable.ic_widget_left)
                && shows(id, R.id.widget_right_battery_h, 50, false, R.drawable.ic_widget_right)
                && shows(id, R.id.widget_case_battery_h, 100, false, R.drawable.ic_widget_case));
        assertEquals(View.VISIBLE, widgets.getViewFor(id).findViewById(R.id.widget_device_name).getVisibility());
        List<WorkInfo> work = WorkManager.getInstance(app).getWorkInfosForUniqueWork("job::mibudsm8_widget_update").get();
        // After the first update the refresh is still enqueued or running, not finished.
        assertFalse(work.get(0).getState().isFinished());
        // 30 * 60 * 1000 = 1,800,000 ms, the half-hour interval.
        assertEquals(30 * 60 * 1000L, work.get(0).getPeriodicityInfo().getRepeatIntervalMillis());

        // The last widget removed: the host tells the provider, which cancels the refresh.
        widgets.getAppWidgetProviderFor(id).onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED));
        await(() -> WorkManager.getInstance(app).getWorkInfosForUniqueWork("job::mibudsm8_widget_update")
                .get().get(0).getState() == WorkInfo.State.CANCELLED);
    }

    @Test
    public void updateWorkerShowsZerosWhileTheEarbudsAreNotConnected() throws Exception {
        // The cache still holds levels, but with A2DP disconnected the worker must show zeros.
        earbuds("178,50,255", BluetoothProfile.STATE_DISCONNECTED);
        // Binds widget id 5 to the provider so the worker has a widget to draw into.
        widgets.bindAppWidgetId(5, installProvider());
        // What WorkManager hands a worker it runs.
        WorkerParameters params = new WorkerParameters(UUID.randomUUID(), Data.EMPTY, Collections.emptyList(),
                new WorkerParameters.RuntimeExtras(), 0, 0, Runnable::run, new WorkManagerTaskExecutor(Runnable::run),
                WorkerFactory.getDefaultWorkerFactory(), null, null);

        // The parameters use Runnable::run executors, so the work runs on this thread, and get
        // waits for its result.
        ListenableWorker.Result result = new MiBudsWidgetUpdateWorker(app, params).startWork().get();

        assertEquals(ListenableWorker.Result.success(), result);
        await(() -> shows(5, R.id.widget_left_battery_h, 0, false, R.drawable.ic_widget_left)
                && shows(5, R.id.widget_case_battery_h, 0, false, R.drawable.ic_widget_case));
    }

    @Test
    public void widgetListOpensTheSettingsOfAWidgetWhichStoreItsLayoutAndBackground() throws Exception {
        ComponentName provider = installProvider();
        widgets.bindAppWidgetId(7, provider);
        widgets.bindAppWidgetId(8, provider);
        WidgetsActivity list = Robolectric.buildActivity(WidgetsActivity.class).setup().get();
        RecyclerView rows = list.findViewById(R.id.widgets_list);
        assertEquals(2, rows.getAdapter().getItemCount());
        // RecyclerView creates its row views only during layout, so it is measured and laid out by
        // hand before a row is clicked.
        rows.measure(1000, 1000);
        rows.layout(0, 0, 1000, 1000);
        rows.getChildAt(0).performClick();
        Intent open = shadowOf(app).getNextStartedActivity();
        // The first row belongs to widget id 7, the first one bound.
        assertEquals(7, open.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));

        // The settings screen is built from the intent the row started, so it gets widget id 7.
        AppWidgetConfigActivity settings = Robolectric.buildActivity(AppWidgetConfigActivity.class, open).setup().get();
        settings.findViewById(R.id.bg_enabled).performClick();
        ((PreferenceDropdown) settings.findViewById(R.id.layout)).spinner.setSelection(1);
        // The spinner posts the layout choice, so this idle applies it before the settings are
        // saved.
        shadowOf(Looper.getMainLooper()).idle();
        // donate_btn saves the settings and finishes the screen with RESULT_OK and the widget id.
        settings.findViewById(R.id.donate_btn).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
        assertEquals(7, shadowOf(settings).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
        // The widget is redrawn off the test thread, so the vertical layout is awaited. Layout
        // index 1 shows it and hides the horizontal one, and the background switch shows the
        // backdrop.
        await(() -> widgets.getViewFor(7) != null
                && widgets.getViewFor(7).findViewById(R.id.widget_layout_v).getVisibility() == View.VISIBLE);
        View widget = widgets.getViewFor(7);
        assertEquals(View.GONE, widget.findViewById(R.id.widget_layout_h).getVisibility());
        assertEquals(View.VISIBLE, widget.findViewById(R.id.widget_backdrop).getVisibility());
    }

    @Test
    public void settingsScreenWithoutAWidgetIdCancels() {
        // Built with no intent extras, the screen has no widget id and finishes at once with
        // RESULT_CANCELED.
        AppWidgetConfigActivity settings = Robolectric.buildActivity(AppWidgetConfigActivity.class).setup().get();
        assertTrue(settings.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(settings).getResultCode());
    }
}
