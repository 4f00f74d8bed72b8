package standin;

import android.app.Application;
import android.media.Spatializer;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the phone's audio spatializer (Android's {@link Spatializer}, backed by the audio
 * service, which Robolectric leaves empty: no spatial audio, no head tracker). A phone that a test
 * gives a head tracker ({@link #giveHeadTracker}) spatialises multichannel audio and has a head
 * tracker available; any other phone has neither. Its other members stay Robolectric's.
 */
@Implements(value = Spatializer.class, minSdk = 33)
public class ShadowSpatializer {
    /** The phone (test application) whose spatializer has a head tracker, or null. */
    private static volatile Application withHeadTracker;

    /** This phone's spatializer spatialises multichannel audio and has a head tracker. */
    public static void giveHeadTracker() {
        withHeadTracker = RuntimeEnvironment.getApplication();
    }

    private static boolean hasHeadTracker() {
        return withHeadTracker != null && withHeadTracker == RuntimeEnvironment.getApplication();
    }

    @Implementation
    protected int getImmersiveAudioLevel() {
        return hasHeadTracker() ? Spatializer.SPATIALIZER_IMMERSIVE_LEVEL_MULTICHANNEL : Spatializer.SPATIALIZER_IMMERSIVE_LEVEL_NONE;
    }

    @Implementation
    protected boolean isHeadTrackerAvailable() {
        return hasHeadTracker();
    }
}
