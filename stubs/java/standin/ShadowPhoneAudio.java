package standin;

import android.media.AudioManager;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioManager;

/**
 * The phone's audio system as Android has it, where Robolectric's AudioManager is stricter: the
 * audio hardware takes parameters as {@code key=value} pairs separated by ';', the last one with
 * or without a ';' after it, while Robolectric's shadow refuses a list that does not end in ';'.
 * Everything else is Robolectric's, which keeps the parameters set ({@code getParameter}).
 */
@Implements(AudioManager.class)
public class ShadowPhoneAudio extends ShadowAudioManager {
    @Override
    @Implementation
    protected void setParameters(String keyValuePairs) {
        super.setParameters(keyValuePairs.isEmpty() || keyValuePairs.endsWith(";") ? keyValuePairs : keyValuePairs + ";");
    }
}
