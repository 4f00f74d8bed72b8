/*
 * Renders the home-screen battery widgets into RemoteViews. For a device, updateWidgets reads the
 * cached raw battery bytes from the DeviceIdCached preferences and decodes three levels with their
 * charging flags. It draws each level as a ring bitmap through drawBatteryIcon and draws the
 * device name as a bitmap. It then applies each widget's colour, background, layout and name
 * settings from WidgetPrefs. updateAllWidgets and updateForDevice return at once and run their
 * work on the lazily built IO scope from SettingsLoader.
 */
package app.bluetooth.widget;

import app.util.FragmentViewUtils;

import androidx.core.content.res.ResourcesCompat;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.Log;
import android.widget.RemoteViews;

import androidx.core.content.ContextCompat;
import app.device.DeviceUtils;
import app.flags.AppFlags;
import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Unit;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineStart;
import kotlin.coroutines.EmptyCoroutineContext;

import bz.zaa.mibudsm8.ui.activities.MiuiHeadsetActivity;
import bz.zaa.mibudsm8.widget.MiBudsWidgetCharge;

import com.android.bluetooth.ble.app.headset.BluetoothHeadsetService;

public final class WidgetUpdater {
    /**
     * Built on the first getScope call; a single scope is shared by every launch from this class.
     */
    public static final Lazy scope = LazyKt.lazy(SettingsLoader.INSTANCE);

    /**
     * Redraws every placed MiBudsWidgetCharge instance, each with its own RemoteViews so one
     * widget's settings never carry into another. With a null device, all levels are 0, none are
     * charging, and the name stays the default string resource.
     */
    public static final void updateWidgets(Context context, BluetoothDevice device) {
        Log.d("M8MiBudsWidgetUpdater", "Update app widget for device: " + device);
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, MiBudsWidgetCharge.class));
        Intrinsics.checkNotNullExpressionValue(appWidgetIds, "getAppWidgetIds(...)");
        if (appWidgetIds.length != 0) {
            for (int widgetId : appWidgetIds) {
                RemoteViews views = new RemoteViews(context.getPackageName(), 2131558513);
                String deviceName = context.getResources().getString(2131951838);
                Intrinsics.checkNotNullExpressionValue(deviceName, "getString(...)");
                int thirdLevel;
                boolean thirdCharging;
                int secondLevel;
                boolean secondCharging;
                boolean firstCharging;
                int firstLevel;
                if (device != null) {
                    SharedPreferences cachePrefs = context.getSharedPreferences("DeviceIdCached", 0);
                    Intrinsics.checkNotNullExpressionValue(cachePrefs, "getSharedPreferences(...)");
                    // Three comma-separated raw values are cached per device address, defaulting
                    // to "0,0,0" when the address has no entry; a value with fewer than three
                    // parts or a non-numeric part throws while parsing.
                    String cachedLevels = cachePrefs.getString("BATTERY_LEVEL_CACHED_CONFIG" + device.getAddress(), "0,0,0");
                    if (cachedLevels != null) {
                        int firstRaw = Integer.parseInt((String) StringsKt.split(cachedLevels, new String[]{","}, false, 0).get(0));
                        int secondRaw = Integer.parseInt((String) StringsKt.split(cachedLevels, new String[]{","}, false, 0).get(1));
                        int thirdRaw = Integer.parseInt((String) StringsKt.split(cachedLevels, new String[]{","}, false, 0).get(2));
                        // Bit 7 marks charging (255 never counts), the low 7 bits hold the percentage
                        firstCharging = firstRaw != 255 && (firstRaw & 0x80) == 128;
                        secondCharging = secondRaw != 255 && (secondRaw & 0x80) == 128;
                        thirdCharging = thirdRaw != 255 && (thirdRaw & 0x80) == 128;
                        // Example: "228,50,255" gives a first level of 228&0x7f=100 that is
                        // charging, a second of 50 that is not charging, and a third of
                        // 255&0x7f=127, which is clamped to 100 below and not charging.
                        firstLevel = firstRaw & 0x7f;
                        secondLevel = secondRaw & 0x7f;
                        thirdLevel = thirdRaw & 0x7f;
                        // The 7-bit value can reach 127, and capping it at 100 keeps the arc sweep
                        // level*270/100 within the 270-degree track.
                        if (firstLevel > 100) {
                            firstLevel = 100;
                        }
                        if (secondLevel > 100) {
                            secondLevel = 100;
                        }
                        if (thirdLevel > 100) {
                            thirdLevel = 100;
                        }
                    } else {
                        thirdLevel = 0;
                        thirdCharging = false;
                        firstLevel = 0;
                        secondLevel = 0;
                        secondCharging = false;
                        firstCharging = false;
                    }
                    // The alias replaces the default name only when a device is given.
                    deviceName = DeviceUtils.getAlias(device);
                    Intrinsics.checkNotNullExpressionValue(deviceName, "getAlias(...)");
                } else {
                    firstLevel = 0;
                    thirdLevel = 0;
                    secondLevel = 0;
                    firstCharging = false;
                    thirdCharging = false;
                    secondCharging = false;
                }
                SharedPreferences prefs = WidgetPrefs.prefs;
                String fontColorKey = FragmentViewUtils.concatWithInt("wp_font_color_", widgetId);
                // -1 is opaque white (0xFFFFFFFF), used as the default text colour.
                int fontColor = prefs.getInt(fontColorKey, -1);
                // With the background off, 0 is passed, which drawBatteryIcon treats as no
                // background and answers with the light track.
                int backgroundColor = WidgetPrefs.isBackgroundEnabled(widgetId) ? prefs.getInt("wp_background_" + widgetId, -1) : 0;
                // The first, third and second levels are each drawn into two image views with
                // identical arguments, so both views of a pair show the same bitmap.
                views.setImageViewBitmap(2131362479, drawBatteryIcon(context, widgetId, firstLevel, firstCharging, 2131231649, fontColor, backgroundColor));
                views.setImageViewBitmap(2131362481, drawBatteryIcon(context, widgetId, thirdLevel, thirdCharging, 2131231647, fontColor, backgroundColor));
                views.setImageViewBitmap(2131362483, drawBatteryIcon(context, widgetId, secondLevel, secondCharging, 2131231651, fontColor, backgroundColor));
                views.setImageViewBitmap(2131362480, drawBatteryIcon(context, widgetId, firstLevel, firstCharging, 2131231649, fontColor, backgroundColor));
                views.setImageViewBitmap(2131362482, drawBatteryIcon(context, widgetId, thirdLevel, thirdCharging, 2131231647, fontColor, backgroundColor));
                views.setImageViewBitmap(2131362484, drawBatteryIcon(context, widgetId, secondLevel, secondCharging, 2131231651, fontColor, backgroundColor));
                Typeface typeface = ResourcesCompat.getFont(context, 2131296258);
                Intrinsics.checkNotNull(typeface);
                Paint namePaint = new Paint(1);
                namePaint.setTypeface(typeface);
                namePaint.setTextSize(AppFlags.dpToPx(12.0f));
                namePaint.setColor(fontColor);
                namePaint.setTextAlign(Paint.Align.LEFT);
                // The baseline sits at -ascent so the glyph tops touch the bitmap's top edge, and
                // the height is ascent plus descent; adding 0.5 before the int cast rounds each
                // size to the nearest pixel.
                float baseline = -namePaint.ascent();
                Bitmap nameBitmap = Bitmap.createBitmap((int) (namePaint.measureText(deviceName) + 0.5f),
                        (int) (namePaint.descent() + baseline + 0.5f), Bitmap.Config.ARGB_8888);
                Intrinsics.checkNotNullExpressionValue(nameBitmap, "createBitmap(...)");
                new Canvas(nameBitmap).drawText(deviceName, 0.0f, baseline, namePaint);
                views.setImageViewBitmap(2131362016, nameBitmap);
                boolean useBackground = WidgetPrefs.isBackgroundEnabled(widgetId);
                // 8 is View.GONE and 0 is View.VISIBLE, the values used in the visibility calls
                // below.
                int nameVisibility = 8;
                if (!useBackground) {
                    // Without a background, the root is made transparent and the background image
                    // view is hidden.
                    views.setInt(android.R.id.background, "setBackgroundColor", 0);
                    views.setInt(2131362737, "setVisibility", 8);
                } else {
                    int background = prefs.getInt("wp_background_" + widgetId, -1);
                    views.setImageViewResource(2131362737, 2131230893);
                    // The stored colour tints the background image, and its alpha channel is
                    // applied as both image alpha and view alpha, so a translucent choice stays
                    // translucent.
                    views.setInt(2131362737, "setColorFilter", background);
                    views.setInt(2131362737, "setImageAlpha", Color.alpha(background));
                    views.setInt(2131362737, "setAlpha", Color.alpha(background));
                    views.setInt(2131362737, "setVisibility", 0);
                }
                // Only the exact code "h" shows the horizontal group and the third view; any other
                // stored value shows the alternate group instead.
                boolean horizontal = Intrinsics.areEqual(WidgetPrefs.getLayout(widgetId), "h");
                views.setViewVisibility(2131362487, horizontal ? 0 : 8);
                views.setViewVisibility(2131362488, !horizontal ? 0 : 8);
                views.setViewVisibility(2131362019, horizontal ? 0 : 8);
                // The name shows unless wp_show_device_name_ has been stored as false.
                if (prefs.getBoolean("wp_show_device_name_" + widgetId, true)) {
                    nameVisibility = 0;
                }
                views.setViewVisibility(2131362016, nameVisibility);
                // 201326592 is FLAG_UPDATE_CURRENT | FLAG_IMMUTABLE, and FLAG_IMMUTABLE exists
                // from API 23; below that only FLAG_UPDATE_CURRENT (134217728) is passed. Request
                // code 100 and the same intent are used for every widget.
                views.setOnClickPendingIntent(2131362738,
                        PendingIntent.getActivity(context, 100, new Intent(context, MiuiHeadsetActivity.class),
                        Build.VERSION.SDK_INT >= 23 ? 201326592 : 134217728));
                appWidgetManager.updateAppWidget(widgetId, views);
            }
        }
    }

    /**
     * Draws a 400x400 icon made of a 270-degree track arc, a level arc over it, the tinted icon in
     * the middle, and the level number with a smaller % sign near the bottom. The level is
     * expected to be in 0..100, the range updateWidgets clamps to.
     */
    public static Bitmap drawBatteryIcon(Context context, int widgetId, int level, boolean charging, int iconRes, int textColor, int backgroundColor) {
        // 7 combines the anti-alias, filter-bitmap and dither flags (1|2|4).
        Paint paint = new Paint(7);
        paint.setStrokeWidth(24.0f);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        Paint paint2 = new Paint(1);
        // 400/4.5 is about 88.9 px, so the text size scales with the 400-pixel canvas.
        paint2.setTextSize((float) (400 / 4.5d));
        paint2.setColor(textColor);
        paint2.setTextAlign(Paint.Align.CENTER);
        paint2.setTypeface(ResourcesCompat.getFont(context, 2131296256));
        Paint paint3 = new Paint(1);
        paint3.setColor(textColor);
        PorterDuff.Mode mode = PorterDuff.Mode.SRC_IN;
        paint3.setColorFilter(new PorterDuffColorFilter(textColor, mode));
        // While charging, the icon tint switches from the text colour to the same colour resource
        // WidgetPrefs uses as the default ring colour.
        if (charging) {
            paint3.setColorFilter(new PorterDuffColorFilter(ResourcesCompat.getColor(context.getResources(), 2131099686, null), mode));
        }
        RectF rectF = new RectF();
        // The arc rectangle is inset by half the 24-pixel stroke plus 5 of padding, giving 17 on
        // the top and left, while the far edge is 395-12=383, so the ring keeps a 17-pixel margin
        // on every side.
        float f2 = 24.0f / 2;
        float padding = 5;
        float start = f2 + padding;
        float end = 395 - f2;
        rectF.set(start, start, end, end);
        Bitmap.Config config = Bitmap.Config.ARGB_8888;
        Bitmap createBitmap = Bitmap.createBitmap(400, 400, config);
        Intrinsics.checkNotNullExpressionValue(createBitmap, "createBitmap(...)");
        Canvas canvas = new Canvas(createBitmap);
        int trackColor;
        // Example: a white background has luminance 255 and gives 1-1=0, below 0.5, so the dark
        // track is used; a black background gives 1, so the light track is used.
        if (backgroundColor != 0) {
            int red = Color.red(backgroundColor);
            int green = Color.green(backgroundColor);
            // Light track on dark backgrounds, dark track on light ones
            trackColor = 1 - (Color.blue(backgroundColor) * 0.114d + (green * 0.587d + red * 0.299d)) / 255 >= 0.5d
                    ? Color.argb(48, 255, 255, 255) : Color.argb(32, 0, 0, 0);
        } else {
            trackColor = Color.argb(48, 255, 255, 255);
        }
        paint.setColor(trackColor);
        // The track starts at 135 degrees (lower left) and sweeps 270 degrees clockwise, leaving
        // its gap at the bottom.
        canvas.drawArc(rectF, 135.0f, 270.0f, false, paint);
        int defaultColor = WidgetPrefs.getChargeRingColor(widgetId);
        // Levels 0-10 take one warning colour and 11-20 another, while higher levels keep the
        // stored ring colour; level 10 is always caught by the first test.
        if (level >= 0 && level < 11) {
            defaultColor = ResourcesCompat.getColor(context.getResources(), 2131099684, null);
        } else if (10 <= level && level < 21) {
            defaultColor = ResourcesCompat.getColor(context.getResources(), 2131099688, null);
        }
        paint.setColor(defaultColor);
        // The sweep scales with the level: 50 gives 135 degrees and 100 fills the whole 270-degree
        // track.
        canvas.drawArc(rectF, 135.0f, level * 270.0f / 100.0f, false, paint);
        Drawable drawable = ContextCompat.getDrawable(context, iconRes);
        if (drawable != null) {
            Bitmap scaledBitmap;
            if (drawable instanceof BitmapDrawable) {
                BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
                if (bitmapDrawable.getBitmap() == null) {
                    throw new IllegalArgumentException("bitmap is null");
                }
                // Icons are brought to 133x133, about a third of the canvas, and a bitmap already
                // at that size is used without scaling.
                scaledBitmap = 133 == bitmapDrawable.getBitmap().getWidth() && 133 == bitmapDrawable.getBitmap().getHeight()
                        ? bitmapDrawable.getBitmap() : Bitmap.createScaledBitmap(bitmapDrawable.getBitmap(), 133, 133, true);
            } else {
                // Other drawables are rasterised by setting their bounds to 133x133 for one draw;
                // the original bounds are then restored so the drawable is left as it was.
                Rect bounds = drawable.getBounds();
                int i6 = bounds.left;
                int i7 = bounds.top;
                int i8 = bounds.right;
                int i9 = bounds.bottom;
                scaledBitmap = Bitmap.createBitmap(133, 133, config);
                drawable.setBounds(0, 0, 133, 133);
                drawable.draw(new Canvas(scaledBitmap));
                drawable.setBounds(i6, i7, i8, i9);
            }
            float f3 = 133;
            // The icon is centred horizontally, but its vertical offset is 133/1.8, about 74,
            // instead of 66.5, which lifts it roughly 7 px to leave room for the number.
            canvas.drawBitmap(scaledBitmap, (createBitmap.getWidth() / 2.0f) - (f3 / 2.0f), (createBitmap.getHeight() / 2.0f) - (f3 / 1.8f), paint3);
        }
        String valueOf = String.valueOf(level);
        float textBottom = padding + 24.0f;
        // The number's baseline sits 29 px above the bottom (5 padding plus the 24 stroke) and is
        // shifted 3dp left of centre. The % sign is placed using the number's width measured at
        // full size, and is then drawn at 1/1.7 of that size.
        canvas.drawText(valueOf, (float) (createBitmap.getWidth() / 2) - AppFlags.dpToPx(3.0f), createBitmap.getHeight() - textBottom, paint2);
        float measureText = paint2.measureText(valueOf, 0, valueOf.length());
        paint2.setTextSize(paint2.getTextSize() / 1.7f);
        canvas.drawText("%", (measureText / 1.8f) + (createBitmap.getWidth() / 2) + AppFlags.dpToPx(3.0f), createBitmap.getHeight() - textBottom, paint2);
        return createBitmap;
    }

    /**
     * The first call builds the scope through SettingsLoader.
     */
    public static CoroutineScope getScope() {
        return (CoroutineScope) scope.getValue();
    }

    public static void updateAllWidgets(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        // Returns immediately; the update runs later on the shared IO scope.
        BuildersKt.launch(getScope(), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (scope, continuation) -> {
            new ConnectedDeviceUpdater(context).update();
            return Unit.INSTANCE;
        });
    }

    public static void updateForDevice(BluetoothHeadsetService bluetoothHeadsetService, BluetoothDevice bluetoothDevice) {
        Intrinsics.checkNotNullParameter(bluetoothHeadsetService, "context");
        // The service is passed as the Context, and BatteryUpdateCoroutine checks AppFlags before
        // it draws anything.
        BuildersKt.launch(getScope(), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new BatteryUpdateCoroutine(bluetoothHeadsetService, bluetoothDevice, null));
    }
}
