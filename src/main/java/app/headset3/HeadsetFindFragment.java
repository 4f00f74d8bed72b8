package app.headset3;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceFragmentCompat;

import app.dispatch2.HeadsetEventReceiver;
import bz.zaa.mibudsm8.R;
import bz.zaa.mibudsm8.ui.activities.MiuiHeadsetActivity;
import headsetapi.CommandSenderBase;

/**
 * Find-the-earbuds page: one card for the left earbud, one for the right and one for both. A tap
 * makes that target play a sound (binder 108: "0101" left, "0102" right, "0103" both; "0001" to
 * "0003" stop it); the earbuds report what is sounding as field 10 of the status callback.
 */
@SuppressLint("MissingPermission")
public class HeadsetFindFragment extends PreferenceFragmentCompat {
    public static final String TAG = "M8MiHeadsetFindFrag";

    public MiuiHeadsetActivity hostActivity;
    public MiuiHeadsetActivity activity;
    public CommandSenderBase service;
    public BluetoothDevice device;

    public View rootView;
    public View contentView;
    public View cardContainer;
    public View statusView;
    public ImageView statusIcon;
    public TextView statusLabel;
    public TextView titleText;
    public View progressView;
    public TextView leftNameView;
    public TextView rightNameView;
    public TextView thirdNameView;
    public TextView leftStatusText;
    public TextView rightStatusText;
    public TextView thirdStatusText;
    public ImageView leftIcon;
    public ImageView rightIcon;
    public ImageView thirdIcon;

    public boolean leftConnected;
    public boolean rightConnected;
    public boolean leftPlaying;
    public boolean rightPlaying;
    public boolean bothPlaying;
    /** The last sounding status (field 10) taken from the status callback. */
    public String lastStatus = "";

    public final HeadsetEventReceiver connectionReceiver = new HeadsetEventReceiver(3, this);

    /** In-ear state from the service: "0" none, "1" both, "2" left, "3" right. */
    public static String getEarState(HeadsetFindFragment fragment) {
        if (fragment.service == null || fragment.device == null) {
            return "0";
        }
        return fragment.service.handleCommand(102, fragment.device, "");
    }

    /**
     * Warns that the target (0 left, 1 right, 2 both) is in an ear before it plays; OK plays it
     * anyway.
     */
    public static void notifyInEar(HeadsetFindFragment fragment, int target) {
        new AlertDialog.Builder(fragment.activity)
                .setTitle(R.string.find_in_ear_title)
                .setMessage(R.string.find_in_ear_message)
                .setPositiveButton(android.R.string.ok, new AskDeviceDialogListener(fragment, target))
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        hostActivity = (MiuiHeadsetActivity) getActivity();
        activity = hostActivity;
        device = hostActivity.headsetDevice;
        service = hostActivity.getService();
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // The page has no preference rows: its views come from its own layout.
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_find, container, false);
        contentView = rootView.findViewById(R.id.find_content);
        cardContainer = rootView.findViewById(R.id.find_cards);
        statusView = rootView.findViewById(R.id.find_status);
        statusIcon = rootView.findViewById(R.id.find_status_icon);
        statusLabel = rootView.findViewById(R.id.find_status_label);
        titleText = rootView.findViewById(R.id.find_title);
        progressView = rootView.findViewById(R.id.find_progress);
        leftNameView = rootView.findViewById(R.id.find_left_name);
        rightNameView = rootView.findViewById(R.id.find_right_name);
        thirdNameView = rootView.findViewById(R.id.find_both_name);
        leftStatusText = rootView.findViewById(R.id.find_left_status);
        rightStatusText = rootView.findViewById(R.id.find_right_status);
        thirdStatusText = rootView.findViewById(R.id.find_both_status);
        leftIcon = rootView.findViewById(R.id.find_left_icon);
        rightIcon = rootView.findViewById(R.id.find_right_icon);
        thirdIcon = rootView.findViewById(R.id.find_both_icon);
        rootView.findViewById(R.id.card_left).setOnClickListener(new EarphoneClickListener(this, 0));
        rootView.findViewById(R.id.card_right).setOnClickListener(new EarphoneClickListener(this, 1));
        rootView.findViewById(R.id.card_edge).setOnClickListener(new EarphoneClickListener(this, 2));
        // Every card starts disconnected until the status callback reports the batteries.
        new FindStateRunnable(this, 2).run();
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        ContextCompat.registerReceiver(activity, connectionReceiver,
                new IntentFilter(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED), ContextCompat.RECEIVER_EXPORTED);
        refreshStatus();
    }

    @Override
    public void onStop() {
        super.onStop();
        activity.unregisterReceiver(connectionReceiver);
        // Nothing keeps sounding once the page is left.
        if (leftPlaying) {
            setLeftPlaying(false);
        }
        if (rightPlaying) {
            setRightPlaying(false);
        }
        if (bothPlaying) {
            setBothPlaying(false);
        }
    }

    /** Shows the connected state of the device. */
    public void updateConnectedView() {
        activity.runOnUiThread(new FindStateRunnable(this, 1));
    }

    /** Asks the service to fetch the device status; the answer comes back through the status callback. */
    public void refreshStatus() {
        if (service != null && device != null) {
            service.handleCommand(107, device, "");
        }
    }

    /** Both earbuds report in: the page shows the connected state. */
    public void onAllConnected() {
        new FindStateRunnable(this, 1).run();
    }

    public void setLeftPlaying(boolean playing) {
        leftPlaying = playing;
        sendFind(playing, 1);
        activity.runOnUiThread(new CardColorRunnable(this, playing, 0));
    }

    public void setRightPlaying(boolean playing) {
        rightPlaying = playing;
        sendFind(playing, 2);
        activity.runOnUiThread(new CardColorRunnable(this, playing, 1));
    }

    public void setBothPlaying(boolean playing) {
        bothPlaying = playing;
        sendFind(playing, 3);
        activity.runOnUiThread(new CardColorRunnable(this, playing, 2));
    }

    /** Sounding state of the left earbud as reported by the device. */
    public void setLeftState(boolean playing) {
        leftPlaying = playing;
        activity.runOnUiThread(new CardColorRunnable(this, playing, 0));
    }

    public void setRightState(boolean playing) {
        rightPlaying = playing;
        activity.runOnUiThread(new CardColorRunnable(this, playing, 1));
    }

    /** Sounding state of both earbuds together as reported by the device. */
    public void setCaseState(boolean playing) {
        bothPlaying = playing;
        activity.runOnUiThread(new CardColorRunnable(this, playing, 2));
    }

    /** Starts (01) or stops (00) the sound of target 1 left, 2 right or 3 both. */
    private void sendFind(boolean playing, int target) {
        if (service == null || device == null) {
            Log.e(TAG, "find: no service or device");
            return;
        }
        int value = (playing ? 100 : 0) + target;
        Log.d(TAG, "find device " + value);
        service.handleCommand(108, device, String.valueOf(value));
    }
}
