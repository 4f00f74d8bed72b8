/*
 * Runs a long-lived Android service that follows Bluetooth earbuds over the headset and A2DP
 * profiles, parses the vendor AT payloads they send, and drives in-ear, anti-lost, battery, ANC
 * and head-tracking handling from them. initService sets things up in a fixed order: foreground
 * notification, a HandlerThread-backed HeadsetMessageHandler, the binder, both profile proxies, an
 * exported broadcast receiver and two start-up messages. Much of the follow-up work is handed to
 * that handler as numbered messages or posted tasks, so it runs off the main thread. The device id
 * and feature bits parsed from AT payloads are cached in the DeviceIdCached preferences, and the
 * connection-time status fetch, notification actions and anti-lost checks only go ahead once both
 * are cached. Per-device state lives in sets and maps on this instance, which the static handle*
 * methods and helpers reach through the service argument or the static instance field.
 */
package com.android.bluetooth.ble.app.headset;

import androidx.core.app.NavUtils;
import androidx.core.app.NotificationCompat;
import androidx.core.app.ServiceCompat;
import androidx.core.content.ContextCompat;

import channels.NotificationChannels;

import compat.CheckedChangeListener;

import app.headset.ApiCompat;
import app.headset.HeadsetBinder;
import app.headset.HeadsetMessageHandler;
import app.headset.HeadsetNotifications;
import app.headset.HeadsetServiceCallback;
import app.headset.PayloadBlock;
import app.headset.ProfileServiceListener;
import app.headset.Record;
import app.headset.OnlineVersionRequest;
import app.headset.SpatialSoundWrapper;

import app.bluetooth.ConnectManager;
import app.bluetooth.ProfileManager;

import app.battery.ConnectPopup;

import app.util2.AppUtils;
import app.util2.HeadsetFeatures;
import android.bluetooth.le.ScanRecord;

import app.headset3.DeferredToggleTask;

import app.bluetooth.widget.WidgetUpdater;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.ParcelUuid;
import android.os.SystemProperties;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import bz.zaa.mibudsm8.MiBudsApp;
import bz.zaa.mibudsm8.service.NotificationBroadcastReceiver;

import bluetooth.BleUuids;

import ble.HexUtil;

import app.dispatch2.HeadsetEventReceiver;
import app.dispatch2.ErrorLogger;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import tasks.HeadTrackCommandTask;

import cache.DeviceCache;


public class BluetoothHeadsetService extends Service {
   /**
    * Static handle to the running service, set only at the end of a successful initService; static
    * handlers and helpers such as updateAntiLostState and startSilentOta read settings and
    * preferences through it, so they assume initialization has completed.
    */
   public static BluetoothHeadsetService instance;
   /**
    * True from the end of initService's success path until onDestroy; onStartCommand runs
    * initService again whenever it is false.
    */
   public static boolean serviceRunning;
   public HeadsetBinder binder;
   public AudioManager audioManager;
   public HandlerThread handlerThread;
   /**
    * Headset proxy; sendHeadTrackCommand needs it to reach the earbuds, and onDestroy closes it
    * and sets it back to null.
    */
   public BluetoothHeadset headsetProfile;
   /**
    * Next notification id to hand out; saveInEarState gives it to each new device Record and
    * advances it, and getDeviceNotificationId falls back to it for devices without a Record.
    */
   public int nextNotificationId = 10018;
   public BluetoothAdapter bluetoothAdapter = null;
   public final SpatialSoundWrapper headTracker = new SpatialSoundWrapper();
   public HeadsetMessageHandler btHandler = null;
   /**
    * Per-device Record: count holds the notification id, flag the last raw in-ear byte, and
    * timestamp a non-zero time in milliseconds after which updateAntiLostState stays quiet for 30
    * minutes.
    */
   public Map deviceStates = Collections.synchronizedMap(new HashMap<>());
   /**
    * Device to the wall-clock millisecond at which its anti-lost timer started; message 117 is due
    * 180000 ms (three minutes) after the earliest entry, and scheduleNextDelayedMessage rearms it
    * whenever an entry is removed.
    */
   public final HashMap delayMessageTimes = new HashMap<>();
   /**
    * Its keys are the devices for which onStartCommand re-sends a status request and which let
    * handleConnectionState fetch status even with earbud notifications off; its values are not
    * read here.
    */
   public final HashMap a2dpDevices = new HashMap<>();
   /** Last status line (battery and flags CSV) reported per device by the engine. */
   public final java.util.concurrent.ConcurrentHashMap statusCache = new java.util.concurrent.ConcurrentHashMap<>();
   /**
    * Copy-on-write, so it can be iterated while another thread adds to it; initService adds a
    * HeadsetServiceCallback.
    */
   public final CopyOnWriteArrayList listeners = new CopyOnWriteArrayList<>();
   /**
    * Null while no A2DP proxy is held, which isA2dpConnected reports as not connected; onDestroy
    * closes it.
    */
   public BluetoothA2dp a2dpProfile = null;
   /**
    * Devices whose headset connection handleConnectionState last saw as connected: added on state
    * 2, removed on state 0.
    */
   public final HashSet connectedDevices = new HashSet<>();
   /**
    * In-ear sets kept by updateAntiLostState: this one holds devices whose report has both
    * intValue2 and intValue4 at 1, the next two each follow one of those values; all three lose a
    * device when it disconnects.
    */
   public final HashSet bothInEarDevices = new HashSet<>();
   public final HashSet firstInEarDevices = new HashSet<>();
   public final HashSet secondInEarDevices = new HashSet<>();
   public HeadsetEventReceiver headsetReceiver = null;
   /**
    * Cleared on each headset connect; once either the connect path or the AT settings path has
    * queued a status fetch it is true, and the AT settings path then sends no further fetch until
    * the next connect.
    */
   public boolean statusFetchPending = false;
   /**
    * The three box state values are reset to 0 on disconnect and when a notification action
    * arrives while earbud notifications are turned off.
    */
   public int leftEarBoxState = 0;
   public int rightEarBoxState = 0;
   public int caseBoxState = 0;
   public ConnectPopup otaHelper = null;
   /**
    * The second constructor argument tells the two listeners apart; headsetProxyListener is passed
    * with profile 1 and a2dpProxyListener with profile 2 in the getProfileProxy calls.
    */
   public final ProfileServiceListener a2dpProxyListener = new ProfileServiceListener(this, 0);
   public final ProfileServiceListener headsetProxyListener = new ProfileServiceListener(this, 1);
   public final CheckedChangeListener periodicTask = new CheckedChangeListener(6, this);


   /**
    * The foreground notification comes first, so even the permission-failure path that calls
    * stopSelf has called startForeground. The handler thread and HeadsetMessageHandler are created
    * before the binder, receiver and start-up messages, which all rely on btHandler. instance and
    * serviceRunning are set only after every earlier step has completed.
    */
   public final void initService() {
      Log.d("M8BtHeadsetService", "init service");
      if (Build.VERSION.SDK_INT >= 26) {
         Log.d("M8BtHeadsetService", "Start service in foreground");
         this.startForegroundNotification();
      }

      // Without the Bluetooth permissions nothing else is created, so btHandler, binder and both
      // proxies stay null and onBind returns null.
      if (!AppUtils.hasBluetoothPermissions()) {
         Log.d("M8BtHeadsetService", "stop service as no permissions granted");
         this.stopSelf();
      } else {
         this.bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
         this.audioManager = (AudioManager)this.getSystemService("audio");
         this.handlerThread = new HandlerThread("M8BtHeadsetServiceHandler");
         this.handlerThread.start();
         // The handler runs on the dedicated thread's looper, so every message sent to btHandler
         // is processed off the main thread.
         this.btHandler = new HeadsetMessageHandler(this.handlerThread.getLooper(), this, this.bluetoothAdapter, this.audioManager);
         HeadsetBinder headsetBinder = this.binder = new HeadsetBinder(this);
         // The binder is published through the application class's static service field as well as
         // through onBind.
         MiBudsApp.service = headsetBinder;
         this.otaHelper = new ConnectPopup(this);
         Log.d("M8BtHeadsetService", "getHeadsetProfileProxy");

         try {
            BluetoothAdapter adapter = this.bluetoothAdapter;
            if (adapter != null) {
               // Profile 1 is the headset profile in BluetoothProfile numbering; the proxy arrives
               // later through headsetProxyListener, not as a return value.
               adapter.getProfileProxy(this, this.headsetProxyListener, 1);
            } else {
               Log.e("M8BtHeadsetService", "can not getHeadsetProfileProxy");
            }
         } catch (Exception e) {
            e.printStackTrace();
            Log.e("M8BtHeadsetService", "error headset profile proxy " + e);
         }

         // Unlike the headset proxy, the A2DP proxy is only requested while the adapter is
         // enabled, so with Bluetooth off a2dpProfile stays null until connectA2dpProxy runs
         // again.
         this.connectA2dpProxy();
         this.headsetReceiver = new HeadsetEventReceiver(6, this);
         IntentFilter filter = new IntentFilter();
         filter.addAction("android.bluetooth.device.action.BOND_STATE_CHANGED");
         filter.addAction("android.bluetooth.headset.profile.action.CONNECTION_STATE_CHANGED");
         filter.addAction("android.bluetooth.device.action.ACL_CONNECTED");
         filter.addAction("android.bluetooth.device.action.ACL_DISCONNECTED");
         filter.addAction("android.bluetooth.headset.action.VENDOR_SPECIFIC_HEADSET_EVENT");
         filter.addAction("android.bluetooth.a2dp.profile.action.ACTIVE_DEVICE_CHANGED");
         filter.addAction("android.bluetooth.adapter.action.STATE_CHANGED");
         filter.addAction("mibudsm8.bluetooth.headset.notification");
         filter.addAction("mibudsm8.bluetooth.headset.cancel.antilost");
         // An intent matches a filter when every category it carries is in the filter, so this
         // extra category admits vendor headset events tagged with it, while the plain actions
         // above that carry no category still match.
         filter.addCategory("android.bluetooth.headset.intent.category.companyid.911");
         // Exported, so broadcasts from the system and from other apps can reach the receiver.
         ContextCompat.registerReceiver(this, this.headsetReceiver, filter, ContextCompat.RECEIVER_EXPORTED);
         // The two start-up messages are queued only after the receiver is registered; message 127
         // is sent again on every onStartCommand.
         this.btHandler.sendMessage(this.btHandler.obtainMessage(113));
         this.btHandler.sendMessage(this.btHandler.obtainMessage(127));
         this.listeners.add(new HeadsetServiceCallback());
         instance = this;
         serviceRunning = true;
      }
   }

   /**
    * Replaces the handler thread and HeadsetMessageHandler only when the thread is missing or has
    * died; binder, receiver and proxies are left as they are. The new handler is built with the
    * static instance rather than the passed service, so both must be the same object.
    */
   public static void startHandlerThread(BluetoothHeadsetService service) {
      Thread thread = service.handlerThread;
      if (thread == null || !thread.isAlive()) {
         (service.handlerThread = new HandlerThread("M8BtHeadsetServiceHandler")).start();
         service.btHandler = new HeadsetMessageHandler(service.handlerThread.getLooper(), instance, service.bluetoothAdapter, service.audioManager);
      }
   }

   /**
    * Drops the given device's start time, then rearms a single message 117 for the device whose
    * timer started earliest, due 180000 ms after that start. Example: entries started 60000 ms and
    * 120000 ms ago give the second device a delay of 60000 ms; a due time already in the past
    * yields a negative delay, which Handler treats as zero. Nothing is scheduled once the map is
    * empty.
    */
   public final void scheduleNextDelayedMessage(BluetoothDevice device) {
      HashMap list = this.delayMessageTimes;
      if (list != null) {
         long timeout = (Long) list.getOrDefault(device, 0L);
         if (timeout != 0L) {
            Log.d("M8BtHeadsetService", "remove device from list.");
            list.remove(device);
         }

         if (!list.isEmpty()) {
            Log.d("M8BtHeadsetService", "mDelayMessageList is not null.");
            long earliest = System.currentTimeMillis();

            // pick the device whose anti-lost timer started first
            for (BluetoothDevice candidate : (Set<BluetoothDevice>) list.keySet()) {
               long candidateTime = (Long) list.getOrDefault(candidate, 0L);
               if (candidateTime != 0L && candidateTime < earliest) {
                  device = candidate;
                  earliest = candidateTime;
               }
            }

            Handler handler = this.btHandler;
            if (handler != null) {
               long dueTime = earliest + 180000L;
               handler.sendMessageDelayed(handler.obtainMessage(117, device), dueTime - System.currentTimeMillis());
               Log.d("M8BtHeadsetService", "send next delay message, message delay time:" + (dueTime - System.currentTimeMillis()));
            }
         }

      } else {
         Log.d("M8BtHeadsetService", "mDelayMessageList is null list.");
      }
   }

   public final boolean isA2dpConnected(BluetoothDevice device) {
      BluetoothA2dp a2dpDevice = this.a2dpProfile;
      // State 2 is BluetoothProfile.STATE_CONNECTED; without an A2DP proxy the answer is false,
      // which makes callers use their 2000 ms delay instead of 0.
      return a2dpDevice != null && a2dpDevice.getConnectionState(device) == 2;
   }

   /**
    * handleAtCommandIntent writes both keys: "saved" plus the address holds the derived device id,
    * "feature" plus the address the feature bit string. Until both exist, the connection and
    * notification handlers send no handler messages for the device.
    */
   public final boolean hasCachedDeviceInfo(BluetoothDevice device) {
      if (device == null) {
         return false;
      } else {
         Set keys = this.getSharedPreferences("DeviceIdCached", 0).getAll().keySet();
         return keys.contains("feature" + device.getAddress()) && keys.contains("saved" + device.getAddress());
      }
   }

   public final void connectA2dpProxy() {
      try {
         BluetoothAdapter adapter = this.bluetoothAdapter;
         if (adapter != null && adapter.isEnabled()) {
            // Uses the application context; any exception from getProfileProxy is logged and not
            // rethrown.
            this.bluetoothAdapter.getProfileProxy(this.getApplicationContext(), this.a2dpProxyListener, 2);
         }
      } catch (Exception e) {
         e.printStackTrace();
         Log.e("M8BtHeadsetService", "error a2dp profile proxy " + e);
      }

   }

   /**
    * Requests the headset and A2DP profile proxies again, as initService does. The receiver
    * calls it when the adapter turns on or while no headset proxy is held.
    */
   public final void connectProfiles() {
      // Nothing here closes proxies already held, so calling it while connected simply requests
      // both again; the A2DP request still needs the adapter to be enabled.
      try {
         BluetoothAdapter adapter = this.bluetoothAdapter;
         if (adapter != null) {
            adapter.getProfileProxy(this, this.headsetProxyListener, 1);
         } else {
            Log.e("M8BtHeadsetService", "can not getHeadsetProfileProxy");
         }
      } catch (Exception e) {
         e.printStackTrace();
         Log.e("M8BtHeadsetService", "error headset profile proxy " + e);
      }

      this.connectA2dpProxy();
   }

   /**
    * Command "1" sends message 112 for a device that the profile manager's device cache knows and
    * whose id and features are cached. Any other command, a null one included, sends message 120
    * when earbud notifications are enabled, or otherwise resets the box states and cancels the
    * detail notification, and then refreshes the widget for the device. A null device returns
    * before any of this.
    */
   public static void handleNotificationAction(BluetoothHeadsetService service, String command, BluetoothDevice device) {
      if (device == null) {
         Log.d("M8BtHeadsetService", "bluetoothDevice is null");
      } else if (command != null && command.equals("1")) {
         Log.d("M8BtHeadsetService", "Receive messages about disconnected device.");
         BluetoothHeadsetService context = instance;
         BluetoothAdapter defaultAdapter = BluetoothAdapter.getDefaultAdapter();
         ProfileManager localBluetoothManager;
         // Without a default adapter the profile manager is never looked up, so nothing is sent.
         if (defaultAdapter == null) {
            localBluetoothManager = null;
         } else {
            localBluetoothManager = ProfileManager.getInstance(context);
         }
         if (localBluetoothManager != null) {
            Log.d("M8BtHeadsetService", "localBluetoothManager != null");
            DeviceCache cachedDeviceManager = localBluetoothManager.registry;
            if (cachedDeviceManager != null) {
               Log.d("M8BtHeadsetService", "cachedDeviceManager != null");
               if (cachedDeviceManager.findDevice(device) != null) {
                  Log.d("M8BtHeadsetService", "cachedDevice != null");
                  if (service.btHandler != null && service.hasCachedDeviceInfo(device)) {
                     Handler handler = service.btHandler;
                     handler.sendMessage(handler.obtainMessage(112, device));
                  }
               }
            }
         }
      } else {
         if (HeadsetNotifications.isEarbudsNotificationEnabled(instance)) {
            Handler handler = service.btHandler;
            if (handler != null) {
               handler.sendMessage(handler.obtainMessage(120, device));
            }
         } else {
            service.caseBoxState = 0;
            service.leftEarBoxState = 0;
            service.rightEarBoxState = 0;
            BluetoothHeadsetService context = instance;
            Log.d("M8MiHeadsetNotification", "cancel headset detail notification");
            String address = device.getAddress();
            // Cancels only when the device's feature string is cached, the same condition the
            // disconnect path in handleConnectionState uses.
            if (!TextUtils.isEmpty(address) && HeadsetNotifications.hasCachedFeature(context, address)) {
               HeadsetNotifications.cancelDetailNotification(context);
            }
         }

         WidgetUpdater.updateForDevice(instance, device);
      }
   }

   /**
    * Exact, case-sensitive match against the comma-separated entries with no trimming:
    * containsDevice("AB", "XY,AB") is true, but containsDevice("AB", "XY, AB") is false because
    * the entry is " AB". A null or empty list or id gives false.
    */
   public static boolean containsDevice(String deviceId, String deviceIdList) {
      List list = TextUtils.isEmpty(deviceIdList) ? new ArrayList<>() : Arrays.asList(deviceIdList.split(","));
      Log.d("M8BtHeadsetService", "deviceId list: " + deviceIdList);
      if (!TextUtils.isEmpty(deviceIdList) && list.size() > 0 && !TextUtils.isEmpty(deviceId) && list.contains(deviceId)) {
         return true;
      } else {
         Log.d("M8BtHeadsetService", " deviceId list not contains this deviceId!");
         return false;
      }
   }

   /**
    * Turns each pair of hex digits into one byte, accepting either case: "0A1b" becomes {0x0A,
    * 0x1B}. Pairs above 7F wrap into the signed range, so "FF" is stored as -1, and a non-hex pair
    * throws NumberFormatException.
    */
   public static byte[] hexToBytes(String hexCode) {
      int length = hexCode.length() / 2;
      if (length * 2 != hexCode.length()) {
         Log.e("M8BtHeadsetService", "Hex string must have an even number of digits");
      }

      byte[] bytes = new byte[length];
      int next;
      for (int i = 0; i < hexCode.length(); i = next) {
         next = i + 2;
         bytes[i / 2] = (byte) Integer.parseInt(hexCode.substring(i, next), 16);
      }

      return bytes;
   }

   /**
    * Applies one anti-lost report. While a binder exists the device must first pass a support
    * check built from its cached id, its cached feature string and global settings; then the
    * in-ear sets are updated, the per-device opt-out preference is read, and the anti-lost timer
    * is started or cancelled. The intValue fields form two pairs, (1,2) and (3,4), filled by the
    * type-10 entry in handleAtCommandIntent.
    */
   public final void updateAntiLostState(BluetoothDevice device, app.headset.ConnectionManager atCommand) {
      HeadsetBinder headsetBinder = this.binder;
      if (headsetBinder != null) {
         BluetoothHeadsetService service = headsetBinder.service;
         String support;

         try {
            // Global settings read through the static instance: two feature switches, then two
            // comma-separated device-id lists for containsDevice.
            String featureEnable = Settings.Global.getString(instance.getContentResolver(), "mi_tws_hs_feature_enable");
            String featureEnable01 = Settings.Global.getString(instance.getContentResolver(), "mi_tws01_hs_feature_enable");
            String deviceIdList = Settings.Global.getString(instance.getContentResolver(), "mi_tws_deviceid_list_hs_feature_enable");
            String deviceIdList01 = Settings.Global.getString(instance.getContentResolver(), "mi_tws01_deviceid_list_hs_feature_enable");
            Log.d("M8BtHeadsetService", "checkSupport " + device);
            SharedPreferences prefs = service.getSharedPreferences("DeviceIdCached", 0);
            String deviceId = service.btHandler.getSavedInfo(device.getAddress());
            String feature = prefs.getString("feature" + device.getAddress(), "");
            // A device without both a cached id and a cached feature string is rejected; any
            // exception while reading settings or preferences rejects it as well.
            if (!TextUtils.isEmpty(deviceId) && !TextUtils.isEmpty(feature)) {
               support = deviceId + "," + feature;
               Log.d("M8BtHeadsetService", "checkSupport " + device + " " + featureEnable + " " + featureEnable01 + " " + support);
               // An id for which isDefaultCode is true needs the first switch to be "true". Any
               // other id needs the second switch to be "true" unless it is in one of the two
               // lists and isGroupTenCode is false; for example a listed id passes with both
               // switches off, while an id with isGroupTenCode true needs the second switch even
               // when listed.
               if (HeadsetFeatures.isDefaultCode(deviceId)) {
                  if (!"true".equals(featureEnable)) {
                     support = "";
                  }
               } else if ((HeadsetFeatures.isGroupTenCode(deviceId) || !containsDevice(deviceId, deviceIdList) && !containsDevice(deviceId, deviceIdList01)) && !"true".equals(featureEnable01)) {
                  support = "";
               }
            } else {
               support = "";
            }
         } catch (Exception e) {
            Log.d("M8BtHeadsetService", "error : " + e);
            support = "";
         }

         if (TextUtils.isEmpty(support)) {
            Log.d("M8BtHeadsetService", "device is not start fragment.");
            return;
         }
      }

      if (this.btHandler != null) {
         Log.d("M8BtHeadsetService", "0 devices arrays -> D/F = " + atCommand.intValue2 + "/" + atCommand.intValue4);
         // Each set follows the latest report exactly, gaining the device when its value is 1 and
         // losing it otherwise, and this happens before any of the early returns below.
         if (atCommand.intValue2 == 1 && atCommand.intValue4 == 1) {
            this.bothInEarDevices.add(device);
         } else {
            this.bothInEarDevices.remove(device);
         }

         if (atCommand.intValue2 == 1) {
            this.firstInEarDevices.add(device);
         } else {
            this.firstInEarDevices.remove(device);
         }

         if (atCommand.intValue4 == 1) {
            this.secondInEarDevices.add(device);
         } else {
            this.secondInEarDevices.remove(device);
         }

         // A missing opt-out value is written as "0" and this report still goes on; while the
         // stored value is "0", every later report returns here before any timer work.
         SharedPreferences prefs = this.getSharedPreferences("DeviceIdCached", 0);
         String antiLost = prefs.getString("anti_lost" + device.getAddress(), "");
         if (TextUtils.isEmpty(antiLost)) {
            Log.d("M8BtHeadsetService", "loss tag is not set.");
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("anti_lost" + device.getAddress(), "0");
            editor.apply();
         } else if (antiLost.equals("0")) {
            Log.d("M8BtHeadsetService", "User don't want show bluetooth headset lost dialog.");
            return;
         }

         // Only devices with a Record get timer handling; on the type-10 path saveInEarState
         // creates that Record just before this call.
         Record record = (Record)this.deviceStates.get(device);
         if (record != null) {
            // A non-zero timestamp suppresses timer work for 1800 seconds (30 minutes) after it,
            // and Math.abs measures a timestamp in the future the same way. After that span the
            // timestamp is cleared so later reports are handled normally.
            if (record.timestamp != 0L) {
               long cancelTime = Math.abs(System.currentTimeMillis() - record.timestamp) / 1000L;
               Log.d("M8BtHeadsetService", "anti-lost notify is removed " + cancelTime + "s");
               if (cancelTime < 1800L) {
                  return;
               }

               record.timestamp = 0L;
            }

            // If either pair is (1,1) the report is logged as wrong and ignored; if both pairs are
            // mixed the timer is cancelled; otherwise at least one pair is (0,0) and the timer
            // starts. Examples: flag byte 0x03 gives (1,0) and (1,0) and cancels; 0x00 gives (0,0)
            // and (0,0) and starts timing; 0x0A gives (1,1) in the first pair and is rejected.
            int first = atCommand.intValue1;
            int second = atCommand.intValue2;
            if (first != second || first != 1) {
               int third = atCommand.intValue3;
               int fourth = atCommand.intValue4;
               if (third != fourth || third != 1) {
                  if (first != second && third != fourth) {
                     Log.d("M8BtHeadsetService", "headset inear or in box, send remove delaymessage: ");
                     // Removes every pending message 117, not only this device's, and relies on
                     // scheduleNextDelayedMessage to rearm one for the devices still waiting; the
                     // notification is cancelled by the id stored in the device's Record.
                     this.btHandler.removeMessages(117);
                     this.scheduleNextDelayedMessage(device);
                     HeadsetNotifications.cancelAntiLostNotification(instance, this.getDeviceNotificationId(device));
                     return;
                  }

                  Log.d("M8BtHeadsetService", "send delaymessage to start timing for showing loss notificatin: ");
                  HashMap delayTimes = this.delayMessageTimes;
                  // Only one message 117 is pending at a time: it is sent when the map is empty,
                  // and other devices only get their start time recorded for
                  // scheduleNextDelayedMessage to pick up. A device already in the map keeps its
                  // first start time, so repeated reports do not restart its three minutes.
                  if (delayTimes.isEmpty()) {
                     Log.d("M8BtHeadsetService", "addDelayMessage: mDelayMessageList is null");
                     Handler handler = this.btHandler;
                     handler.sendMessageDelayed(handler.obtainMessage(117, device), 180000);
                     delayTimes.put(device, System.currentTimeMillis());
                  } else if (!delayTimes.containsKey(device)) {
                     Log.d("M8BtHeadsetService", "addDelayMessage: mDelayMessageList is not exist this device");
                     delayTimes.put(device, System.currentTimeMillis());
                  }

                  Log.d("M8BtHeadsetService", "addDelayMessage: mDelayMessageList exit this device");
                  return;
               }
            }

            Log.e("M8BtHeadsetService", "anti-lost at commit message is wrong!");
         }
      } else {
         Log.d("M8BtHeadsetService", "device is not start fragment.");
      }

   }

   /**
    * Returns the id stored in the device's Record, or else the next unassigned id, which is not
    * reserved and will be given to whichever device saveInEarState records next.
    */
   public final int getDeviceNotificationId(BluetoothDevice device) {
      Map states = this.deviceStates;
      if (states == null) {
         return this.nextNotificationId;
      }
      Record record = (Record)states.get(device);
      if (record == null) {
         return this.nextNotificationId;
      }
      return record.count;
   }

   /**
    * Stores the raw in-ear byte for the device. The counter advances on every call, but an
    * existing Record keeps its id and timestamp and only takes the new flag. Example: the first
    * call for a device gives it 10018 and leaves the counter at 10019; a second call keeps the
    * device at 10018 and moves the counter to 10020.
    */
   public final void saveInEarState(BluetoothDevice device, byte b) {
      Log.d("M8BtHeadsetService", "setDeviceInEarOrBoxStateInfo() " + (this.deviceStates != null));
      if (this.deviceStates == null) {
         this.deviceStates = Collections.synchronizedMap(new HashMap<>());
      }

      int id = this.nextNotificationId++;
      Record state = new Record();
      state.timestamp = 0L;
      state.count = id;
      state.flag = b;
      if (!this.deviceStates.isEmpty() && this.deviceStates.get(device) != null) {
         state = (Record)this.deviceStates.get(device);
         state.flag = b;
      }

      this.deviceStates.put(device, state);
      Log.d("M8BtHeadsetService", "save device id: " + state.count + " state: " + (int) state.flag);
   }

   /**
    * Passes a vendor headset event to parseAtCommand only when it carries a device, the expected
    * vendor command tag and a String as first argument; exceptions inside the try, a null argument
    * array included, are printed and swallowed.
    */
   public static void handleVendorAtIntent(BluetoothHeadsetService service, Intent intent) {
      if (intent != null) {
         BluetoothDevice device = (BluetoothDevice)intent.getParcelableExtra("android.bluetooth.device.extra.DEVICE");
         if (device != null && "+XIAOMI".equals(intent.getStringExtra("android.bluetooth.headset.extra.VENDOR_SPECIFIC_HEADSET_EVENT_CMD"))) {
            Object[] args = (Object[])intent.getExtras().get("android.bluetooth.headset.extra.VENDOR_SPECIFIC_HEADSET_EVENT_ARGS");
            try {
               if (args[0] instanceof String) {
                  service.parseAtCommand(device, args);
               }
            } catch (Exception e) {
               e.printStackTrace();
            }
         }
      }
   }

   /**
    * Decodes the hex string in args[0] and handles two frame shapes, both needing a 0xFF at one
    * end, at least 7 bytes and 0x01 0x02 as bytes 1 and 2. With 0x01 0x02 as bytes 3 and 4 it is a
    * data frame whose type-1 payload carries battery levels; otherwise the raw string is compared
    * with the two head-tracking strings that sendHeadTrackCommand sends.
    */
   public final void parseAtCommand(BluetoothDevice device, Object[] args) {
      String command = (String)args[0];
      byte[] serviceData = null;
      byte[] bytes;

      try {
         // An odd-length string loses its last digit because len is rounded down; a non-hex pair
         // leaves bytes null and the method returns after logging.
         int len = command.length() / 2;
         bytes = new byte[len];

         for(int index = 0; index < len; ++index) {
            int startIndex = index * 2;
            bytes[index] = (byte)(Integer.parseInt(command.substring(startIndex, startIndex + 2), 16) & 255);
         }
      } catch (Exception e) {
         e.printStackTrace();
         bytes = null;
      }

      Log.d("M8BtHeadsetService", "receiveAtCommand arguments: " + args[0] + ", bytes: " + (bytes == null ? "null" : HexUtil.toHexString(bytes.length, bytes)));
      if (bytes == null) {
         return;
      }

      if (((bytes[0] & 255) == 255 || (bytes[bytes.length - 1] & 255) == 255) && bytes.length >= 7 && (bytes[1] & 255) == 1 && (bytes[2] & 255) == 2) {
         if ((bytes[3] & 255) == 1 && (bytes[4] & 255) == 2) {
            // Byte 5 must equal the payload length plus one, the payload being everything after
            // the 7 header bytes except the trailing byte: a 25-byte frame has a 17-byte payload,
            // so byte 5 must be 18.
            int dataLength = bytes[5] & 255;
            int dataType = bytes[6] & 255;
            if (dataLength - 1 != bytes.length - 8) {
               Log.e("M8BtHeadsetService", "AT data length: " + dataLength + ", type: " + dataType + ", AT length: " + bytes.length);
            } else if (dataType == 1) {
               // payload sits between the 7-byte header and the trailing FF
               int rowLength = bytes.length - 8;
               byte[] rowBytes = new byte[rowLength];

               for(int i = 0; i < rowLength; ++i) {
                  rowBytes[i] = bytes[i + 7];
               }

               Log.d("M8BtHeadsetService", "The trimmed AtCommand rowBytes: " + HexUtil.toHexString(rowBytes.length, rowBytes));
               // Only payloads longer than 14 bytes are parsed as an advertising record, and the
               // service data for BleUuids.serviceUuid must itself be longer than 14 bytes because
               // bytes 12 to 14 are read.
               if (rowLength > 14) {
                  ScanRecord record = ScanRecord.parseFromBytes(rowBytes);
                  ParcelUuid uuid = BleUuids.serviceUuid;
                  if (uuid != null) {
                     serviceData = record.getServiceData(uuid);
                  }

                  if (serviceData != null && serviceData.length > 14) {
                     Log.d("M8BtHeadsetService", "The trimmed AtCommand serviceData: " + HexUtil.toHexString(serviceData.length, serviceData));
                     // The three levels are service data bytes 13, 12 and 14 in that order, masked
                     // to 0 to 255, and saved as one comma-separated string such as "80,75,100"
                     // before the handler is told to notify.
                     int[] battery = {serviceData[13] & 255, serviceData[12] & 255, serviceData[14] & 255};
                     Log.d("M8BtHeadsetService", "AT bettery 1: " + battery[0] + "2: " + battery[1] + "3: " + battery[2]);
                     HeadsetMessageHandler handler = this.btHandler;
                     if (handler != null) {
                        handler.saveLastBatteryLevel(battery[0] + "," + battery[1] + "," + battery[2], device, false);
                        this.btHandler.notifyFirstInfos(device.getAddress());
                     }
                     // The connect popup shows the same levels; the receiver drops it on disconnect.
                     if (this.otaHelper == null) {
                        this.otaHelper = new ConnectPopup(this);
                     }
                     // The same three values go to the connect popup, created here when none
                     // exists, which is then shown.
                     this.otaHelper.refreshStatus(battery[0], battery[1], battery[2]);
                     this.otaHelper.show();
                  }
               }
            }
         } else {
            // Split into bytes, these strings have 0x01 0x03 at positions 3 and 4, so they only
            // reach this branch; the comparison is on the raw, case-sensitive string. Each one
            // saves the gyro setting, notifies callbacks under "GYR_CTRL" plus the address and
            // switches phone head tracking; with no handler neither is acted on.
            if (command != null && command.equals("FF01020103020500FF")) {
               HeadsetMessageHandler handler = this.btHandler;
               if (handler != null) {
                  handler.saveGyroEnable(device.getAddress(), false);
                  HeadsetMessageHandler prefs = this.btHandler;
                  String macAddress = device.getAddress();
                  prefs.notifyAidlCallbacks("GYR_CTRL" + macAddress, "0");
                  this.switchHeadTrack(false);
                  return;
               }
            }

            if (command != null && command.equals("FF01020103020501FF")) {
               HeadsetMessageHandler handler = this.btHandler;
               if (handler != null) {
                  handler.saveGyroEnable(device.getAddress(), true);
                  HeadsetMessageHandler prefs = this.btHandler;
                  String address = device.getAddress();
                  prefs.notifyAidlCallbacks("GYR_CTRL" + address, "1");
                  this.switchHeadTrack(true);
               }
            }
         }
      }
   }

   /**
    * The audio parameter is set first, then the vendor result code carries the same on or off
    * string that parseAtCommand recognises from the earbuds; without a headset proxy only the
    * audio parameter changes.
    */
   public final void sendHeadTrackCommand(BluetoothDevice device, boolean enabled) {
      AudioManager systemAudio = (AudioManager)this.getSystemService("audio");
      if (systemAudio != null) {
         systemAudio.setParameters("spatial_audio_enable=" + enabled);
      }

      BluetoothHeadset headset = this.headsetProfile;
      if (headset != null) {
         String cmd;
         if (enabled) {
            cmd = "FF01020103020501FF";
         } else {
            cmd = "FF01020103020500FF";
         }

         Log.w("M8BtHeadsetService", "headTracking send cmd  " + cmd + " ret:" + headset.sendVendorSpecificResultCode(device, "+XIAOMI", cmd) + " @enable:" + enabled);
      } else {
         Log.e("M8BtHeadsetService", "sendHeadsetGyrCmd mBluetoothHeadset is null");
      }
   }

   /**
    * Needs btHandler to be non-null, as it is dereferenced directly; only the stored string "1"
    * counts as enabled, so a missing value reads as disabled.
    */
   public final boolean isGyroEnabled(BluetoothDevice device) {
      String enable = this.btHandler.getGyroEnable(device.getAddress());
      Log.d("M8BtHeadsetService", "gyrIsEnable " + enable);
      return enable != null && enable.equals("1");
   }

   /**
    * Acts only when headTracker.f() returns true and a handler exists; the switch itself runs
    * later as a DeferredToggleTask on the handler thread.
    */
   public final void switchHeadTrack(boolean enable) {
      if (this.headTracker.f() && this.btHandler != null) {
         Log.w("M8BtHeadsetService", "switchPhoneHeadTrack  ===> " + enable);
         this.btHandler.post(new DeferredToggleTask(this, enable, 2));
      }
   }

   /**
    * Sends an OnlineVersionRequest as message 119 only when the device's "silentUpgradeConfig"
    * preference is "true" and getRegion returns a non-empty value. The cached version_info string
    * is split on '+', and parts 1, 2 and 0 are passed in that order; fewer than three parts throws
    * ArrayIndexOutOfBoundsException to the caller.
    */
   public final void startSilentOta(BluetoothDevice device) {
      Log.d("M8BtHeadsetService", "startSilentOTA device:" + device);
      SharedPreferences silentPreferences = instance.getSharedPreferences("DeviceIdCached", 0);
      if (silentPreferences == null) {
         Log.e("M8BtHeadsetService", "silentUpgrade supported, get silent upgrade info failed");
         return;
      }

      if (!"true".equals(silentPreferences.getString("silentUpgradeConfig" + device.getAddress(), ""))) {
         Log.d("M8BtHeadsetService", "silentUpgradeStatus is false or null.");
         return;
      }

      String token = this.getRegion();
      if ("".equals(token)) {
         Log.d("M8BtHeadsetService", "local token is empty.");
         return;
      }

      String[] versionInfo = silentPreferences.getString("version_info" + device.getAddress(), "").split("\\+");
      Handler handler = this.btHandler;
      handler.sendMessage(handler.obtainMessage(119, 1, 0, new OnlineVersionRequest(versionInfo[1], versionInfo[2], versionInfo[0], token, device)));
   }

   // "INTL" outside mainland China, otherwise the locally cached token
   public final String getRegion() {
      String defaultToken = "";
      String region;

      // The second system property is read only when the first is empty, and any failure reading
      // them counts as an empty region.
      try {
         region = SystemProperties.get("ro.miui.region", "");
         if ("".equals(region)) {
            region = SystemProperties.get("ro.product.locale.region", "");
         }
      } catch (Exception e) {
         Log.e("DeviceUtils", "getRegion Exception: ", e);
         region = "";
      }

      // Any non-empty region other than "CN" yields "INTL"; an empty region or "CN" falls back to
      // the cached TOKEN preference, which may itself be empty.
      if (!TextUtils.isEmpty(region) && !region.equals("CN")) {
         return "INTL";
      }

      SharedPreferences prefs = this.getSharedPreferences("DeviceIdCached", 0);
      return prefs != null ? prefs.getString("TOKEN", "") : defaultToken;
   }

   /**
    * Builds the service notification and calls startForeground with the fixed id 102939. A channel
    * is created only from API 26, and the tap action depends on the level: from API 31 it opens
    * the system notification settings for the channel through an activity stack, below that it
    * broadcasts a click action to NotificationBroadcastReceiver.
    */
   public final void startForegroundNotification() {
      int sdk = Build.VERSION.SDK_INT;
      if (sdk >= 26) {
         NotificationChannels.initialize();
         NotificationChannel channel = NotificationChannels.createChannel(this.getString(2131951979));
         ((NotificationManager) NotificationChannels.getNotificationManager(this)).createNotificationChannel(channel);
      }

      int immutableFlags = 201326592;
      int foregroundType = 0;
      PendingIntent contentIntent;
      if (sdk >= 31) {
         Intent settingsIntent = new Intent("android.settings.CHANNEL_NOTIFICATION_SETTINGS")
               .putExtra("android.provider.extra.APP_PACKAGE", this.getPackageName())
               .putExtra("android.provider.extra.CHANNEL_ID", "M8MiBudsMateService").setFlags(268435456);
         // Follows the TaskStackBuilder pattern: each parent found through NavUtils metadata is
         // inserted at the same index, so newer ones land before older ones and the stack runs
         // from the root activity to the settings intent. A bad parent component throws
         // IllegalArgumentException out of this method, since the try further down does not cover
         // it.
         ArrayList intents = new ArrayList<>();
         ComponentName component = settingsIntent.getComponent();
         component = component == null ? settingsIntent.resolveActivity(this.getPackageManager()) : component;
         if (component != null) {
            int size = intents.size();

            try {
               while(true) {
                  Intent parentIntent = NavUtils.getParentActivityIntent(this, component);
                  if (parentIntent == null) {
                     break;
                  }

                  intents.add(size, parentIntent);
                  component = parentIntent.getComponent();
               }
            } catch (PackageManager.NameNotFoundException e) {
               Log.e("TaskStackBuilder", "Bad ComponentName while traversing activity parent metadata");
               throw new IllegalArgumentException(e);
            }
         }

         intents.add(settingsIntent);
         if (intents.isEmpty()) {
            throw new IllegalStateException("No intents added to TaskStackBuilder; cannot getPendingIntent");
         }

         Intent[] intentArray = (Intent[])intents.toArray(new Intent[0]);
         // Only the first intent of the stack gets the extra flags, as it starts the task that the
         // later intents are placed on.
         intentArray[0] = (new Intent(intentArray[0])).addFlags(268484608);
         contentIntent = PendingIntent.getActivities(this, 1, intentArray, 201326592, null);
      } else {
         Intent clickIntent = new Intent(this, NotificationBroadcastReceiver.class);
         clickIntent.setAction("android.bluetooth.action.NOTIFICATION_CLICK");
         contentIntent = PendingIntent.getBroadcast(this, 1, clickIntent, sdk < 23 ? 134217728 : immutableFlags);
      }

      NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "M8MiBudsMateService");
      builder.setSmallIcon(2131231667);
      builder.setWhen(0L);
      builder.setOngoing(false);
      builder.setPriority(2);
      builder.setShowWhen(true);
      builder.setContentTitle(this.getString(2131951981));
      builder.setContentText(this.getString(2131951980));
      builder.setContentIntent(contentIntent);
      builder.setForegroundServiceBehavior(1);
      builder.setColor(-1);
      Notification notification = builder.build();
      // A non-zero foreground service type is passed only from API 34; between API 29 and 33
      // ServiceCompat receives type 0.
      if (sdk >= 34) {
         foregroundType = 1073741824;
      }

      // A refusal to start in the foreground is logged, not rethrown, so initService carries on;
      // from API 31 ApiCompat picks out the background-start refusal for the log text.
      try {
         if (sdk >= 34) {
            ServiceCompat.startForeground(this, 102939, notification, foregroundType);
         } else if (sdk >= 29) {
            ServiceCompat.startForeground(this, 102939, notification, foregroundType);
         } else {
            startForeground(102939, notification);
         }
      } catch (Exception e) {
         Log.e("M8BtHeadsetService", Build.VERSION.SDK_INT >= 31 && ApiCompat.isForegroundStartException(e)
               ? "Trying to start foreground service from background"
               : "Exception: " + e.getMessage());
      }

   }

   @Override
   public final IBinder onBind(Intent intent) {
      Log.d("M8BtHeadsetService", "onBind " + this.binder);
      return this.binder;
   }

   @Override
   public final void onCreate() {
      super.onCreate();
      Log.d("M8BtHeadsetService", "onCreate");
      if (Build.VERSION.SDK_INT >= 26) {
         Log.d("M8BtHeadsetService", "Start service in foreground");
         this.startForegroundNotification();
      }

      this.initService();
   }

   @Override
   public final boolean onUnbind(Intent intent) {
      return super.onUnbind(intent);
   }

   @Override
   public final void onDestroy() {
      try {
         Log.d("M8BtHeadsetService", "onDestroy");
         super.onDestroy();
         HeadsetMessageHandler handler = this.btHandler;
         if (handler != null) {
            Log.d("M8FragmentHandler", "onDestory");
            ConnectManager session = handler.deviceManager;
            if (session != null) {
               session.destroy();
               handler.deviceManager = null;
            }

            handler.commandSender = null;
         }

         HandlerThread thread = this.handlerThread;
         if (thread != null) {
            thread.quit();
         }

         HeadsetEventReceiver receiver = this.headsetReceiver;
         if (receiver != null) {
            this.unregisterReceiver(receiver);
            this.headsetReceiver = null;
         }

         BluetoothAdapter defaultAdapter = BluetoothAdapter.getDefaultAdapter();
         if (defaultAdapter != null) {
            BluetoothA2dp a2dp = this.a2dpProfile;
            if (a2dp != null) {
               defaultAdapter.closeProfileProxy(2, a2dp);
               this.a2dpProfile = null;
            }
         }

         BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
         if (adapter != null && this.headsetProfile != null) {
            Log.w("M8BtHeadsetService", "closeHeadsetProfileProxy");
            adapter.closeProfileProxy(1, this.headsetProfile);
            this.headsetProfile = null;
         }
      } catch (Exception e) {
         e.printStackTrace();
         Log.e("M8BtHeadsetService", "error destroy " + e);
      }

      serviceRunning = false;
      this.stopForeground(true);
   }

   @Override
   public final int onStartCommand(Intent intent, int flags, int startId) {
      Log.d("M8BtHeadsetService", "onStartCommand()");
      if (!serviceRunning) {
         this.initService();
      }

      if (this.btHandler != null) {
         try {
            Iterator iterator = this.a2dpDevices.keySet().iterator();

            while(iterator.hasNext()) {
               BluetoothDevice device = (BluetoothDevice)iterator.next();
               Handler handler = this.btHandler;
               handler.sendMessage(handler.obtainMessage(103, 65535, 65535, device));
            }

            Handler handler = this.btHandler;
            handler.sendMessage(handler.obtainMessage(127));
         } catch (Exception e) {
            e.printStackTrace();
            Log.e("M8BtHeadsetService", "error j0 " + e);
         }
      }

      return Service.START_STICKY;
   }

   @Override
   public final void dump(FileDescriptor descriptor, PrintWriter writer, String[] args) {
      try {
         Map states = this.deviceStates;
         if (states != null) {
            Iterator iterator = states.keySet().iterator();
            int deviceNum = 1;

            while(iterator.hasNext()) {
               BluetoothDevice bluetoothDevice = (BluetoothDevice)iterator.next();
               writer.println("Show deviceState is No." + deviceNum + "(address: " + bluetoothDevice.getAddress() + ")");
               ++deviceNum;
               Record record = (Record)this.deviceStates.get(bluetoothDevice);
               String line;
               if (record == null) {
                  line = "deviceState is null.";
               } else {
                  writer.println("notification id " + record.count);
                  writer.println("last in ear or box state " + (int) record.flag);
                  line = "cancle time " + record.timestamp;
               }

               writer.println(line);
               writer.println();
            }
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   /**
    * Parses a headset-settings event: a hex frame with FF at both ends, an inner part starting
    * 01020101, and a length-prefixed payload of entries. Entries fill a ConnectionManager status
    * and update gyro, silent-upgrade, anti-lost and ANC state as they are met; afterwards the
    * derived device id and feature bits are cached and a status fetch is queued unless one is
    * already pending. Example: "FF010201010700020A05020B01FF" passes every check and yields one
    * type-10 entry and one type-11 entry.
    */
   public static void handleAtCommandIntent(BluetoothHeadsetService service, Intent intent) {
      if (intent != null) {
         BluetoothDevice device = (BluetoothDevice)intent.getParcelableExtra("android.bluetooth.device.extra.DEVICE");
         if (device != null && "+XIAOMI".equals(intent.getStringExtra("android.bluetooth.headset.extra.VENDOR_SPECIFIC_HEADSET_EVENT_CMD"))) {
            Object[] args = (Object[])intent.getExtras().get("android.bluetooth.headset.extra.VENDOR_SPECIFIC_HEADSET_EVENT_ARGS");
            app.headset.ConnectionManager status = new app.headset.ConnectionManager();
            status.intValue1 = 0;
            status.intValue2 = 0;
            status.intValue3 = 0;
            status.intValue4 = 0;
            status.flagF = false;
            status.flagG = false;
            status.flagH = false;
            if (args != null) {
               try {
                  // Exactly one argument is required; any other count ends processing without a
                  // log line.
                  if (args.length != 1) {
                     return;
                  }

                  String expectedCmd = ((String)args[0]).toUpperCase();
                  // The string is upper-cased first, so lower-case frames pass; the length test
                  // comes last, so "FF" passes the first two tests and is rejected by it.
                  if (!expectedCmd.startsWith("FF") || !expectedCmd.endsWith("FF") || expectedCmd.length() < 4) {
                     Log.d("M8BtHeadsetService", "not FF");
                     return;
                  }

                  String atParameter = expectedCmd.substring(2, expectedCmd.length() - 2);
                  if (!atParameter.startsWith("01020101")) {
                     Log.d("M8BtHeadsetService", "the at command is not the headset settings ");
                     return;
                  }

                  String payloadHex = atParameter.substring(8);
                  byte[] header = hexToBytes(payloadHex);
                  // The first payload byte must count the bytes after it and the second must be 0:
                  // "0700020A05020B01" has 16 digits, that is 8 bytes, so the first byte must be
                  // 7. Those two bytes are then dropped and the rest is read as entries.
                  if (header[1] != 0 || (header[0] + 1) * 2 != payloadHex.length()) {
                     Log.d("M8BtHeadsetService", "the at command is not the headset settings ");
                     return;
                  }

                  String expectedKey = payloadHex.substring(4);
                  byte[] atFfArray = hexToBytes(expectedKey);
                  Log.d("M8BtHeadsetService", "get at command ".concat(expectedKey));
                  HashSet parsedTlv = new HashSet<>();
                  int tlvLength;

                  // each entry: length (type + value), type, value
                  for (int index = 2; index <= atFfArray.length - 1; index += tlvLength) {
                     tlvLength = atFfArray[index - 2];
                     Log.e("M8BtHeadsetService", "tlv " + tlvLength);
                     if (index + tlvLength - 2 > atFfArray.length - 1) {
                        Log.e("M8BtHeadsetService", "error the length flag is overflow");
                        return;
                     }

                     byte tlvType = atFfArray[index - 1];
                     // A length byte of 0 makes the copy length negative, and one of 0x80 or more
                     // is negative itself; both throw, and the outer catch ends processing.
                     byte[] tlvValue = new byte[tlvLength];
                     System.arraycopy(atFfArray, index, tlvValue, 0, tlvLength - 1);
                     PayloadBlock block = new PayloadBlock();
                     block.code = tlvType;
                     block.payload = tlvValue;
                     // Entries go into a HashSet, so they are handled in its iteration order, not
                     // in the order they arrived.
                     parsedTlv.add(block);
                     tlvLength++;
                  }

                  Iterator iterator = parsedTlv.iterator();
                  while(iterator.hasNext()) {
                     PayloadBlock block = (PayloadBlock) iterator.next();
                     int code = block.code;
                     byte[] value = block.payload;
                     // Type 1 carries three feature bytes mapped bit by bit onto the status flags
                     // and needs at least three value bytes, or the read throws into the outer
                     // catch. flagU is copied into the handler's upgradeRunning, flagZ schedules a
                     // head-tracking command 100 ms later, and flagT calls startSilentOta.
                     if (code == 1) {
                        status.flagF = true;

                        byte raw0 = value[0];
                        status.flagI = (raw0 & 1) != 0;
                        status.flagJ = (raw0 & 2) != 0;
                        status.flagK = (raw0 & 4) != 0;
                        status.flagL = (raw0 & 8) != 0;
                        status.flagM = (raw0 & 16) != 0;
                        status.flagN = (raw0 & 32) != 0;
                        status.flagO = (raw0 & 64) != 0;

                        byte raw1 = value[1];
                        status.flagP = (raw1 & 1) != 0;
                        status.flagQ = (raw1 & 2) != 0;
                        status.flagR = (raw1 & 4) != 0;
                        status.flagS = (raw1 & 8) != 0;
                        status.flagT = (raw1 & 128) != 0;

                        byte raw2 = value[2];
                        status.flagU = (raw2 & 1) != 0;
                        status.flagV = (raw2 & 2) != 0;
                        status.flagW = (raw2 & 4) != 0;
                        status.flagX = (raw2 & 8) != 0;
                        status.flagY = (raw2 & 16) != 0;
                        status.flagZ = (raw2 & 32) != 0;
                        status.flagUpperA = (raw2 & 64) != 0;
                        Log.d("M8BtHeadsetService", " support " + status.flagI + status.flagJ + status.flagK + status.flagL
                              + status.flagM + status.flagN + status.flagO + status.flagP + status.flagQ + status.flagR
                              + status.flagS + status.flagU + status.flagV + status.flagW + status.flagX + status.flagY);
                        service.btHandler.upgradeRunning = status.flagU;
                        if (status.flagZ) {
                           Log.d("M8BtHeadsetService", device.getAddress() + " getGyrStatus is " + service.isGyroEnabled(device));
                           // When headTracker.f() is false the command is sent with false whatever
                           // the saved gyro setting; otherwise it carries the saved setting.
                           if (!service.headTracker.f()) {
                              Log.w("M8BtHeadsetService", " phone is not support headtrack algo");
                              Handler handler = service.btHandler;
                              if (handler != null) {
                                 handler.postDelayed(new HeadTrackCommandTask(service, device, false, 1), 100L);
                              }
                           } else {
                              boolean gyroEnabled = service.isGyroEnabled(device);
                              Handler handler = service.btHandler;
                              if (handler != null) {
                                 handler.postDelayed(new HeadTrackCommandTask(service, device, gyroEnabled, 1), 100L);
                              }
                           }
                        }

                        if (status.flagT) {
                           service.startSilentOta(device);
                        }
                        continue;
                     }

                     String message;
                     if (code == 2) {
                        status.flagG = true;
                        // Types 2 and 32 share one layout: byte 0 is countB, bytes 1 to 3 form
                        // classCode with byte 1 highest, and bytes 5 and 4 form shortId with byte
                        // 5 highest. Example: value 02 01 02 03 45 00 gives countB 2, classCode
                        // 1*65536 + 2*256 + 3 = 66051 (0x010203) and shortId 0x45.
                        status.classCode = value[1] * 65536 + (value[2] * 256 + value[3]);
                        status.shortId = value[5] * 256 + value[4];
                        status.countB = value[0];
                        message = "major id " + status.classCode + " " + status.shortId + " at version" + status.countB;
                     } else if (code == 3) {
                        message = "The headset has more settings related interactive items.";
                     } else if (code != 32) {
                        String description;
                        switch (code) {
                           case 5:
                              description = "click headset";
                              break;
                           case 6:
                              description = "voice wake up";
                              break;
                           case 7:
                              description = "equalizer";
                              break;
                           case 8:
                              description = "game mode";
                              break;
                           case 9:
                              description = "compactness";
                              break;
                           case 10: {
                              // The anti-lost byte is split into the two pairs updateAntiLostState
                              // reads: masks 2 and 8 give intValue1 and intValue2, masks 1 and 4
                              // give intValue3 and intValue4. saveInEarState runs first so that
                              // the device has a Record when updateAntiLostState looks for it.
                              Log.d("M8BtHeadsetService", "anti lost flag changed: " + (int) value[0]);
                              byte antiLostFlags = value[0];
                              status.intValue1 = (antiLostFlags & 2) != 0 ? 1 : 0;
                              status.intValue2 = (antiLostFlags & 8) != 0 ? 1 : 0;
                              status.intValue3 = (antiLostFlags & 1) != 0 ? 1 : 0;
                              status.intValue4 = (antiLostFlags & 4) != 0 ? 1 : 0;
                              service.saveInEarState(device, antiLostFlags);
                              service.updateAntiLostState(device, status);
                              continue;
                           }
                           case 11: {
                              // The value is stored as the decimal text of the signed byte, so
                              // 0xFF is stored as "-1".
                              String ancConfig = String.valueOf(value[0]);
                              service.btHandler.saveLastAncConfig(ancConfig, device.getAddress(), false);
                              service.btHandler.notifyFirstInfos(device.getAddress());
                              continue;
                           }
                           // Types 5 to 9 are only logged, and every other type not handled above
                           // is skipped.
                           default:
                              continue;
                        }

                        Log.d("M8BtHeadsetService", description);
                        continue;
                     } else {
                        // Type 32 uses the type-2 layout and additionally sets flagH.
                        status.flagH = true;
                        Log.d("M8BtHeadsetService", "New AT type 0x20 ");
                        status.flagG = true;
                        status.classCode = value[1] * 65536 + (value[2] * 256 + value[3]);
                        status.shortId = value[5] * 256 + value[4];
                        status.countB = value[0];
                        message = "major id " + status.classCode + " " + status.shortId + " at version" + status.countB;
                     }

                     Log.d("M8BtHeadsetService", message);
                  }

                  String deviceId;
                  // A device id is derived only when a type 2 or 32 entry was seen and countB is
                  // at most 5; otherwise deviceId stays empty and nothing is stored.
                  if (!status.flagG && !status.flagH || status.countB > 5) {
                     deviceId = "";
                  } else {
                     Log.d("M8BtHeadsetService", "device id " + status.getIdentifier());
                     int classCode = status.classCode;
                     int extendedClass;
                     switch(classCode) {
                        case 32:
                        case 33:
                        case 34:
                        case 35:
                        case 36:
                        case 37:
                           extendedClass = 1;
                           break;
                        default:
                           extendedClass = 0;
                           break;
                     }

                     // classCode 32 to 37, or a classCode with bit 16 set and bit 20 clear (mask
                     // 0x110000 giving 0x10000), is written as six hex digits of classCode
                     // followed by two of shortId, so 0x010203 and 0x45 give "01020345"; other
                     // codes use getIdentifier. The result goes under "saved" plus the address,
                     // one of the two keys hasCachedDeviceInfo checks.
                     if ((classCode & 1114112) == 65536 || extendedClass != 0) {
                        Locale locale = Locale.US;
                        deviceId = String.format(locale, "%06X", Integer.valueOf(classCode))
                              + String.format(locale, "%02X", Integer.valueOf(status.shortId));
                     } else {
                        deviceId = status.getIdentifier();
                     }

                     HeadsetMessageHandler handler = service.btHandler;
                     String address = device.getAddress();
                     SharedPreferences.Editor editor = handler.headsetService.getSharedPreferences("DeviceIdCached", 0).edit();
                     editor.putString("saved" + address, deviceId);
                     editor.apply();
                  }

                  // The feature bit string goes under "feature" plus the address, the other key
                  // hasCachedDeviceInfo checks, and only when countB is at most 5.
                  if (status.flagF && status.countB <= 5) {
                     Log.d("M8BtHeadsetService", "feature " + status.toBitString());
                     HeadsetMessageHandler handler = service.btHandler;
                     String feature = status.toBitString();
                     SharedPreferences prefs = handler.headsetService.getSharedPreferences("DeviceIdCached", 0);
                     prefs.getString("feature" + device.getAddress(), "");
                     SharedPreferences.Editor editor = prefs.edit();
                     Log.d("M8FragmentHandler", "add new device to local cache");
                     editor.putString("feature" + device.getAddress(), feature);
                     Log.d("M8FragmentHandler", "save headset " + device.getAddress() + " " + feature);
                     editor.apply();
                  }

                  // The status fetch (message 103) is sent at once when A2DP is already connected,
                  // otherwise after 2000 ms, and statusFetchPending then makes later settings
                  // events skip it.
                  if (service.btHandler != null && !service.statusFetchPending) {
                     Log.d("M8BtHeadsetService", "deviceId " + deviceId);
                     Log.d("M8BtHeadsetService", "revive at command of headset settings, fetch status of headset");
                     long delay = service.isA2dpConnected(device) ? 0L : 2000L;
                     Handler handler = service.btHandler;
                     handler.sendMessageDelayed(handler.obtainMessage(103, 65535, 65535, device), delay);
                     service.statusFetchPending = true;
                  }
               } catch (Exception e) {
                  ErrorLogger.log("process HFP AT cmd exception: ", e, "M8BtHeadsetService");
               }
            }

         }
      }
   }

   /**
    * Only states 0 (disconnected) and 2 (connected) in BluetoothProfile numbering are acted on;
    * any other state is ignored.
    */
   public static void handleConnectionState(BluetoothHeadsetService service, BluetoothDevice btDevice, int state) {
      HashSet connectedDevices = service.connectedDevices;
      if (state == 0) {
         // On disconnect the device leaves every per-device set, the box states are reset, the
         // detail notification is cancelled when its feature string is cached, the widget is
         // refreshed with no device, and the cached ANC and battery strings are replaced by empty
         // ones. Message 112 is sent only for devices with cached id and features.
         Log.e("M8BtHeadsetService", "device " + btDevice + " disconnected");
         if (connectedDevices != null && connectedDevices.size() != 0 && connectedDevices.contains(btDevice)) {
            connectedDevices.remove(btDevice);
         }

         if (service.btHandler != null && service.hasCachedDeviceInfo(btDevice)) {
            Log.d("M8BtHeadsetService", "disconnect mma service with device");
            Handler handler = service.btHandler;
            handler.sendMessage(handler.obtainMessage(112, btDevice));
            // The gyro check only logs; head tracking is not switched here.
            if (service.isGyroEnabled(btDevice)) {
               Log.w("M8BtHeadsetService", "detect gyrIsEnable, ignore switchPhoneHeadTrack");
            }
         }

         service.bothInEarDevices.remove(btDevice);
         service.firstInEarDevices.remove(btDevice);
         service.secondInEarDevices.remove(btDevice);
         service.caseBoxState = 0;
         service.leftEarBoxState = 0;
         service.rightEarBoxState = 0;
         BluetoothHeadsetService context = instance;
         Log.d("M8MiHeadsetNotification", "cancel headset detail notification");
         String address = btDevice.getAddress();
         if (!TextUtils.isEmpty(address) && HeadsetNotifications.hasCachedFeature(context, address)) {
            HeadsetNotifications.cancelDetailNotification(context);
         }

         WidgetUpdater.updateForDevice(instance, null);
         HeadsetMessageHandler handler = service.btHandler;
         if (handler != null) {
            handler.saveLastAncConfig("", btDevice.getAddress(), true);
            service.btHandler.saveLastBatteryLevel("", btDevice, true);
         }
      } else if (state == 2) {
         Log.e("M8BtHeadsetService", "device " + btDevice + " connected");
         if (connectedDevices != null && !connectedDevices.contains(btDevice)) {
            connectedDevices.add(btDevice);
         }

         boolean notificationEnabled = HeadsetNotifications.isEarbudsNotificationEnabled(instance);
         // Connecting clears statusFetchPending first, so a fetch left pending from an earlier
         // connection does not hold back the AT path; it is set again only when this path sends
         // message 102.
         service.statusFetchPending = false;
         if (service.btHandler != null && service.hasCachedDeviceInfo(btDevice)) {
            HashMap devices = service.a2dpDevices;
            // Besides cached id and features, the fetch needs either an a2dpDevices entry for the
            // device or earbud notifications enabled; the delay is 0 when A2DP is already
            // connected, otherwise 2000 ms.
            if (devices != null && devices.containsKey(btDevice) || notificationEnabled) {
               long delay = service.isA2dpConnected(btDevice) ? 0L : 2000L;
               Log.d("M8BtHeadsetService", "a2dp status: " + service.isA2dpConnected(btDevice));
               Handler handler = service.btHandler;
               handler.sendMessageDelayed(handler.obtainMessage(102, 65535, 65535, btDevice), delay);
               service.statusFetchPending = true;
            }
         }
      }
   }
}
