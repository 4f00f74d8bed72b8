/*
 * Handles two notification actions. A notification click opens this app's notification channel
 * settings. A noise reduction click sends the chosen mode to the headset through the app's shared
 * command sender, caches it per device address, posts a message to the service handler, and
 * rebroadcasts the device. Any other action, or a missing action, is ignored.
 */
package bz.zaa.mibudsm8.service;

import app.headset.HeadsetBinder;

import kotlin.jvm.internal.Intrinsics;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import bz.zaa.mibudsm8.MiBudsApp;

import bluetooth.BluetoothDeviceExt;

import headsetapi.CommandSenderBase;

public final class NotificationBroadcastReceiver extends BroadcastReceiver
{

    @Override
    public final void onReceive(Context context, Intent intent)
    {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(intent, "intent");

        String action = intent.getAction();

        if(action == null || action.length() == 0)
        {
            Log.d("M8NotificationReceiver", "action is null");
            return;
        }

        Log.d("M8NotificationReceiver", "action: " + action);

        if(Intrinsics.areEqual(action, "android.bluetooth.action.NOTIFICATION_CLICK"))
        {
            // Channel settings exist only from API 26, so older versions just return.
            if(Build.VERSION.SDK_INT >= 26)
            {
                Intent settingsIntent = (new Intent("android.settings.CHANNEL_NOTIFICATION_SETTINGS"))
                                    .putExtra("android.provider.extra.APP_PACKAGE", context.getPackageName())
                                    .putExtra("android.provider.extra.CHANNEL_ID", "M8MiBudsMateService")
                                    .setFlags(268435456);

                Intrinsics.checkNotNullExpressionValue(settingsIntent, "setFlags(...)");

                context.startActivity(settingsIntent);
            }
            
            return;

        }

        if(!Intrinsics.areEqual(action, "android.bluetooth.action.NOISE_REDUCTION_CLICK"))
        {
            return;
        }

        BluetoothDeviceExt deviceInfo = (BluetoothDeviceExt)intent.getParcelableExtra("xm_bluetooth_device_info");
        // A missing extra gives 0. The int is truncated to a byte, so for example 300 becomes 44.
        byte noiseReductionType = (byte)intent.getIntExtra("noise_reduction_type", 0);

        if(deviceInfo == null)
        {
            Log.d("M8NotificationReceiver", "device is null");
            return;
        }

        MiBudsApp.delegates.getClass();

        // If the app holds no command sender, the click is dropped silently.
        CommandSenderBase s = MiBudsApp.service;
        if (s != null) {
            // The EDR device is preferred; the BLE device is used only when EDR is null.
            BluetoothDevice device = deviceInfo.edrDevice != null ? deviceInfo.edrDevice : deviceInfo.bleDevice;

            // Assumes the sender is a HeadsetBinder; any other CommandSenderBase throws
            // ClassCastException here.
            HeadsetBinder binder = (HeadsetBinder)s;

            binder.sendPowerState(noiseReductionType, device);

            SharedPreferences prefs = context.getSharedPreferences("DeviceIdCached", 0);

            // Stored as a decimal string keyed by address, so mode 2 is saved as "2" under
            // ANC_CACHED_CONFIG plus the address. apply writes in the background.
            prefs.edit().putString("ANC_CACHED_CONFIG" + deviceInfo.getAddress(), String.valueOf(noiseReductionType)).apply();

            Handler handler = binder.service.btHandler;

            if (handler != null) {
                // Skipped when the service has no handler; the broadcast below is still sent.
                Message message = handler.obtainMessage(120, device);
                handler.sendMessage(message);
            }

            // Listeners receive the device inside a Bundle under btData, with the key Device.
            Intent intent2 = new Intent("mibudsm8.bluetooth.headset.notification");
            Bundle data = new Bundle();

            data.putParcelable("Device", device);
            intent2.putExtra("btData", data);

            context.sendBroadcast(intent2);

        }
        
    }

    

}
