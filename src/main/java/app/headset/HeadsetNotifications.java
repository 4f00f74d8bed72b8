/*
 * Builds, posts and cancels the earbud notifications and fetches firmware update information for a
 * headset. showHeadsetNotification posts a persistent status notification with id 102938, gated by
 * the user preference, the connection state and a cached feature key. It draws left, right and
 * third-slot battery readings into custom RemoteViews and adds noise reduction buttons that
 * broadcast to NotificationBroadcastReceiver. showAntiLostNotification posts a separate tagged
 * alert, and the two cancel methods remove each notification by the same tag and id.
 * requestFirmwareInfo picks a request path by region: an encoded POST (postEncodedRequest) or a
 * signed GET (buildFirmwareInfoUrl, httpGet, parseFirmwareInfo).
 */
package app.headset;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import channels.NotificationChannels;

import app.device.tasks.DeviceTask;
import app.dispatch2.ErrorLogger;
import app.headset.mma.MmaManager;
import app.ota.OtaRequestUtil;
import app.ui.AppProvider;
import app.util.CoroutineIntrinsics;
import app.util.FragmentViewUtils;
import app.util2.AppUtils;
import app.util2.HeadsetFeatures;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import headset.database.DeviceRegistry;

import bluetooth.BluetoothDeviceExt;

import bz.zaa.lib.view.BatteryViewX;
import bz.zaa.mibudsm8.R;
import bz.zaa.mibudsm8.service.NotificationBroadcastReceiver;
import bz.zaa.mibudsm8.ui.activities.MiuiHeadsetActivity;

import com.android.bluetooth.ble.app.headset.BluetoothHeadsetService;

import app.device.DeviceUtils;

import picker.HttpResponse;

import flags.AppFlags;

import http.FormBody;
import http.FormEncoder;
import http.HttpClient;
import http.RequestBuilder;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class HeadsetNotifications {

    /**
     * View ids hidden in the expanded layout after the battery rows are filled, so they stay
     * hidden on every post.
     */
    public static final int[] hideViewIds = {2131362242, 2131362243, 2131362244, 2131362245};
    /**
     * The label, title, value, icon and battery id arrays are parallel: index i in each names a
     * view of the same battery row, in the order of the percentages array (left, right, then the
     * third slot).
     */
    public static final int[] batteryLabelIds = {2131362276, 2131362277, 2131362278};
    public static final int[] titleViewIds = {2131362698, 2131362699, 2131362700};
    public static final int[] valueViewIds = {2131362701, 2131362702, 2131362703};
    public static final int[] iconViewIds = {2131362219, 2131362220, 2131362221};
    public static final int[] batteryViewIds = {2131362222, 2131362223, 2131362224};
    /**
     * Pool of phoneType values; buildFirmwareInfoUrl picks one at random on each call, so the same
     * firmware query can carry a different phoneType each time.
     */
    public static final String[] phoneTypes = {"corot", "venus", "renoir", "courbet", "alioth", "aliothin", "haydn", "haydnin", "chopin", "star", "mars", "ares", "aresin", "odin", "phoenix", "phoenixin", "cmi", "umi", "lmi", "lmipro", "lmiin", "lmiinpro", "cas", "gauguin", "gauguinpro", "gauguininpro", "apollo", "picasso", "cezanne", "sweet", "sweetin"};
    public static final byte[] flagBytes = {0, 1, 2, 4, 8};

    /**
     * The null tag and id 102938 match the untagged notify(102938, ...) in
     * showHeadsetNotification, so this removes the status notification.
     */
    public static void cancelDetailNotification(BluetoothHeadsetService service) {
        Log.d("M8MiHeadsetNotification", "cancel headset detail notification");
        NotificationManager notificationManager = (NotificationManager) service.getSystemService("notification");
        notificationManager.cancel(null, 102938);
    }

    /**
     * Uses the tag "miHeadsetAntiLost" and the same id given to showAntiLostNotification; a
     * different tag or id would leave the alert in place.
     */
    public static void cancelAntiLostNotification(BluetoothHeadsetService service, int channelId) {
        Log.d("M8HeadsetLostNotify", "cancel headset anti-lost notification: " + channelId);
        NotificationManager notificationManager = (NotificationManager) service.getSystemService("notification");
        notificationManager.cancel("miHeadsetAntiLost", channelId);
    }

    /**
     * Returns the firmware info string, or "" when any argument is null or empty or when a step
     * throws. The exception path also falls through to the "bad parameters" log. Only region
     * "INTL" takes the encoded POST path; every other region uses the GET path. On a result, the
     * inputs and result are passed to CoroutineIntrinsics.saveFirmwareInfo before returning, even
     * when the result is "" or "ERROR_TOKEN".
     */
    public static String requestFirmwareInfo(ContextWrapper contextWrapper, String vid, String pid, String firmwareVersion, String region) {
        String firmwareInfo;
        try {
            if (contextWrapper != null && !TextUtils.isEmpty(vid) && !TextUtils.isEmpty(pid) && !TextUtils.isEmpty(firmwareVersion) && !TextUtils.isEmpty(region)) {
                Log.d("M8MiHeadSetAccount", "vid: " + vid + " pid: " + pid + " fwVersion: " + firmwareVersion);
                if (region.equals("INTL")) {
                    firmwareInfo = OtaRequestUtil.parseUpgradeResponse(postEncodedRequest(OtaRequestUtil.buildUpgradeRequest(vid, pid)));
                } else {
                    // The region string is passed as httpGet's third argument, so it goes into the
                    // Authorization header in the access_token slot.
                    firmwareInfo = parseFirmwareInfo(httpGet(buildFirmwareInfoUrl(vid, pid, firmwareVersion), String.valueOf(2882303761518263901L), region));
                }
                Log.w("M8MiHeadSetAccount", "FW_RESPONSE: " + firmwareInfo);
                CoroutineIntrinsics.saveFirmwareInfo(vid, pid, firmwareVersion, region, firmwareInfo);
                return firmwareInfo;
            }
        } catch (Exception e) {
            Log.w("M8MiHeadSetAccount", "FW: " + e.getMessage());
            e.printStackTrace();
        }
        Log.e("M8MiHeadSetAccount", "bad parameters ");
        return "";
    }

    /**
     * True only when the "DeviceIdCached" preferences hold a key "feature" plus the address,
     * whatever its value. A null service, a missing key or any exception gives false.
     * showHeadsetNotification treats false as "do not post".
     */
    public static boolean hasCachedFeature(BluetoothHeadsetService service, String address) {
        if (service == null) {
            return false;
        }
        try {
            SharedPreferences sharedPreferences = service.getSharedPreferences("DeviceIdCached", 0);
            if (sharedPreferences != null) {
                Map<String, ?> all = sharedPreferences.getAll();
                if (all != null) {
                    Set<String> featureKeys = all.keySet();
                    if (featureKeys != null && featureKeys.contains("feature" + address)) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            Log.d("M8MiHeadsetNotification", "the key of notification switch or DeviceIdCached not exists");
        }
        return false;
    }

    /**
     * The checks run in order: the app flag first, then the system switch for this app's
     * notifications, then the user preference, which defaults to true.
     */
    public static boolean isEarbudsNotificationEnabled(ContextWrapper contextWrapper) {
        if (AppFlags.shouldHideNotification()) {
            return false;
        }
        if (!NotificationManagerCompat.from(contextWrapper).areNotificationsEnabled()) {
            // When system notifications are off, the stored preference is also forced to false.
            // The switch then stays off after the system setting is turned back on, until the user
            // enables it again.
            AppUtils.putBooleanPref("key_show_earbuds_notification", false);
            return false;
        }
        // Reads the preference file named package name plus "_preferences", the file name the
        // default preference manager uses.
        String prefFileName = AppProvider.getApp().getPackageName() + "_preferences";
        SharedPreferences sharedPreferences = AppProvider.getApp().getSharedPreferences(prefFileName, 0);
        if (sharedPreferences != null) {
            return sharedPreferences.getBoolean("key_show_earbuds_notification", true);
        }
        return true;
    }

    /**
     * Concatenates the base URL (overridable by the key_firmware_info_url preference) with vid,
     * pid, firmware version, a random phoneType and fixed clientType. The tail is passed to
     * FragmentViewUtils.appendTwoStrings along with the fixed client version and the deviceId
     * parameter. For vid "A", pid "B" and firmware "1.0", the builder holds
     * "...?vid=A&pid=B&firewareVersion=1.0&phoneType=<random>&clientType=miui&clientVersion="
     * before that call.
     */
    public static String buildFirmwareInfoUrl(String vid, String pid, String firmwareVersion) {
        StringBuilder urlBuilder = new StringBuilder(AppUtils.getStringPref("key_firmware_info_url", "https://commonapi.ai.xiaomi.com/api/bluetooth/firmware/get/info") + "?vid=");
        List<String> phoneTypeList = Arrays.asList(phoneTypes);
        String phoneType = phoneTypeList.get(new Random().nextInt(phoneTypeList.size()));
        String clientVersion = null;
        try {
            clientVersion = "888888888";
        } catch (Exception ignored) {
        }
        return FragmentViewUtils.appendTwoStrings(urlBuilder.append(vid).append("&pid=").append(pid).append("&firewareVersion=").append(firmwareVersion).append("&phoneType=").append(phoneType).append("&clientType=miui").append("&clientVersion="), clientVersion, "&deviceId=aec8dcfdbd109");
    }

    /**
     * Returns one of three kinds of result. "" means no usable version: empty input, no "result"
     * array, a missing field or a parse error. "ERROR_TOKEN" means the server code is missing or
     * not "10000". Otherwise it returns the JSON text of the first result entry. An empty "result"
     * array makes getJSONObject(0) throw, which the catch turns into "".
     */
    public static String parseFirmwareInfo(String jsonResponse) {
        try {
            if (TextUtils.isEmpty(jsonResponse)) {
                return "";
            }
            JSONObject response = new JSONObject(jsonResponse.trim());
            String code = response.optString("code");
            if (TextUtils.isEmpty(code) || !"10000".equals(code)) {
                Log.e("M8MiHeadSetAccount", "error info from OTA server (HA)");
                return "ERROR_TOKEN";
            }
            JSONArray versionArray = response.optJSONArray("result");
            if (versionArray != null) {
                JSONObject versionInfo = versionArray.getJSONObject(0);
                if (versionInfo != null) {
                    String versionDisplayName = versionInfo.optString("versionDisplayName");
                    String versionName = versionInfo.optString("version");
                    String downloadUrl = versionInfo.optString("url");
                    String displayDescription = versionInfo.optString("versionDisplayDescription");
                    // All four fields must be non-empty; one blank field rejects the whole entry
                    // rather than returning partial data.
                    if (TextUtils.isEmpty(versionDisplayName) || TextUtils.isEmpty(downloadUrl) || TextUtils.isEmpty(displayDescription) || TextUtils.isEmpty(versionName)) {
                        Log.e("M8MiHeadSetAccount", "error version name is null");
                        return "";
                    }
                    return versionInfo.toString();
                }
                Log.e("M8MiHeadSetAccount", "error no version");
                return "";
            }
            Log.e("M8MiHeadSetAccount", "error no result");
            return "";
        } catch (Exception e) {
            ErrorLogger.log("error ", e, "M8MiHeadSetAccount");
            return "";
        }
    }

    /**
     * Returns the raw server response, or "" for empty input or an IOException during the call.
     * The body is sent as the single form field shown below. The target is the international
     * endpoint unless the key_alternative_server preference selects the URL stored under
     * key_alternative_server_url. Exceptions other than IOException are not caught here and reach
     * the caller; requestFirmwareInfo catches them.
     */
    public static String postEncodedRequest(String requestData) {
        String url;
        String encodedValue;
        if (TextUtils.isEmpty(requestData)) {
            return "";
        }
        if (AppUtils.getBooleanPref("key_alternative_server", false)) {
            url = AppUtils.getStringPref("key_alternative_server_url", "https://mirror.example/apps/mibudsm8/ota.php");
        } else {
            url = "https://earphone.update.intl.miui.com/api/v2/bluetooth/firmware/get/info";
        }
        HttpClient client = new HttpClient();
        List<String> encodeValues = new ArrayList<>();
        List<String> encodeNames = new ArrayList<>();

        // getBytes() with no argument uses the platform default charset, so non-ASCII request data
        // depends on that setting.
        byte[] requestBytes = requestData.getBytes();
        encodedValue = Base64.encodeToString(requestBytes, 0);

        // Single form field "data" holding the Base64 request
        encodeNames.add(FormEncoder.encode("data", 0, 0, " \"':;<=>@[]^`{}|/\\?#&!$(),~", false, false, true, false, null, 91));
        encodeValues.add(FormEncoder.encode(encodedValue, 0, 0, " \"':;<=>@[]^`{}|/\\?#&!$(),~", false, false, true, false, null, 91));

        FormBody formBody = new FormBody(encodeNames, encodeValues);
        RequestBuilder requestBuilder = new RequestBuilder();
        requestBuilder.url(url);
        requestBuilder.method("POST", formBody);
        HttpResponse httpResponse = requestBuilder.build();
        try {
            // The call runs on the calling thread and blocks until the response body is read.
            String responseBody = client.newCall(httpResponse).execute().body.string();
            // After a successful read, the url, request, response and the constant 7 go to a
            // DeviceTask on a new thread, so the caller gets the body without waiting for that
            // task.
            new Thread(new DeviceTask(url, requestData, responseBody, 7)).start();
            return responseBody;
        } catch (IOException e) {
            e.printStackTrace();
            Log.e("M8MiHeadSetAccount", "error");
            return "";
        }
    }

    /**
     * Sends a GET with an "AO-TOKEN-V1" Authorization header built from appId and accessToken. It
     * waits up to 30 s to connect and 100 s to read. Only a 200 response is read, line by line,
     * with line breaks dropped and the result trimmed. Any other status returns "". Exceptions
     * while opening the URL, including a failed cast when the URL is not https, are caught and
     * give "".
     */
    public static String httpGet(String baseUrl, String appId, String accessToken) {
        Log.d("M8MiHeadSetAccount", "sendHttpRequest: url" + baseUrl + "  " + accessToken);
        try {
            HttpsURLConnection connection = (HttpsURLConnection) new URL(baseUrl).openConnection();
            try {
                connection.setRequestMethod("GET");
                connection.setDoInput(true);
                connection.setRequestProperty("Authorization", "AO-TOKEN-V1 dev_app_id:" + appId + ",access_token:" + accessToken);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                connection.setConnectTimeout(30000);
                connection.setReadTimeout(100000);
                connection.connect();
                Log.d("M8MiHeadSetAccount", "sendHttpRequest: Send Succeed!");
                StringBuilder response = new StringBuilder();
                BufferedReader reader = null;
                try {
                    // For a non-200 status, reader stays null and response stays empty, so the
                    // method returns "".
                    if (200 == connection.getResponseCode()) {
                        reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8));
                        try {
                            while (true) {
                                String line = reader.readLine();
                                if (line == null) {
                                    break;
                                }
                                response.append(line);
                            }
                        } catch (IOException e) {
                            // Return whatever was read before the failure
                            Log.d("M8MiHeadSetAccount", "getDeviceDescription: read code fail " + e);
                            try {
                                reader.close();
                            } catch (IOException closeError) {
                            }
                            return response.toString().trim();
                        }
                    }
                } catch (IOException e) {
                    Log.d("M8MiHeadSetAccount", "getDeviceDescription: read code fail " + e);
                    // This catch covers getResponseCode or getInputStream failing; nothing has
                    // been read yet, so this returns "".
                    return response.toString().trim();
                }
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                    }
                }
                Log.e("M8MiHeadSetAccount", "==== " + response.toString().trim());
                return response.toString().trim();
            } catch (Exception e) {
                Log.e("M8MiHeadSetAccount", "sendHttpRequest: error url" + e);
                return "";
            } finally {
                // disconnect runs on every exit from the inner try, including the early returns
                // inside the read loop.
                connection.disconnect();
            }
        } catch (Exception e) {
            ErrorLogger.log("sendHttpRequest: error url", e, "M8MiHeadSetAccount");
            return "";
        }
    }

    /**
     * Posts the anti-lost alert under tag "miHeadsetAntiLost" and the caller's id, the pair
     * cancelAntiLostNotification removes. On API 26+ the channel is created before notify. Tapping
     * opens MiuiHeadsetActivity with the device and feature string; dismissing broadcasts the
     * cancel action carrying the same id. Unlike the status notification, this one alerts with
     * defaults and is auto-cancelled.
     */
    public static void showAntiLostNotification(int notificationId, BluetoothDevice bluetoothDevice, BluetoothHeadsetService headsetService) {
        Log.d("M8HeadsetLostNotify", "Show headset anti-lost notification: " + notificationId);
        String title = headsetService.getString(2131951701);
        String message = headsetService.getString(2131951700);
        NotificationManager notificationManager = (NotificationManager) headsetService.getSystemService("notification");
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationChannels.prepare();
            NotificationChannel notificationChannel = NotificationChannels.createAntiLostChannel(headsetService.getString(2131951701));
            NotificationManager systemNotificationManager = (NotificationManager) NotificationChannels.getNotificationManager(headsetService);
            systemNotificationManager.createNotificationChannel(notificationChannel);
        }
        String deviceAddress = bluetoothDevice.getAddress();
        String supportedFeatures = "";
        String feature = "";
        try {
            SharedPreferences sharedPreferences = headsetService.getSharedPreferences("DeviceIdCached", 0);
            // The feature string is "saved" value, a comma, then "feature" value, only when the
            // feature entry is non-empty. For saved "x" and feature "y" it is "x,y"; with no saved
            // entry it is ",y"; with no feature entry it stays "".
            feature = sharedPreferences.getString("feature" + deviceAddress, "");
            if (!TextUtils.isEmpty(feature)) {
                String savedFeature = sharedPreferences.getString("saved" + deviceAddress, "");
                supportedFeatures = savedFeature + "," + feature;
                Log.d("M8HeadsetLostNotify", "Anti-lost notify is support: " + supportedFeatures);
            }
        } catch (Exception e) {
            Log.d("M8HeadsetLostNotify", "DeviceIdCached not exists");
        }
        Intent launchIntent = Intent.makeRestartActivityTask(new ComponentName(headsetService.getPackageName(), MiuiHeadsetActivity.class.getName()));
        launchIntent.addCategory("android.intent.category.DEFAULT");
        launchIntent.putExtra("android.bluetooth.device.extra.DEVICE", bluetoothDevice);
        launchIntent.putExtra("MIUI_HEADSET_SUPPORT", supportedFeatures);
        launchIntent.putExtra("COME_FROM", "MIUI_HEADSET_NOTIFICAION");
        // FLAG_UPDATE_CURRENT, plus FLAG_IMMUTABLE on API 23+
        int pendingIntentFlags = 134217728;
        if (Build.VERSION.SDK_INT >= 23) {
            pendingIntentFlags = 201326592;
        }
        // Request code 0; the detail notification's content intent uses its own request code, so
        // the two stay separate PendingIntents.
        PendingIntent contentIntent = PendingIntent.getActivity(headsetService, 0, launchIntent, pendingIntentFlags);
        Intent cancelIntent = new Intent("mibudsm8.bluetooth.headset.cancel.antilost");
        cancelIntent.putExtra("cancelID", notificationId);
        cancelIntent.putExtra("android.bluetooth.device.extra.DEVICE", bluetoothDevice);
        int deleteFlags = 134217728;
        if (Build.VERSION.SDK_INT >= 23) {
            deleteFlags = 201326592;
        }
        // The notification id is the request code, so alerts with different ids keep separate
        // delete PendingIntents, each carrying its own cancelID.
        PendingIntent deleteIntent = PendingIntent.getBroadcast(headsetService, notificationId, cancelIntent, deleteFlags);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(headsetService, "BTHeadsetLostNotify");
        notificationBuilder.setSmallIcon(2131231666);
        notificationBuilder.setVisibility(1);
        // -1 is DEFAULT_ALL (sound, vibration, lights); setDefaults also sets FLAG_SHOW_LIGHTS.
        notificationBuilder.setDefaults(-1);
        notificationBuilder.setContentTitle(title);
        notificationBuilder.setContentText(message);
        notificationBuilder.setContentIntent(contentIntent);
        notificationBuilder.setDeleteIntent(deleteIntent);
        // Reposting with the same tag and id updates the alert without sound or vibration again.
        notificationBuilder.setOnlyAlertOnce(true);
        notificationBuilder.setAutoCancel(true);
        notificationBuilder.setPriority(2);
        notificationManager.notify("miHeadsetAntiLost", notificationId, notificationBuilder.build());
    }

    /**
     * Posts or refreshes the status notification 102938. It returns early when the preference, the
     * connection state or the cached-feature check fails. A missing service is only checked after
     * isEarbudsNotificationEnabled and DeviceUtils.isConnected have already been called with it.
     * Each call rebuilds both RemoteViews from scratch, so a refresh with new percentages or flags
     * replaces the previous content.
     */
    public static void showHeadsetNotification(BluetoothHeadsetService bluetoothHeadsetService, BluetoothDevice bluetoothDevice, int[] percentages, int[] stateFlags) {
        Log.d("M8MiHeadsetNotification", "create HeadsetNotification");
        if (isEarbudsNotificationEnabled(bluetoothHeadsetService) && DeviceUtils.isConnected(bluetoothDevice) && bluetoothHeadsetService != null) {
            String deviceAddress = bluetoothDevice.getAddress();
            // An empty address skips the feature check and continues; a non-empty address without
            // a cached "feature" key stops here.
            if (!TextUtils.isEmpty(deviceAddress) && !hasCachedFeature(bluetoothHeadsetService, deviceAddress)) {
                Log.d("M8MiHeadsetNotification", "notification is not permit open");
                return;
            }
            String deviceName = DeviceUtils.getAlias(bluetoothDevice);
            if (TextUtils.isEmpty(deviceName)) {
                deviceName = bluetoothDevice.getName();
            }
            String leftText = "-";
            String rightText = "-";
            String caseText = "-";
            boolean leftInEar = false;
            boolean rightInEar = false;
            boolean caseInEar = false;
            // Percentages are used only when exactly three are given; stateFlags must then have at
            // least three entries. Otherwise all texts stay "-", every flag stays false and each
            // battery view is drawn at 100.
            if (percentages.length == 3) {
                int leftPercent = percentages[0];
                int rightPercent = percentages[1];
                int casePercent = percentages[2];
                // A state of 255 is ignored; otherwise bit 0x80 carries the flag
                int leftStateFlag = stateFlags[0];
                // Example: state 0x85 (133) has bit 0x80 set, so the flag is true; 0x05 gives
                // false; 255 gives false even though its 0x80 bit is set.
                leftInEar = leftStateFlag != 255 && (leftStateFlag & 0x80) == 128;
                int rightStateFlag = stateFlags[1];
                rightInEar = rightStateFlag != 255 && (rightStateFlag & 0x80) == 128;
                int caseStateFlag = stateFlags[2];
                caseInEar = caseStateFlag != 255 && (caseStateFlag & 0x80) == 128;
                // Values outside 0..100 keep the "-" text, but the raw value still goes to the
                // battery view below. Inside the range, 85 becomes 0.85 and is formatted by the
                // locale's percent format, for example "85%".
                if (leftPercent >= 0 && leftPercent <= 100) {
                    leftText = NumberFormat.getPercentInstance().format(((double) leftPercent) / 100.0d);
                }
                if (rightPercent >= 0 && rightPercent <= 100) {
                    rightText = NumberFormat.getPercentInstance().format(((double) rightPercent) / 100.0d);
                }
                if (casePercent >= 0 && casePercent <= 100) {
                    caseText = NumberFormat.getPercentInstance().format(((double) casePercent) / 100.0d);
                }
            }
            String packageName = AppProvider.getApp().getPackageName();
            RemoteViews collapsedView = new RemoteViews(packageName, 2131558549);
            String appPackageName = AppProvider.getApp().getPackageName();
            RemoteViews expandedView = new RemoteViews(appPackageName, 2131558548);
            expandedView.setTextViewText(2131362675, deviceName);
            DeviceRegistry.getInstance();
            // DeviceRegistry.findByDevice must return an entry for this device; its icon fills the
            // expanded header.
            expandedView.setImageViewResource(2131362207, DeviceRegistry.findByDevice(bluetoothDevice).getIconResId());
            for (int labelId : batteryLabelIds) {
                expandedView.setViewVisibility(labelId, 8);
            }
            String[] labels = new String[]{bluetoothHeadsetService.getResources().getString(2131951976), bluetoothHeadsetService.getResources().getString(2131951977), bluetoothHeadsetService.getResources().getString(2131951974)};
            int[] icons = new int[]{2131231649, 2131231651, 2131231647};
            String[] texts = new String[]{leftText, rightText, caseText};
            boolean[] inEarFlags = new boolean[]{leftInEar, rightInEar, caseInEar};
            // The loop makes each row's label, value and battery views visible and hides the title
            // view after setting its text.
            for (int i = 0; i < 3; i++) {
                expandedView.setViewVisibility(batteryLabelIds[i], 0);
                expandedView.setViewVisibility(valueViewIds[i], 0);
                expandedView.setViewVisibility(batteryViewIds[i], 0);
                expandedView.setViewVisibility(titleViewIds[i], 8);
                expandedView.setTextViewText(titleViewIds[i], labels[i]);
                expandedView.setImageViewResource(iconViewIds[i], icons[i]);
                expandedView.setTextViewText(valueViewIds[i], texts[i]);
                int batteryViewId = batteryViewIds[i];
                // Without exactly three percentages, every battery is drawn at 100 while the text
                // shows "-".
                int percent = percentages.length == 3 ? percentages[i] : 100;
                boolean inEar = inEarFlags[i];
                // Render the battery view off-screen and pass it to the notification as a bitmap
                BatteryViewX batteryView = new BatteryViewX(bluetoothHeadsetService, null, 6);
                batteryView.setBatteryState(percent, inEar);
                // The view gets a fixed 240 by 120 size and layout before its drawing cache is
                // read; without measure and layout it has no size to draw.
                batteryView.measure(View.MeasureSpec.makeMeasureSpec(240, 1073741824), View.MeasureSpec.makeMeasureSpec(120, 1073741824));
                batteryView.layout(0, 0, 240, 120);
                batteryView.setDrawingCacheEnabled(true);
                expandedView.setImageViewBitmap(batteryViewId, batteryView.getDrawingCache());
            }
            for (int hideId : hideViewIds) {
                expandedView.setViewVisibility(hideId, 8);
            }
            collapsedView.setTextViewText(2131362675, deviceName);
            // Entry already required a connected device, so the disconnected branch runs only if
            // this second isConnected call returns a different answer.
            if (DeviceUtils.isConnected(bluetoothDevice)) {
                collapsedView.setImageViewResource(2131362208, R.drawable.ic_headset_connected);
                collapsedView.setViewVisibility(2131362676, 8);
                collapsedView.setViewVisibility(2131362274, 0);
                collapsedView.setTextViewText(2131362672, texts[0]);
                collapsedView.setTextViewText(2131362673, texts[1]);
                collapsedView.setTextViewText(2131362671, texts[2]);
            } else {
                collapsedView.setImageViewResource(2131362208, R.drawable.ic_headset_disconnected);
                collapsedView.setViewVisibility(2131362676, 0);
                collapsedView.setViewVisibility(2131362274, 8);
            }
            String servicePackageName = bluetoothHeadsetService.getPackageName();
            MmaManager.getInstance(bluetoothHeadsetService);
            BluetoothDeviceExt mmaDevice = MmaManager.instance.getDeviceInfo(bluetoothDevice);
            DeviceRegistry.getInstance();
            String deviceCategory = DeviceRegistry.findByDevice(bluetoothDevice).modelId;
            // The noise reduction row is added only when MmaManager knows the device and the model
            // id is non-empty and not in the excluded groups or "00001100". The container is
            // cleared in both branches, so a refresh never stacks a second row and excluded
            // devices show none.
            if (mmaDevice == null || TextUtils.isEmpty(deviceCategory) || HeadsetFeatures.isGroupSixCode(deviceCategory) || "00001100".equals(deviceCategory) || HeadsetFeatures.isGroupNineCode(deviceCategory)) {
                expandedView.removeAllViews(2131362102);
            } else {
                expandedView.removeAllViews(2131362102);
                RemoteViews ancView = new RemoteViews(servicePackageName, 2131558550);
                expandedView.addView(2131362102, ancView);
                int[] ancButtonIds = new int[]{2131362663, 2131362662, 2131362664};
                // Buttons and modes pair by index: the first button sends mode 1, the second mode
                // 0, the third mode 2.
                int[] ancModeIds = new int[]{1, 0, 2};
                // The cached mode defaults to "0" when nothing is stored, which highlights the
                // second button.
                int currentAncMode = Integer.parseInt(bluetoothHeadsetService.getSharedPreferences("DeviceIdCached", 0).getString("ANC_CACHED_CONFIG" + bluetoothDevice.getAddress(), "0"));
                for (int i = 0; i < 3; i++) {
                    int ancModeId = ancModeIds[i];
                    int buttonId = ancButtonIds[i];
                    Intent ancIntent = new Intent(bluetoothHeadsetService, NotificationBroadcastReceiver.class);
                    ancIntent.setAction("android.bluetooth.action.NOISE_REDUCTION_CLICK");
                    ancIntent.putExtra("xm_bluetooth_device_info", mmaDevice);
                    ancIntent.putExtra("noise_reduction_type", ancModeId);
                    int flags = 134217728;
                    if (Build.VERSION.SDK_INT >= 23) {
                        flags = 201326592;
                    }
                    // Request codes 0, 1 and 2 keep three separate broadcast PendingIntents. They
                    // share component and action, so one request code with the update flag would
                    // leave every button sending the last mode written.
                    PendingIntent ancClickIntent = PendingIntent.getBroadcast(bluetoothHeadsetService, i, ancIntent, flags);
                    expandedView.setOnClickPendingIntent(buttonId, ancClickIntent);
                    // Highlight the button of the cached noise reduction mode
                    if (ancModeId == currentAncMode) {
                        expandedView.setTextColor(buttonId, ContextCompat.getColor(bluetoothHeadsetService, 2131100531));
                        expandedView.setInt(buttonId, "setBackgroundResource", 2131230891);
                    } else {
                        expandedView.setTextColor(ancButtonIds[i], ContextCompat.getColor(bluetoothHeadsetService, 2131100452));
                        expandedView.setInt(buttonId, "setBackgroundColor", ContextCompat.getColor(bluetoothHeadsetService, 17170445));
                    }
                }
            }
            NotificationManager notificationManager = (NotificationManager) bluetoothHeadsetService.getSystemService("notification");
            if (Build.VERSION.SDK_INT >= 26) {
                NotificationChannels.prepare();
                NotificationChannel notificationChannel = NotificationChannels.createStatusChannel(bluetoothHeadsetService.getString(2131951978));
                NotificationManager systemNotificationManager = (NotificationManager) NotificationChannels.getNotificationManager(bluetoothHeadsetService);
                systemNotificationManager.createNotificationChannel(notificationChannel);
            }
            String activityPackageName = bluetoothHeadsetService.getPackageName();
            String activityClassName = MiuiHeadsetActivity.class.getName();
            Intent detailIntent = Intent.makeRestartActivityTask(new ComponentName(activityPackageName, activityClassName));
            detailIntent.setFlags(268468224);
            detailIntent.putExtra("bluetoothaddress", bluetoothDevice.getAddress());
            String deviceAddress2 = bluetoothDevice.getAddress();
            // Same "saved,feature" construction as the anti-lost alert; an empty result means the
            // stored feature entry was missing.
            String supportedFeatures = "";
            String feature = "";
            try {
                SharedPreferences sharedPreferences = bluetoothHeadsetService.getSharedPreferences("DeviceIdCached", 0);
                feature = sharedPreferences.getString("feature" + deviceAddress2, "");
                if (!TextUtils.isEmpty(feature)) {
                    String savedFeature = sharedPreferences.getString("saved" + deviceAddress2, "");
                    supportedFeatures = savedFeature + "," + feature;
                }
            } catch (Exception e) {
                Log.d("M8MiHeadsetNotification", "DeviceIdCached not exists");
            }
            detailIntent.putExtra("MIUI_HEADSET_SUPPORT", supportedFeatures);
            detailIntent.putExtra("COME_FROM", "MIUI_BLUETOOTH_SETTINGS");
            detailIntent.addCategory("android.intent.category.DEFAULT");
            // Example: device "Buds" with 80, 75 and 50 gives "Buds •  L: 80% • R: 75% • "
            // followed by labels[2], ": 50%". It is the content title shown alongside the custom
            // views.
            String bigText = deviceName + " •  L: " + texts[0] + " •" + " R: " + texts[1] + " • " + labels[2] + ": " + texts[2];
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(bluetoothHeadsetService, "M8BTHeadsetStatus");
            notificationBuilder.setSmallIcon(2131231667);
            notificationBuilder.setWhen(0L);
            notificationBuilder.setShowWhen(false);
            // Ongoing and silent, so the user cannot swipe it away and refreshes make no sound;
            // only cancelDetailNotification removes it.
            notificationBuilder.setOngoing(true);
            notificationBuilder.setSilent(true);
            notificationBuilder.setTicker(deviceName);
            notificationBuilder.setStyle(new NotificationCompat.DecoratedCustomViewStyle());
            notificationBuilder.setCustomContentView(collapsedView);
            notificationBuilder.setCustomBigContentView(expandedView);
            notificationBuilder.setContentTitle(bigText);
            int pendingIntentFlags = 134217728;
            if (Build.VERSION.SDK_INT >= 23) {
                pendingIntentFlags = 201326592;
            }
            // This content intent and the anti-lost one compare equal under Intent.filterEquals
            // (same component, action and categories), so this one uses the notification id as its
            // request code to keep its own PendingIntent and extras.
            notificationBuilder.setContentIntent(PendingIntent.getActivity(bluetoothHeadsetService, 102938, detailIntent, pendingIntentFlags));
            notificationBuilder.setVisibility(1);
            notificationBuilder.setPriority(2);
            // Posted without a tag under the id cancelDetailNotification uses; a new post with
            // this id replaces the previous status notification.
            notificationManager.notify(102938, notificationBuilder.build());
        } else {
            Log.d("M8MiHeadsetNotification", "notification is not permit open. Bt device is null or not connected?");
        }
    }

    /**
     * Sends the same action and extras as the notification's noise reduction buttons, but directly
     * and with a new BluetoothDeviceExt wrapping the device, not the MmaManager entry. A null
     * context or device sends nothing.
     */
    public static void sendNoiseReductionBroadcast(int noiseReductionType, BluetoothDevice bluetoothDevice, Context context) {
        if (context != null && bluetoothDevice != null) {
            BluetoothDeviceExt bluetoothDeviceExt = new BluetoothDeviceExt(bluetoothDevice);
            Intent noiseReductionIntent = new Intent(context, NotificationBroadcastReceiver.class);
            noiseReductionIntent.setAction("android.bluetooth.action.NOISE_REDUCTION_CLICK");
            noiseReductionIntent.putExtra("xm_bluetooth_device_info", bluetoothDeviceExt);
            noiseReductionIntent.putExtra("noise_reduction_type", noiseReductionType);
            context.sendBroadcast(noiseReductionIntent);
        }
    }
}
