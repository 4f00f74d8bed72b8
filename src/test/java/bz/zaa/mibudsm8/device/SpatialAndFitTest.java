package bz.zaa.mibudsm8.device;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioManager;
import android.provider.Settings;
import android.widget.ImageView;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceGroupAdapter;
import androidx.recyclerview.widget.RecyclerView;
import app.headset3.FitFragment;
import app.headset3.SpatialAudioFragment;
import bz.zaa.mibudsm8.R;
import bz.zaa.mibudsm8.ui.activities.MiuiHeadsetActivity;
import java.util.Arrays;
import java.util.Collections;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemProperties;
import standin.Earbud;
import standin.ShadowSpatializer;

/** Device pages opened from the main page's rows: spatial audio and the ear-tip fit check. */
@RunWith(RobolectricTestRunner.class)
public class SpatialAndFitTest {
    @Rule public final Phone phone = new Phone();

    /** Earbuds of a model whose flags have head tracking (flag 21) and that has the fit check. */
    private static Earbud buds() {
        return Earbud.pair(Phone.ADDRESS, "Redmi Buds 4 Pro", "01011001", 0x5A4D, 0xEA0E, 1);
    }

    private static Fragment page(MiuiHeadsetActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fl_content);
    }

    private static RecyclerView.ViewHolder row(PreferenceFragmentCompat page, String key) {
        RecyclerView list = page.getListView();
        return list.findViewHolderForAdapterPosition(((PreferenceGroupAdapter) list.getAdapter()).getPreferenceAdapterPosition(key));
    }

    /** Whether the switch row with this key shows the checked icon. */
    private static boolean shownChecked(PreferenceFragmentCompat page, String key) {
        ImageView icon = row(page, key).itemView.findViewById(R.id.wrap_checkbox_icon);
        return shadowOf(icon.getDrawable()).getCreatedFromResId() == R.drawable.ic_checkbox_on;
    }

    @Test
    public void spatialAudioRowSwitchesHeadTrackingSpatialAudioAndSurroundOnTheEarbuds() throws Exception {
        // a phone with a head tracker whose audio offers spatial audio and surround (bits 0 and 1)
        ShadowSpatializer.giveHeadTracker();
        ShadowSystemProperties.override("ro.vendor.audio.feature.spatial", "3");
        MiuiHeadsetActivity activity = phone.openApp();
        Earbud buds = buds();
        buds.connect().reportSettings().reportBattery();
        phone.awaitLink(buds);

        activity.findViewById(R.id.head_track_feature).performClick();
        phone.settle();
        SpatialAudioFragment page = (SpatialAudioFragment) page(activity);

        // head tracking: the phone's audio parameter and the gyro switch to the buds, whose gyro
        // report then checks the switch
        row(page, "switch_head_tracking").itemView.performClick();
        phone.settle();
        AudioManager audio = (AudioManager) phone.app.getSystemService(Context.AUDIO_SERVICE);
        assertEquals("true", shadowOf(audio).getParameter("spatial_audio_enable"));
        assertEquals(Collections.singletonList("+XIAOMI=FF01020103020501FF"), buds.resultCodes);
        assertTrue(buds.headTracking);
        phone.await(() -> shownChecked(page, "switch_head_tracking"));

        // spatial audio: the switches' tag (head tracking on: 09) as config type 29 and the global setting
        row(page, "switch_main_spatial_audio").itemView.performClick();
        phone.await(() -> buds.config.containsKey(29));
        assertArrayEquals(new byte[] {0x09}, buds.config.get(29));
        assertEquals("09", Settings.Global.getString(phone.app.getContentResolver(), "mi_headset_spatial_audio"));
        phone.await(() -> shownChecked(page, "switch_main_spatial_audio"));

        // virtual surround: config type 36 on
        row(page, "switch_virtual_surround_sound").itemView.performClick();
        phone.await(() -> buds.config.containsKey(36));
        assertArrayEquals(new byte[] {1}, buds.config.get(36));
        phone.await(() -> shownChecked(page, "switch_virtual_surround_sound"));
    }

    @Test
    public void fitCheckRowAsksTheEarbudsAndShowsTheFitOfEachBud() throws Exception {
        MiuiHeadsetActivity activity = phone.openApp();
        Earbud buds = buds();
        buds.leftFit = Earbud.FIT_POOR;
        buds.rightFit = Earbud.FIT_GOOD;
        buds.connect().reportSettings().reportBattery();
        phone.awaitLink(buds);

        activity.findViewById(R.id.fitness_check).performClick();
        phone.settle();
        FitFragment page = (FitFragment) page(activity);
        assertEquals("Start check", page.checkView.getText().toString());
        page.checkView.performClick();
        phone.await(() -> "Fit check complete".equals(page.titleView.getText().toString()));

        // the check was started with config type 6 = 01
        assertTrue(buds.received.stream().anyMatch(f -> f.type == 1 && f.opCode == 0xF2 && Arrays.equals(f.data, new byte[] {3, 0, 6, 1})));
        assertEquals("Poor fit, try another ear tip size", page.leftLabel.getText().toString());
        assertEquals("Good fit", page.rightLabel.getText().toString());
    }
}
