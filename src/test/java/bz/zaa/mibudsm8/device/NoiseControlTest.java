package bz.zaa.mibudsm8.device;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import bz.zaa.mibudsm8.R;
import bz.zaa.mibudsm8.ui.activities.MiuiHeadsetActivity;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J7: the noise section of the main page (these earbuds get the PorscheAncHeadset page). */
@RunWith(RobolectricTestRunner.class)
public class NoiseControlTest {
    @Rule public final Phone phone = new Phone();

    private static void shownTexts(View view, List<String> texts) {
        if (view instanceof TextView && view.isShown()) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                shownTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    @Test
    public void eachNoiseOptionLabelShowsOnce() {
        MiuiHeadsetActivity activity = phone.openApp();
        phone.buds().connect().reportSettings().reportBattery();
        phone.settle();
        List<String> texts = new ArrayList<>();
        shownTexts(activity.findViewById(R.id.setting_anc), texts);
        for (int label : new int[] {R.string.anc_mode_transparent, R.string.anc_mode_anc, R.string.anc_mode_off}) {
            assertEquals(texts.toString(), 1, Collections.frequency(texts, activity.getString(label)));
        }
    }
}
