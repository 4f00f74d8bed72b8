/*
 * Handles clicks on the headset page, choosing the behaviour from the action code given at
 * construction. Every action works through the fragment's host context, cast to
 * MiuiHeadsetActivity where it navigates or picks files. The actions start a firmware update, open
 * a file picker, or confirm unpairing in a dialog. They can also swap in another page: fit, more
 * settings, spatial audio, the main page, or a key-config page picked by product model. The
 * settings pages get the device and its support string in a Bundle under "BT_Device" and
 * "BT_Device_Support".
 */
package app.headset3;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import app.device.DeviceUtils;
import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.app.AlertDialog;
import app.dispatch2.ErrorLogger;
import app.headset.ui.AutoUpgradeState;
import app.headset2.HeadsetKeyConfigFragment;
import app.headset2.HeraKeyConfigFragment;
import app.headset2.LetoKeyConfigPreference;
import app.image.fetch.ImageFetcher;
import app.image.load.ImageLoader;
import app.picker.FilePicker;
import app.toast.ToastUtil;
import app.util2.HeadsetFeatures;
import app.work.ActivityCallback;
import app.work.CompatUtils;
import bz.zaa.mibudsm8.ui.activities.MiuiHeadsetActivity;

public final class HeadsetClickListener implements View.OnClickListener {
    public final int action;
    public final HeadsetFragment fragment;

    public HeadsetClickListener(HeadsetFragment fragment, int action) {
        this.action = action;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        int action = this.action;
        boolean connected = false;
        HeadsetFragment fragment = this.fragment;
        switch (action) {
            case 0:

                AutoUpgradeState firmwareUpdater = fragment.firmwareUpdater;
                // The update goes ahead when there is no updater, when it has not upgraded yet, or
                // when the device is connected and the model is supported. For example, an
                // upgraded updater with the headset disconnected makes the click do nothing, with
                // no message.
                if (firmwareUpdater == null || !firmwareUpdater.upgraded || (DeviceUtils.isDeviceConnected(fragment.hostContext, fragment.bluetoothDevice) && HeadsetFeatures.isSupported(fragment.productModel))) {


                    try {

                        if (HeadsetFragment.isNetworkAvailable(fragment.hostContext)) {
                            // The update starts only with a network. Without one, the user sees a
                            // toast built from a string resource.
                            fragment.startOta(1);
                        } else {
                            ToastUtil.show(fragment.hostContext
                                    .getResources().getString(2131951807), 1);
                        }

                    } catch (Exception e) {
                        // Failures are logged, not rethrown, so a bad click never crashes the
                        // page.
                        ErrorLogger.log("error ", e, "M8MiHeadsetFragment");
                    }
                }
                break;
            case 1:
                // open the system file picker for any file type
                MiuiHeadsetActivity activity = (MiuiHeadsetActivity) fragment.hostContext;
                FilePicker filePicker = activity.filePicker;
                // A new request is put on the picker before each launch. It wraps the lazily
                // created loader and a callback bound to this activity, and it replaces any
                // earlier request.
                ActivityCallback callback = new ActivityCallback(1, activity);
                filePicker.request = new ImageFetcher((ImageLoader) filePicker.loaderLazy.getValue(), callback);
                ActivityResultLauncher<Intent> launcher = filePicker.launcher;
                // If the launcher is not registered, no picker opens, but the request above has
                // still been replaced.
                if (launcher != null) {
                    Intent intent = new Intent("android.intent.action.GET_CONTENT");
                    intent.setType("*/*");
                    launcher.launch(intent);
                }
                break;
            case 2:
                MiuiHeadsetActivity miuiHeadsetActivity =  ((MiuiHeadsetActivity)fragment.hostContext);
                miuiHeadsetActivity.replaceFragment(new FitFragment());
                break;
            case 3:
                String deviceName = DeviceUtils.getDeviceName(fragment.bluetoothDevice);

                Context context = fragment.hostContext;
                // On OK, this listener unpairs the device and leaves the page.
                RemoveBondClickListener onClickListener = new RemoveBondClickListener(fragment);
                String title = context.getString(2131951830);
                // The device name is put into a format string, and the result is parsed as HTML so
                // the message can carry markup.
                Spanned message = Html.fromHtml(String.format(fragment.hostContext.getString(2131951829), deviceName));





                AlertDialog.Builder builder = new AlertDialog.Builder(context, 2132017471);
                builder.setPositiveButton(android.R.string.ok, onClickListener);
                // A null listener makes Cancel only dismiss the dialog.
                builder.setNegativeButton(android.R.string.cancel, null);
                AlertDialog dialog = builder.create();

                SpannableStringBuilder span = new SpannableStringBuilder(title); //To work with Spans
                // The bold span covers the whole title, from 0 to its length.
                span.setSpan(new StyleSpan(Typeface.BOLD), 0, title.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);



                // The title and message are set on the built dialog, not on the builder, so the
                // styled title is kept.
                dialog.setTitle(span);
                dialog.setMessage(message);

                dialog.show();

                break;
            case 4:
                HeadsetMoreSettingsFragment headsetMoreSettingsFragment = new HeadsetMoreSettingsFragment();



                Bundle bundle = new Bundle();
                bundle.putParcelable("BT_Device", fragment.bluetoothDevice);
                bundle.putString("BT_Device_Support", fragment.supportInfo);
                headsetMoreSettingsFragment.setArguments(bundle);
                ((MiuiHeadsetActivity) fragment.hostContext).replaceFragment(headsetMoreSettingsFragment);

                break;
            case 5:
                SpatialAudioFragment spatialAudioFragment = new SpatialAudioFragment();

                Bundle bundle2 = new Bundle();
                bundle2.putParcelable("BT_Device", fragment.bluetoothDevice);
                bundle2.putString("BT_Device_Support", fragment.supportInfo);
                spatialAudioFragment.setArguments(bundle2);
                ((MiuiHeadsetActivity) fragment.hostContext).replaceFragment(spatialAudioFragment);

                break;
            case 6:
                HeadsetMainFragment headsetMainFragment= new HeadsetMainFragment();

                ((MiuiHeadsetActivity) fragment.hostContext).replaceFragment(headsetMainFragment);

                break;
            default:
                try {
                    // State 2 is BluetoothProfile.STATE_CONNECTED. Any other state leaves
                    // connected false.
                    int bluetoothConnectionState = CompatUtils.getBluetoothConnectionState(fragment.a2dpProxy, fragment.bluetoothDevice);
                    if (bluetoothConnectionState == 2) {
                        connected = true;
                    }
                    // This generic page is the default. The model checks below can replace it, and
                    // they run in order, so a model in several groups ends on the last match
                    // (twelve over eight over one).
                    BaseHeadsetFragment baseHeadsetFragment = new BaseHeadsetFragment();

                    if (HeadsetFeatures.isGroupOneCode(fragment.productModel)) {

                        baseHeadsetFragment = new HeraKeyConfigFragment();

                    }

                    if (HeadsetFeatures.isGroupEightCode(fragment.productModel)) {
                        baseHeadsetFragment = new LetoKeyConfigPreference();

                    }

                    if (HeadsetFeatures.isGroupTwelveCode(fragment.productModel)) {
                        baseHeadsetFragment = new HeadsetKeyConfigFragment();

                    }

                    // The arguments Bundle is attached only when the A2DP proxy exists. Otherwise
                    // the page gets no arguments at all, not even connected=false.
                    if (fragment.a2dpProxy != null) {
                        Bundle bundle3 = new Bundle();
                        bundle3.putBoolean("device_connected", connected);
                        baseHeadsetFragment.setArguments(bundle3);
                    }

                    ((MiuiHeadsetActivity) fragment.hostContext).replaceFragment(baseHeadsetFragment);

                } catch (Exception e) {
                    // Any failure, such as a bad cast of the host context, is logged, and the page
                    // stays where it is.
                    e.printStackTrace();
                    Log.d("M8MiHeadsetFragment", "error " + e);
                }
                break;
        }
    }
}
