package app.headset3;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.preference.PreferenceFragmentCompat;

import app.dispatch2.DispatchTask;
import bz.zaa.mibudsm8.R;
import bz.zaa.mibudsm8.ui.activities.MiuiHeadsetActivity;
import headsetapi.CommandSenderBase;

/**
 * Ear-tip fit check. The check button asks the earbuds to start the test (device config type 6);
 * the earbuds report progress and result as field 15 of the status callback, which reaches
 * {@link #handler} as message 101: "0303" asks the phone to play the test sound, "0101" to "0202"
 * give the fit of each side, "0909" a failed test and "0000" an unknown result.
 */
@SuppressLint("MissingPermission")
public class FitFragment extends PreferenceFragmentCompat {
    public static final String TAG = "M8MiHeadsetFitFrag";
    /** Device config type of the fit check. */
    public static final int FIT_CHECK_TYPE = 6;

    public MiuiHeadsetActivity hostActivity;
    public Context context;
    public CommandSenderBase service;
    public BluetoothDevice device;
    public AudioManager audioManager;
    public SoundPool soundPool;
    public int soundStreamId;
    public boolean pauseMusic;

    public final Object playbackLock = new Object();
    public final Object headsetLock = new Object();
    public BluetoothA2dp a2dpProfile;
    public BluetoothHeadset headset;
    public final BluetoothServiceListener a2dpListener = new BluetoothServiceListener(0, this);
    public final BluetoothServiceListener headsetListener = new BluetoothServiceListener(1, this);

    public View hostView;
    public TextView titleView;
    public TextView checkView;
    public View progressView;
    public View stepOneView;
    public View stepTwoView;
    public View primaryStatus;
    public View secondaryStatus;
    public View leftIconGroup;
    public View rightIconGroup;
    public ImageView leftIcon;
    public ImageView rightIcon;
    public TextView leftLabel;
    public TextView rightLabel;

    /** Receives the fit results (message 101 with the result code) on the main thread. */
    public final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 101 && hostView != null) {
                new DispatchTask(16, FitFragment.this, msg.obj).run();
            }
        }
    };

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        hostActivity = (MiuiHeadsetActivity) getActivity();
        device = hostActivity.headsetDevice;
        service = hostActivity.getService();
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new HeadsetFitUpdater(this, 0).run();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter != null) {
            adapter.getProfileProxy(context, a2dpListener, BluetoothProfile.A2DP);
            adapter.getProfileProxy(context, headsetListener, BluetoothProfile.HEADSET);
        }
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // The page has no preference rows: its views come from its own layout.
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        hostView = inflater.inflate(R.layout.fragment_fit, container, false);
        titleView = hostView.findViewById(R.id.fit_title);
        checkView = hostView.findViewById(R.id.fit_check);
        progressView = hostView.findViewById(R.id.fit_progress);
        stepOneView = hostView.findViewById(R.id.fit_step_one);
        stepTwoView = hostView.findViewById(R.id.fit_step_two);
        primaryStatus = hostView.findViewById(R.id.fit_primary_status);
        secondaryStatus = hostView.findViewById(R.id.fit_secondary_status);
        leftIconGroup = hostView.findViewById(R.id.fit_left_group);
        rightIconGroup = hostView.findViewById(R.id.fit_right_group);
        leftIcon = hostView.findViewById(R.id.fit_left_icon);
        rightIcon = hostView.findViewById(R.id.fit_right_icon);
        leftLabel = hostView.findViewById(R.id.fit_left_label);
        rightLabel = hostView.findViewById(R.id.fit_right_label);
        checkView.setOnClickListener(v -> {
            if ("check".equals(checkView.getTag())) {
                startCheck();
            }
        });
        resetFitnessView();
        return hostView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Once the title is laid out, the head picture is placed below it.
        titleView.post(new DispatchTask(17, this, hostView.findViewById(R.id.fit_head_image)));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
        if (soundPool != null) {
            soundPool.release();
            soundPool = null;
        }
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter != null) {
            synchronized (playbackLock) {
                if (a2dpProfile != null) {
                    adapter.closeProfileProxy(BluetoothProfile.A2DP, a2dpProfile);
                }
            }
            synchronized (headsetLock) {
                if (headset != null) {
                    adapter.closeProfileProxy(BluetoothProfile.HEADSET, headset);
                }
            }
        }
        resetProfiles();
        // Music paused for the test sound plays on when the page closes.
        if (pauseMusic && audioManager != null) {
            audioManager.dispatchMediaKeyEvent(new android.view.KeyEvent(0, 126));
            audioManager.dispatchMediaKeyEvent(new android.view.KeyEvent(1, 126));
            pauseMusic = false;
        }
    }

    /** Shows the progress state and asks the earbuds to start the test. */
    public void startCheck() {
        if (service == null || device == null) {
            Log.e(TAG, "startCheck: no service or device");
            showMessage(R.string.fit_check_unavailable);
            return;
        }
        new HeadsetFitUpdater(this, 2).run();
        service.handleCommand(FIT_CHECK_TYPE, device, "01");
    }

    /** Back to the start state: the check button instead of the progress. */
    public void resetFitnessView() {
        new HeadsetFitUpdater(this, 1).run();
    }

    /** Drops the profile proxies after a profile service went away. */
    public void resetProfiles() {
        a2dpProfile = null;
        headset = null;
    }

    public void showMessage(int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }
}
