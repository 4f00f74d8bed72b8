/*
 * Routes Bluetooth broadcasts for the headset settings screen to one of four handlers, chosen by
 * the eventType given at construction. Every handler reads and writes state on the shared
 * HeadsetMoreSettingsFragment. Handler 0 checks vendor-specific headset AT events and only logs
 * them. Handler 1 covers codec and playback changes, multi-A2DP volume and headset connection
 * state. Handler 2 applies multi-A2DP audio-share results to the audio-share, LDAC and latency
 * preferences, and any other value re-enables the audio-share switch when headset audio drops.
 * Connection changes for the fragment's device post a HeadsetActivityRunnable to the main looper
 * 500 ms later, which shows or hides the host activity's placeholder.
 */
package app.headset3;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;

import androidx.preference.CheckBoxPreference;
import androidx.preference.SeekBarPreference;

import app.features.FeatureFlags;
import app.util.FragmentViewUtils;
import bz.zaa.mibudsm8.views.BluetoothVolumeSeekBarPreference;

public final class CommandSender extends BroadcastReceiver {
    /**
     * The fragment whose preferences, profile proxies, handler and device fields every handler
     * below reads or changes; the runnables posted from here reach it through this field.
     */
    public final HeadsetMoreSettingsFragment fragment;
    /**
     * Picks the handler in onReceive: 0, 1 and 2 have their own cases, and any other value falls
     * to the default audio-state handler.
     */
    public final int eventType;

    public CommandSender(HeadsetMoreSettingsFragment fragment, int eventType) {
        this.eventType = eventType;
        this.fragment = fragment;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        HeadsetMoreSettingsFragment fragment = this.fragment;
        switch (eventType) {
            case 0:
                // A null context or intent, or a different action, drops the event without a log.
                if (context != null && intent != null) {
                    String action = intent.getAction();
                    if (action != null && "android.bluetooth.headset.action.VENDOR_SPECIFIC_HEADSET_EVENT".equals(action)) {
                        String[] strArr = HeadsetMoreSettingsFragment.defaultModels;
                        fragment.getClass();
                        // The event must name a device; the value itself is not compared with the
                        // fragment's device, only checked for presence.
                        if (intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE) == null) {
                            Log.e("M8MiHeadsetMoreSetFrag", "handleAtCommand dev is null");
                            return;
                        }
                        String stringExtra = intent.getStringExtra(
                                "android.bluetooth.headset.extra.VENDOR_SPECIFIC_HEADSET_EVENT_CMD");
                        // The literal is on the left, so a missing command extra gives null and
                        // lands in this rejection branch rather than throwing.
                        if (!"+XIAOMI".equals(stringExtra)) {
                            Log.e("M8MiHeadsetMoreSetFrag", "command is not XIAOMI @" + stringExtra);
                            return;
                        }
                        Object[] objArr = (Object[]) intent.getExtras().get(
                                "android.bluetooth.headset.extra.VENDOR_SPECIFIC_HEADSET_EVENT_ARGS");
                        // Exactly one argument is accepted; zero or several arguments return
                        // silently.
                        if (objArr == null || objArr.length != 1) {
                            return;
                        }
                        // Upper-casing makes the hex pattern match below case-insensitive, so a
                        // lowercase argument is treated the same way.
                        String upperCase = ((String) objArr[0]).toUpperCase();
                        Log.d("M8MiHeadsetMoreSetFrag", "recieve AT command ".concat(upperCase));
                        // The two patterns differ only in the byte before the closing FF (00
                        // versus 01). The first is tested first, and any other argument is logged
                        // as ignored. No preference is changed here.
                        Log.d("M8MiHeadsetMoreSetFrag", upperCase.contains("FF01020103020500FF") ? "headset disable gyr" : upperCase.contains("FF01020103020501FF") ? "headset enable gyr" : "ignore this AT command ");
                    }
                }
                break;
            case 1:
                // The actions below are each compared with the literal first, so an intent with a
                // null action matches none of them and nothing happens.
                Log.d("M8MiHeadsetMoreSetFrag", "LDAC: mBluetoothA2dpReceiver.onReceive intent=".concat(String.valueOf(intent)));
                String action = intent.getAction();
                if ("android.bluetooth.a2dp.profile.action.CODEC_CONFIG_CHANGED".equals(action)) {
                    Log.d("M8MiHeadsetMoreSetFrag", "Received BluetoothCodecStatus=".concat(String.valueOf(intent.getParcelableExtra("android.bluetooth.extra.CODEC_STATUS"))));
                    // A codec change only makes sure the fragment has a Handler; the reported
                    // codec status is logged and not stored.
                    if (fragment.handler == null) {
                        fragment.handler = new Handler();
                    }
                } else if ("android.bluetooth.a2dp.profile.action.PLAYING_STATE_CHANGED".equals(action)) {
                    // With the platform's A2DP values, 10 is playing and 11 is not playing; a
                    // missing extra defaults to 11, so it counts as not playing.
                    int state = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, 11);
                    Log.d("M8MiHeadsetMoreSetFrag", " updateA2DPPlayingState transition: " + intent.getIntExtra(BluetoothProfile.EXTRA_PREVIOUS_STATE, 11) + "->" + state);
                    CheckBoxPreference checkBoxPreference = (CheckBoxPreference) fragment.findPreference("abs_volume_pre");
                    if (checkBoxPreference != null) {
                        // The absolute-volume checkbox is unlocked when playback stops and locked
                        // while playing; any other state leaves it as it is.
                        if (state == 11) {
                            checkBoxPreference.setEnabled(true);
                        } else if (state == 10) {
                            checkBoxPreference.setEnabled(false);
                        }
                    }
                } else if (FeatureFlags.isMultiA2dpSupported() && "MultiA2dp.ACTION.VOLUME_CHANGED".equals(action)) {
                    // A missing volume extra shows as 50 on the seek bar rather than leaving the
                    // old value.
                    int parseInt = intent.getIntExtra("MultiA2dp.EXTRA.VOLUME_VALUE", 50);
                    FragmentViewUtils.logDebugWithInt("ACTION_MULTIA2DP_VOLUME_CHANGED received value is: ", parseInt, "M8MiHeadsetMoreSetFrag");
                    String[] strArr2 = HeadsetMoreSettingsFragment.defaultModels;
                    BluetoothVolumeSeekBarPreference bluetoothVolumeSeekBarPreference = (BluetoothVolumeSeekBarPreference) fragment.findPreference("audio_share_volume_pre");
                    if (bluetoothVolumeSeekBarPreference == null) {
                        Log.d("M8MiHeadsetMoreSetFrag", "BluetoothVolumeSeekBarPreference == null");
                    } else {
                        bluetoothVolumeSeekBarPreference.setValue(parseInt);
                        Log.d("M8MiHeadsetMoreSetFrag", "setAudioShareVolume as: ".concat(String.valueOf(parseInt)));
                    }
                } else if ("android.bluetooth.headset.profile.action.CONNECTION_STATE_CHANGED".equals(action)) {
                    // Proxies are requested only while neither the headset nor the A2DP proxy is
                    // bound; ProfileServiceListener fills them in once the platform connects.
                    if (fragment.headsetProfile == null && fragment.a2dpProfile == null) {
                        Log.d("M8MiHeadsetMoreSetFrag", "getProfileProxy.");
                        fragment.registerProfileProxies();
                    }
                    // With the platform profile states, 0 is disconnected and 2 is connected; a
                    // missing extra defaults to 0 and is handled as a disconnect. Events for any
                    // other device are ignored.
                    int intExtra = intent.getIntExtra("android.bluetooth.profile.extra.STATE", 0);
                    BluetoothDevice device = (BluetoothDevice) intent.getParcelableExtra("android.bluetooth.device.extra.DEVICE");
                    if (intExtra == 0 && device != null && device.equals(fragment.device)) {
                        // On disconnect the preferences are reset at once, and the placeholder is
                        // shown 500 ms later through HeadsetActivityRunnable action 0.
                        fragment.resetPreferenceStates();
                        new Handler(Looper.getMainLooper()).postDelayed(new HeadsetActivityRunnable(this, 0), 500L);
                    } else if (intExtra == 2 && device != null && device.equals(fragment.device)) {
                        // On connect the placeholder is hidden after 500 ms through action 1. The
                        // in-ear and auto-ack preferences are re-enabled only when their feature
                        // flags are set and the preference exists.
                        new Handler(Looper.getMainLooper()).postDelayed(new HeadsetActivityRunnable(this, 1), 500L);
                        if (fragment.hasAutoAck && fragment.inEarTestPref != null)
                            fragment.inEarTestPref.setEnabled(true);
                        if (fragment.autoAckVisible && fragment.autoAckPref != null)
                            fragment.autoAckPref.setEnabled(true);
                    }
                }
                break;
            case 2:
                Log.d("M8MiHeadsetMoreSetFrag", "mBluetoothMultiA2DPStateResultReceiver.Receive intent=".concat(String.valueOf(intent)));
                // Handler 2 reacts only to the reset-state action; a null action is logged, and
                // any other action is dropped.
                String action4 = intent.getAction();
                if (action4 == null) {
                    Log.e("M8MiHeadsetMoreSetFrag", "Received intent with null action");
                } else if (action4.equals("MultiA2dp.ACTION.RESET_STATE_CHANGED")) {
                    Log.d("M8MiHeadsetMoreSetFrag", "action == ACTION_MULTIA2DP_STATE_RESULT_CHANGED");

                    // A missing state extra gives -1, which matches neither 0 nor 1, so the
                    // matching device's preferences stay unchanged.
                    int multiA2dpState = intent.getIntExtra("MultiA2dp.EXTRA.STATE", -1);
                    BluetoothDevice device = (BluetoothDevice) intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

                    // The broadcast device's address is compared with the one stored in
                    // deviceInfo; when that device is null the comparison is against null and the
                    // other-device branch runs.
                    if (device.getAddress().equals(fragment.deviceInfo.device == null ? null : fragment.deviceInfo.device.getAddress())) {
                        // The reflective calls below can throw; any exception is logged, and the
                        // steps after it are skipped, so preferences set before the failure keep
                        // their new state.
                        try {
                            Log.d("M8MiHeadsetMoreSetFrag", "handleMultiA2DPState = ".concat(String.valueOf(multiA2dpState)));
                            if (multiA2dpState == 0 || multiA2dpState == 1) {
                                CheckBoxPreference audioShareSwitch = (CheckBoxPreference) fragment.findPreference("audio_share_switch_pre");
                                SeekBarPreference audioShareVolume = (SeekBarPreference) fragment.findPreference("audio_share_volume_pre");
                                CheckBoxPreference ldacSwitch = (CheckBoxPreference) fragment.findPreference("ldac_pre");
                                CheckBoxPreference withoutDelaySwitch = (CheckBoxPreference) fragment.findPreference("latency_pre");

                                // State 1 turns audio sharing on: the switch is checked and
                                // enabled, and the device info records AUDIO_SHARE_SWITCH as 1.
                                if (multiA2dpState == 1) {
                                    if (audioShareSwitch != null) {
                                        audioShareSwitch.setEnabled(true);
                                        audioShareSwitch.setChecked(true);

                                        // The device-info methods are reached by reflection
                                        fragment.deviceInfo.getClass().getDeclaredMethod("setSpecificCodecStatus", String.class, int.class)
                                                .invoke(fragment.deviceInfo, "AUDIO_SHARE_SWITCH", 1);
                                    }

                                    if (audioShareVolume != null) {
                                        SeekBarPreference volumeControl = audioShareVolume;
                                        // Show the preference; its adapter then resyncs the list
                                        volumeControl.setVisible(true);
                                        audioShareVolume.setEnabled(true);
                                    }

                                    // Reads the address of the audio-share device that the system
                                    // keeps in a secure setting; it is null when the setting is
                                    // absent.
                                    String currentDeviceAddress = Settings.Secure.getString(fragment.getActivity().getContentResolver(), "miui_store_audio_share_device_address");
                                    // The reflective isActiveDevice result is turned into text and
                                    // parsed, so anything other than the text true counts as not
                                    // active.
                                    boolean isA2dpConnected = Boolean.parseBoolean(fragment.deviceInfo.getClass().getDeclaredMethod("isActiveDevice", int.class)
                                            .invoke(fragment.deviceInfo, 2).toString());
                                    // LDAC is locked while sharing if the device is active for the
                                    // queried profile, or if it is the stored audio-share device.
                                    if (ldacSwitch != null && (isA2dpConnected || (currentDeviceAddress != null && fragment.device.getAddress().equals(currentDeviceAddress)))) {
                                        CheckBoxPreference localOnlySwitch = ldacSwitch;
                                        localOnlySwitch.setEnabled(false);
                                    }
                                    // The low-latency preference is always locked while sharing is
                                    // on, whenever it exists.
                                    if (withoutDelaySwitch != null) {
                                        CheckBoxPreference gameModeSwitch = withoutDelaySwitch;
                                        gameModeSwitch.setEnabled(false);
                                    }
                                    Log.d("M8MiHeadsetMoreSetFrag", "handleMultiA2DPState enabled");

                                } else {
                                    if (multiA2dpState != 0) return;
                                    if (audioShareSwitch != null) {
                                        // State 0 unchecks and re-enables the switch and records
                                        // AUDIO_SHARE_SWITCH as 0; the LDAC and latency
                                        // preferences are not touched here.
                                        audioShareSwitch.setChecked(false);
                                        audioShareSwitch.setEnabled(true);

                                        fragment.deviceInfo.getClass().getDeclaredMethod("setSpecificCodecStatus", String.class, int.class)
                                                .invoke(fragment.deviceInfo, "AUDIO_SHARE_SWITCH", 0);
                                    }
                                    Log.d("M8MiHeadsetMoreSetFrag", "handleMultiA2DPState disabled");
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Log.d("M8MiHeadsetMoreSetFrag", "error ".concat(String.valueOf(e)));
                        }
                    } else {
                        // For another device, state 1 only re-enables the switch so it can be used
                        // again; it is not checked, and state 0 changes nothing.
                        CheckBoxPreference audioSharePref = (CheckBoxPreference) fragment.findPreference("audio_share_switch_pre");
                        if (multiA2dpState == 1 && audioSharePref != null) {
                            audioSharePref.setEnabled(true);
                        }
                    }
                }
                break;
            default:
                String action2 = intent.getAction();
                if (action2 == null) {
                    Log.e("M8MiHeadsetMoreSetFrag", "Received mBluetoothHfpAudioStateReceiver intent with null action");
                } else {
                    // A missing state gives -1 and is ignored; 10 is the headset
                    // audio-disconnected state, which frees the audio-share switch.
                    int intExtra = intent.getIntExtra("android.bluetooth.profile.extra.STATE", -1);
                    FragmentViewUtils.logDebugWithInt("mBluetoothHfpAudioStateReceiver BluetoothProfile.EXTRA_STATE =", intExtra, "M8MiHeadsetMoreSetFrag");
                    if (intExtra == 10) {
                        CheckBoxPreference audioSharePref = (CheckBoxPreference) fragment.findPreference("audio_share_switch_pre");
                        if (audioSharePref != null) {
                            audioSharePref.setEnabled(true);
                            Log.d("M8MiHeadsetMoreSetFrag", "BluetoothHeadset.STATE_AUDIO_DISCONNECTED, prefAudioShareSwitch.setEnabled");
                        }
                    }
                }
                break;
        }
    }


}
