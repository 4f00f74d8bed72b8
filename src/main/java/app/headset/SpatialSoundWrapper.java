package app.headset;

import android.content.Context;
import android.media.AudioManager;
import android.media.Spatializer;
import android.os.Build;
import android.util.Log;

import java.lang.reflect.Method;

import app.ui.AppProvider;

/**
 * The phone side of head tracking and spatial audio, through the platform Spatializer (API 33+).
 * Callers reach the two switches as reflective methods: g on j with an int flag (1 on, 0 off) for
 * head tracking, and the static switchSpatialAudioMethod with (Context, boolean) for spatial
 * audio. Both stay null where the platform has no spatializer.
 */
public final class SpatialSoundWrapper {
    private static final String TAG = "M8SpatialSoundWrapper";

    /** setHeadTracking(int) of this wrapper, or null. */
    public Method g;
    /** The wrapper g is invoked on, or null. */
    public Object j;
    /** Static switchSpatialAudio(Context, boolean), or null. */
    public Method switchSpatialAudioMethod;

    private Spatializer spatializer;

    public SpatialSoundWrapper() {
        try {
            if (Build.VERSION.SDK_INT >= 33) {
                this.spatializer = AppProvider.getApp().getSystemService(AudioManager.class).getSpatializer();
                this.g = SpatialSoundWrapper.class.getMethod("setHeadTracking", int.class);
                this.j = this;
                this.switchSpatialAudioMethod = SpatialSoundWrapper.class.getMethod("switchSpatialAudio", Context.class, boolean.class);
            }
        } catch (Exception e) {
            Log.e(TAG, "spatializer not available: " + e);
        }
    }

    /** True when the phone can run the head-tracking algorithm (a head tracker is available). */
    public final boolean f() {
        try {
            return this.spatializer != null && this.spatializer.getImmersiveAudioLevel() != Spatializer.SPATIALIZER_IMMERSIVE_LEVEL_NONE
                    && this.spatializer.isHeadTrackerAvailable();
        } catch (Exception e) {
            Log.e(TAG, "isSupportHeadTrackAlgoPhone " + e);
            return false;
        }
    }

    /** Turns phone head tracking on (1) or off (any other value). */
    public final void setHeadTracking(int enabled) {
        this.spatializer.setDesiredHeadTrackingMode(enabled == 1
                ? Spatializer.HEAD_TRACKING_MODE_RELATIVE_WORLD : Spatializer.HEAD_TRACKING_MODE_DISABLED);
    }

    /** Turns the phone's spatial audio on or off. */
    public static void switchSpatialAudio(Context context, boolean enabled) {
        Spatializer spatializer = context.getSystemService(AudioManager.class).getSpatializer();
        spatializer.setEnabled(enabled);
    }
}
