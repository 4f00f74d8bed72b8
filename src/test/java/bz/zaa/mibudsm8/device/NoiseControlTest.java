/*
 * Robolectric tests of the main headset page's noise controls, driven through the Phone rule with
 * simulated earbuds of one model. Each test opens the page, lets the earbuds connect and report
 * their settings and battery, and then acts on the page by clicking options, touching the level
 * slider or picking a dropdown item. It then polls with phone.await until the earbuds' recorded
 * frames, config map or mode show the result. Interaction waits for awaitLink, because until the
 * earbuds are authenticated and the engine holds them, no command reaches them.
 */
package bz.zaa.mibudsm8.device;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import bz.zaa.mibudsm8.R;
import bz.zaa.mibudsm8.ui.activities.MiuiHeadsetActivity;
import bz.zaa.mibudsm8.views.MiuiHeadsetAncAdjustView;
import bz.zaa.viewm8.preference.PreferenceDropdown;
import com.android.bluetooth.ble.app.headset.BluetoothHeadsetService;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import standin.Earbud;

/** Noise control on the main page (these earbuds get the PorscheAncHeadset page). */
@RunWith(RobolectricTestRunner.class)
public class NoiseControlTest {
    /**
     * Each test gets a fresh process, granted permissions, Bluetooth on and a local web server,
     * which is closed after the test.
     */
    @Rule public final Phone phone = new Phone();

    /**
     * Walks depth-first and collects the text of every visible TextView; isShown also checks
     * ancestors, so texts inside hidden containers are skipped.
     */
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
        // Runs the main looper and the service's handler thread so the page can bind the reports
        // before its texts are read.
        phone.settle();
        List<String> texts = new ArrayList<>();
        shownTexts(activity.findViewById(R.id.setting_anc), texts);
        for (int label : new int[] {R.string.anc_mode_transparent, R.string.anc_mode_anc, R.string.anc_mode_off}) {
            // Each label must appear exactly once; the message is the whole collected list, so a
            // failure shows duplicates or missing labels.
            assertEquals(texts.toString(), 1, Collections.frequency(texts, activity.getString(label)));
        }
    }

    @Test
    public void noiseModesLevelAndAutoAncReachTheEarbudsAndTheirOwnSwitchShows() throws Exception {
        MiuiHeadsetActivity activity = phone.openApp();
        Earbud buds = phone.buds();
        buds.connect().reportSettings().reportBattery();
        phone.awaitLink(buds);

        // Option one leads to ancMode 2 and option two to ancMode 1.
        activity.findViewById(R.id.anc_option_one).performClick();
        phone.await(() -> buds.ancMode == 2);
        activity.findViewById(R.id.anc_option_two).performClick();
        phone.await(() -> buds.ancMode == 1);
        // Searches every frame received so far, not only the last.
        assertTrue(buds.received.stream().anyMatch(f -> f.opCode == 0x08 && Arrays.equals(f.data, new byte[] {2, 4, 1})));

        // a release on the level slider's first point: light noise cancelling (0xF2 type 11)
        MiuiHeadsetAncAdjustView levels = activity.findViewById(R.id.anc_adjust_view);
        // A bare ACTION_UP at the x of the slider's first point and half its height is enough for
        // the view to pick that level.
        levels.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, levels.pointPositions.get(0), levels.getHeight() / 2f, 0));
        phone.await(() -> buds.config.containsKey(11));
        assertArrayEquals(new byte[] {1, 1}, buds.config.get(11));

        // adaptive noise cancelling (shown off) on, then off (0xF2 type 37)
        PreferenceDropdown adaptive = activity.findViewById(R.id.auto_anc_dropdown_alt);
        adaptive.spinner.setSelection(0);
        // The key may be absent until the first frame lands, so containsKey is checked before
        // indexing.
        phone.await(() -> buds.config.containsKey(37) && buds.config.get(37)[0] == 1);
        adaptive.spinner.setSelection(1);
        phone.await(() -> buds.config.get(37)[0] == 0);

        // switched to off on the earbuds themselves (the page takes it once its own change settled)
        buds.switchNoiseMode(0);
        ImageView off = activity.findViewById(R.id.anc_mode_off_image);
        // Compares the resource id the drawable was created from, because drawable objects
        // themselves cannot be compared.
        phone.await(() -> shadowOf(off.getDrawable()).getCreatedFromResId() == R.drawable.anc_mode_off_selected);
    }

    @Test
    public void onTheHeraPageOnePickOfAdaptiveNoiseCancellingSendsOneFrameAndTheRowShowsIt() throws Exception {
        Earbud buds = phone.buds4();
        // openAppWith connects the earbuds before the page opens and waits for the command link.
        MiuiHeadsetActivity activity = phone.openAppWith(buds);
        // noise cancelling on: the page shows its adaptive row
        activity.findViewById(R.id.anc_option_two).performClick();
        PreferenceDropdown adaptive = activity.findViewById(R.id.auto_anc_dropdown);
        phone.await(() -> buds.ancMode == 1 && adaptive.isShown());
        assertEquals(activity.getString(R.string.auto_anc_title), adaptive.titleView.getText().toString());

        // Baseline count, so frames of type 37 sent before the pick do not count toward the
        // single-frame check.
        long before = buds.received.stream().filter(f -> f.opCode == 0xF2 && f.data[2] == 37).count();
        adaptive.spinner.setSelection(0);
        // bounded: a page that keeps laying the row out again never lets the main thread go idle
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        // At most 50 rounds, each running up to 400 main tasks, idling the service's looper and
        // sleeping 20 ms. The loop ends once the main thread is idle and type 37 has arrived, or
        // after the last round, so an endless relayout fails the test instead of hanging it.
        for (int i = 0; i < 50 && !(main.isIdle() && buds.config.containsKey(37)); i++) {
            for (int task = 0; task < 400 && !main.isIdle(); task++) {
                main.runOneTask();
            }
            shadowOf(BluetoothHeadsetService.instance.handlerThread.getLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(main.isIdle());
        // Exactly one new frame: a selection that echoed back and re-sent would make this 2 or
        // more.
        assertEquals(1, buds.received.stream().filter(f -> f.opCode == 0xF2 && f.data[2] == 37).count() - before);
        assertArrayEquals(new byte[] {1}, buds.config.get(37));
        // Both the preference's own index and the spinner must stay on item 0.
        assertEquals(0, adaptive.getSelectedIndex());
        assertEquals(0, adaptive.spinner.getSelectedItemPosition());
    }
}
