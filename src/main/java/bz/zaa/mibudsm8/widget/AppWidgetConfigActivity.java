/*
 * Configuration screen for one app widget, whose id arrives in the launching intent's extras. It
 * loads that widget's settings from WidgetPrefs into switches, a layout dropdown and three colour
 * pickers whose stored keys end in the widget id. It then shows a live preview of the widget over
 * either the wallpaper or a themed fallback. onCreate must assign widgetId, appWidgetHost,
 * widgetContainer and backgroundView before layoutWidgetPreview runs, because the preview uses all
 * four. After a storage permission result, loadBackground runs again so the wallpaper can appear
 * without reopening the screen.
 */
package bz.zaa.mibudsm8.widget;

import app.util.FragmentViewUtils;

import androidx.core.content.res.ResourcesCompat;

import colorutil.ColorFormat;

import app.headset.ui2.BaseActivity;
import app.headset.ui2.SwitchClickListener;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.WallpaperManager;
import android.appwidget.AppWidgetHost;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import bz.zaa.lib.preference.colorpicker.ColorPickerPreference;
import bz.zaa.mibudsm8.R;
import bz.zaa.viewm8.preference.PreferenceDropdown;
import bz.zaa.viewm8.preference.PreferenceSwitchButton;

import com.google.android.material.color.DynamicColors;

import app.bluetooth.widget.ConfigClickListener;
import app.bluetooth.widget.ConfigTextHolder;
import app.bluetooth.widget.LayoutSelectListener;
import app.bluetooth.widget.SwitchListener;
import app.bluetooth.widget.WidgetPrefs;
import app.bluetooth.widget.WidgetUpdater;

import java.util.ArrayList;

import app.listeners.PermissionResultListener;

import app.work.CompatUtils;

import app.flags.AppFlags;

import app.requests.PermissionRequest;

import theming.ThemeColors;

import kotlin.jvm.internal.Intrinsics;

import app.callbacks.TaskRunnable;

@SuppressWarnings({"unchecked", "MissingPermission", "deprecation"})
public final class AppWidgetConfigActivity extends BaseActivity implements PermissionResultListener {
    // Used as the log tag for the size trace in layoutWidgetPreview.
    public final String TAG = "AppWidgetConfigActivity";
    // Set once in onCreate from EXTRA_APPWIDGET_ID, and used to build every per-widget preference
    // key, for example "wp_font_color_42" for widget 42.
    public int widgetId;
    public AppWidgetHost appWidgetHost; // Host for the app widget
    public FrameLayout widgetContainer; // Container to hold the widget
    public ImageView backgroundView; // Background image for the widget

    // Passed to AppWidgetHost as its host id. It is kept distinct from 2666, the code used for the
    // storage permission request.
    public final int requestCode = 1666;

    // Holds EXTRA_APPWIDGET_ID and is attached to the RESULT_CANCELED result in onCreate, so that
    // result stands unless a later setResult replaces it.
    public Intent resultIntent;

    @Override
    public final int getLayoutId() {
        return 2131558428;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public final void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set up Toolbar
        final var toolbar = (Toolbar) findViewById(R.id.toolbar);
        // Every view lookup below is null-checked except the layout dropdown, so a layout without
        // those optional views still opens.
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            toolbar.setNavigationOnClickListener(new ConfigClickListener(this, 0));
            toolbar.setTitle(2131952042);
        }

        // Initialize AppWidgetHost
        appWidgetHost = new AppWidgetHost(getApplicationContext(), requestCode);

        // Initialize views
        widgetContainer = findViewById(R.id.widget_container);
        backgroundView = findViewById(R.id.widget_background);
        // Needs backgroundView from the line above but not widgetId, so it can run before the
        // intent is read.
        loadBackground();

        // Set up buttons
        Button closeButton = findViewById(R.id.uninstall_btn);
        if (closeButton != null)
            closeButton.setOnClickListener(new ConfigClickListener(this, 1));
        Button donateButton = findViewById(R.id.donate_btn);
        if (donateButton != null)
            donateButton.setOnClickListener(new ConfigClickListener(this, 2));

        // Retrieve the widget ID
        final Intent intent = getIntent();
        final Bundle extras = intent != null ? intent.getExtras() : null;
        // Bundle.getInt returns 0 for a missing key, and 0 is INVALID_APPWIDGET_ID, so extras
        // without the id also give NO_WIDGET_ID.
        widgetId = extras != null ? extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID) : NO_WIDGET_ID;

        // Initialize resultIntent and set result
        resultIntent = new Intent();
        resultIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        // Set before any check, so leaving at any point reports cancellation together with the
        // widget id.
        setResult(RESULT_CANCELED, resultIntent);

        // Close activity if no widget ID
        if (widgetId == NO_WIDGET_ID) finish();

        // finish() above does not return from onCreate, so setup continues here even when widgetId
        // is NO_WIDGET_ID.
        PreferenceSwitchButton bgSwitch = findViewById(R.id.bg_enabled);
        if (bgSwitch != null) {
            bgSwitch.setSwitch(WidgetPrefs.isBackgroundEnabled(widgetId));
            bgSwitch.setOnCheckedChangeCallback(new SwitchListener(this, 0));
            bgSwitch.setOnClickListener(new SwitchClickListener(bgSwitch, 2));
        }

        ColorPickerPreference bgColor = findViewById(R.id.bg_color);
        if (bgColor != null) {
            final var title = (TextView) bgColor.findViewById(bz.zaa.lib.preference.colorpicker.R.id.title);
            final var subtitle = (TextView) bgColor.findViewById(bz.zaa.lib.preference.colorpicker.R.id.subtitle);

            if (title != null)
                title.setText(bgColor.getResources().getString(2131952033));

            // Name, key and default must all be assigned before refresh(). The default is taken
            // from the picker's own value before the per-widget key is applied, for example
            // "wp_background_42".
            bgColor.preferencesName = "appwidgets";
            bgColor.preferenceKey = "wp_background_" + widgetId;
            bgColor.defaultColor = bgColor.getColorValue();
            bgColor.refresh();
            bgColor.setColorPickerListener(new ConfigTextHolder(subtitle, this, 0));
            if (subtitle != null)
                subtitle.setText(ColorFormat.toHex(bgColor.getColorValue()));
        }

        PreferenceDropdown layoutDropdown = findViewById(R.id.layout);

        // Display titles and stored values are two arrays read in parallel, so index i in one
        // matches index i in the other.
        CharSequence[] layoutTitles = getResources().getTextArray(2130903041);
        ArrayList<String> layoutItems = new ArrayList<>(layoutTitles.length);
        for (CharSequence item : layoutTitles) {
            layoutItems.add(item.toString());
        }
        CharSequence[] layoutValueTexts = getResources().getTextArray(2130903042);
        ArrayList<String> layoutValues = new ArrayList<>(layoutValueTexts.length);
        for (CharSequence item : layoutValueTexts) {
            layoutValues.add(item.toString());
        }

        // When the stored layout is not one of the known values, indexOf gives -1, which is
        // replaced by 0 so that get(position) and setSelectedIndex stay in range.
        int position = layoutValues.indexOf(WidgetPrefs.getLayout(widgetId));
        if (position == -1) position = 0;

        layoutDropdown.setListItems(layoutItems);
        layoutDropdown.setSelectedIndex(position);
        layoutDropdown.setSubtitle(layoutItems.get(position));
        layoutDropdown.setOnValueChangeListener(new LayoutSelectListener(this, layoutValues, layoutDropdown, layoutItems));

        PreferenceSwitchButton showDeviceName = findViewById(R.id.show_device);
        if (showDeviceName != null) {
            // The value is read straight from WidgetPrefs.prefs and defaults to true when nothing
            // is stored for this widget.
            showDeviceName.setSwitch(WidgetPrefs.prefs.getBoolean(FragmentViewUtils.concatWithInt("wp_show_device_name_", widgetId), true));
            showDeviceName.setOnCheckedChangeCallback(new SwitchListener(this, 1));
            showDeviceName.setOnClickListener(new SwitchClickListener(showDeviceName, 3));
            // The switch is usable only when the stored layout equals "h"; any other value
            // disables it.
            showDeviceName.setEnable(Intrinsics.areEqual(WidgetPrefs.getLayout(widgetId), "h"));
        }

        ColorPickerPreference fontColor = findViewById(R.id.font_color);
        if (fontColor != null) {
            final var fCTitle = (TextView) fontColor.findViewById(bz.zaa.lib.preference.colorpicker.R.id.title);
            final var fCSubtitle = (TextView) fontColor.findViewById(bz.zaa.lib.preference.colorpicker.R.id.subtitle);

            if (fCTitle != null)
                fCTitle.setText(fontColor.getResources().getString(2131952035));

            fontColor.preferencesName = "appwidgets";
            // Same pattern as the background picker, but stored under the font colour key for this
            // widget.
            fontColor.preferenceKey = "wp_font_color_" + widgetId;
            fontColor.defaultColor = fontColor.getColorValue();
            fontColor.refresh();
            fontColor.setColorPickerListener(new ConfigTextHolder(fCSubtitle, this, 1));
            if (fCSubtitle != null)
                fCSubtitle.setText(ColorFormat.toHex(fontColor.getColorValue()));
        }

        ColorPickerPreference chargeRingColor = findViewById(R.id.charge_ring_color);
        if (chargeRingColor != null) {
            final var cRCTitle = (TextView) chargeRingColor.findViewById(bz.zaa.lib.preference.colorpicker.R.id.title);
            final var cRCSubtitle = (TextView) chargeRingColor.findViewById(bz.zaa.lib.preference.colorpicker.R.id.subtitle);

            if (cRCTitle != null)
                cRCTitle.setText(chargeRingColor.getResources().getString(2131952040));

            // Unlike the other two pickers, the default comes from WidgetPrefs.getChargeRingColor,
            // and the subtitle also shows that value instead of the picker's own.
            final int ringColor = WidgetPrefs.getChargeRingColor(widgetId);
            chargeRingColor.preferencesName = "appwidgets";
            chargeRingColor.preferenceKey = "wp_charge_ring_color_" + widgetId;
            chargeRingColor.defaultColor = ringColor;
            chargeRingColor.refresh();
            chargeRingColor.setColorPickerListener(new ConfigTextHolder(cRCSubtitle, this, 2));
            if (cRCSubtitle != null)
                cRCSubtitle.setText(ColorFormat.toHex(WidgetPrefs.getChargeRingColor(widgetId)));
        }

        // Runs last, because it needs appWidgetHost, widgetContainer and backgroundView assigned
        // above.
        layoutWidgetPreview(widgetId);
    }


    // Builds a host view for the bound widget and sizes it for the chosen layout. minWidth and
    // minHeight are converted to a grid of cells, and the grid's pixel size is used both for the
    // preview and for the height of the background. If the id has no provider info, nothing is
    // added.
    public final void layoutWidgetPreview(int widgetId) {
        final AppWidgetProviderInfo appWidgetInfo =
                AppWidgetManager.getInstance(getApplicationContext()).getAppWidgetInfo(widgetId);

        if (appWidgetInfo != null) {
            final View appWidgetView = appWidgetHost.createView(
                    getApplicationContext(),
                    widgetId,
                    appWidgetInfo
            );

            // Density scale used to convert minWidth from pixels to dp
            final float densityDpi =
                    (float) Resources.getSystem().getDisplayMetrics().densityDpi / 160.0f;

            Log.d(TAG, "Appwidget: " + appWidgetInfo.minWidth + " -> " +
                    Math.round(appWidgetInfo.minWidth / densityDpi));

            // Worked example: minWidth 735 px at densityDpi 480 gives a scale of 3.0 and 245 dp,
            // so the width becomes toPixels(300). Outside that range, the raw minWidth in pixels
            // is kept, not the dp value.
            int scaledWidth = Math.round(appWidgetInfo.minWidth / densityDpi);
            if (scaledWidth >= 245 && scaledWidth < 256) {
                // Widths of 245..255 dp use a fixed width of 300
                scaledWidth = AppFlags.toPixels(300);
            } else {
                scaledWidth = appWidgetInfo.minWidth;
            }

            int scaledHeight = appWidgetInfo.minHeight;
            // Layout "h" triples the width; any other layout triples the height. For example,
            // 200×100 px becomes 600×100 with "h" and 200×300 otherwise.
            scaledWidth *= Intrinsics.areEqual(WidgetPrefs.getLayout(widgetId), "h") ? 3 : 1;
            scaledHeight *= Intrinsics.areEqual(WidgetPrefs.getLayout(widgetId), "h") ? 1 : 3;

            int cellWidth =
                    getResources().getDimensionPixelSize(2131166219);
            int cellHeight =
                    getResources().getDimensionPixelSize(2131166218);
            int borderWidth =
                    getResources().getDimensionPixelSize(2131166221);
            int borderHeight =
                    getResources().getDimensionPixelSize(2131166220);
            int defaultCellSize =
                    getResources().getDimensionPixelSize(2131166179);

            // A square cell is used, sized by the smaller of the two cell dimensions.
            int appWidgetCellSize = Math.min(cellWidth, cellHeight);

            var padding = new int[2];
            // (w + c) / c equals floor(w / c) + 1. For example, width 600 with cell 250 gives 850
            // / 250 = 3 columns, and exactly 500 also gives 3.
            int columns = (scaledWidth + appWidgetCellSize) / appWidgetCellSize;
            int rows = (scaledHeight + appWidgetCellSize) / appWidgetCellSize;
            // Despite the array's name, index 0 is the target width and index 1 the target height.
            // Each is the cell count times defaultCellSize plus one border for each gap between
            // cells.
            padding[0] = (columns - 1) * borderWidth + columns * defaultCellSize;
            padding[1] = (rows - 1) * borderHeight + defaultCellSize * rows;

            // The height grows by one converted dimension, and the width shrinks by half of
            // another.
            padding[1] += AppFlags.toPixels(getResources().getDimension(2131166216));
            padding[0] -= AppFlags.toPixels(getResources().getDimension(2131166215)) / 2;

            // Configure LayoutParams to center the widget
            final var layoutParams =
                    new FrameLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT
                    );
            layoutParams.gravity = Gravity.CENTER;
            appWidgetView.setLayoutParams(layoutParams);

            // Add the widget view to the container
            widgetContainer.removeAllViews();
            // removeAllViews first means repeated calls leave only one preview. The view is added
            // with the computed pixel width and height.
            widgetContainer.addView(appWidgetView, padding[0], padding[1]);
            // The background is stretched to the same height as the preview.
            backgroundView.getLayoutParams().height = padding[1];
            backgroundView.requestLayout();
        }
    }

    // With storage permission, the wallpaper drawable is shown. Without it, the permission is
    // requested below API 33, and the view gets the dynamic-colour surface colour or, failing
    // that, a bundled drawable.
    public final void loadBackground() {
        final var wallpaperManager = WallpaperManager.getInstance(this);

        if (!CompatUtils.hasPermissions(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            // From API 33 no request is made here, and the fallback below is always used while the
            // permission is missing.
            if (Build.VERSION.SDK_INT < 33) {
                final String rationale = getString(2131952020);
                final String positiveText = getString(android.R.string.ok);
                final String negativeText = getString(android.R.string.cancel);
                final var request = new PermissionRequest();
                request.theme = 0;
                // This code is separate from the 1666 host id; results arrive in
                // onRequestPermissionsResult.
                request.requestCode = 2666;
                request.perms = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE};
                request.rationale = rationale;
                request.positiveButtonText = positiveText;
                request.negativeButtonText = negativeText;
                CompatUtils.requestPermissions(this, request);
            }

            // Stays null when dynamic colours are unavailable, which routes to the drawable
            // branch.
            ThemeColors colorFromResource = null;
            if (DynamicColors.isDynamicColorAvailable()) {
                Context context = DynamicColors.wrapContextIfAvailable(this, com.google.android.material.R.style.ThemeOverlay_Material3_DynamicColors_DayNight);

                TypedArray ta = context.obtainStyledAttributes(new int[]{
                        com.google.android.material.R.attr.colorSurfaceContainerHighest,
                        com.google.android.material.R.attr.colorPrimary,
                        com.google.android.material.R.attr.colorTertiaryContainer,
                        com.google.android.material.R.attr.colorOnPrimarySurface
                });
                // Only index 0, colorSurfaceContainerHighest, feeds the background. A missing
                // attribute yields 0.
                int color = ta.getColor(0, 0);
                ta.getColor(1, 0);
                ta.getColor(2, 0);
                ta.getColor(3, 0);
                ta.recycle();
                colorFromResource = new ThemeColors(0, 0, 0);
                colorFromResource.color = color;
            }

            // A colour of 0 counts as "no colour", so a fully transparent black would also fall
            // back to the drawable.
            if (colorFromResource != null && colorFromResource.color != 0) {
                if (backgroundView != null)
                    backgroundView.setBackgroundColor(colorFromResource.color);
            } else if (backgroundView != null)
                backgroundView.setImageDrawable(
                        ResourcesCompat.getDrawable(
                                getResources(),
                                2131230843,
                                null
                        )
                );
        } else {
            Drawable wallpaperDrawable = wallpaperManager.getDrawable();
            if (backgroundView != null)
                backgroundView.setImageDrawable(wallpaperDrawable);
        }
    }

    // Alias for AppWidgetManager.INVALID_APPWIDGET_ID, which is 0.
    public static final int NO_WIDGET_ID = AppWidgetManager.INVALID_APPWIDGET_ID;

    // Redraws every widget at once, then posts TaskRunnable(13, this) on the main looper after
    // 1000 ms.
    public final void scheduleRefresh() {
        final var handler = new Handler(Looper.getMainLooper());
        WidgetUpdater.updateAllWidgets(this);
        handler.postDelayed(new TaskRunnable(13, this), 1000);
    }

    // Handle permission request results
    @Override
    public final void onRequestPermissionsResult(
            final int requestCode,
            @NonNull final String[] permissions,
            @NonNull final int[] grantResults
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forward results to the permission helper
        CompatUtils.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The background is reloaded once the permission is granted, so a grant takes effect
        // without reopening the screen.
        if (CompatUtils.hasPermissions(this, Manifest.permission.READ_EXTERNAL_STORAGE))
            loadBackground();
    }

}
