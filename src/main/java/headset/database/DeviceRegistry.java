/*
 * Keeps a static catalogue of supported headset models and resolves Bluetooth devices or
 * identifiers to one of its entries. getInstance fills the catalogue on its first call, and no
 * lookup finds anything before that call. The find methods scan the list and return the first
 * entry that matches on vid, pid and colorType, on saved model id, or on modelId; matchesDevice
 * decides name compatibility for them and for recognizeDevice. recognizeDevice combines the cached
 * colour and saved model id with name matching, starts an asynchronous command on a Bluetooth
 * engine, then records the chosen model's id, model id and feature under the device address.
 */
package headset.database;

import app.util.SettingsCallbacks;

import app.headset.mma.MmaManager;
import app.headset.mma.MmaRegisterManager;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import bluetooth.EngineOptions;

import bz.zaa.mibudsm8.MiBudsApp;

import app.util2.AppUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import app.settings.DeviceSettings;

import app.ble.callback.BluetoothEngineImpl;

import app.ui.AppProvider;

import app.http.ResultCallback;

import bluetooth.BluetoothDeviceExt;

import buds.models.BudsModelCatalogA;
import buds.models.BudsModelCatalogB;

public final class DeviceRegistry {
    /**
     * Set once getInstance has filled the catalogue; while it is null the list is still empty.
     */
    public static DeviceRegistry instance;
    /**
     * Shared catalogue of BaseHeadsetPage entries, appended to only in getInstance. Scan order
     * decides ties, because every lookup returns the first match.
     */
    public static final ArrayList headsets = new ArrayList();

    /**
     * Returns the first catalogue entry whose vid, pid and colorType all equal the arguments, or
     * null. Example: vid 65535 together with pid 65535, or any colorType of -1, is rejected before
     * the scan; null is also returned without Bluetooth permissions.
     */
    public static BaseHeadsetPage findByVidPid(int vid, int pid, int colorType) {
        Log.d("M8HeadsetDatabase", "device lookup >> " + vid + ":" + pid + " " + colorType);
        if ((vid == 65535 && pid == 65535) || colorType == -1) {
            Log.d("M8HeadsetDatabase", "device vid:pid is incorrect");
            return null;
        }
        if (!AppUtils.hasBluetoothPermissions()) {
            return null;
        }
        Iterator iterator = headsets.iterator();
        while (iterator.hasNext()) {
            BaseHeadsetPage headsetPage = (BaseHeadsetPage) iterator.next();
            if (vid == headsetPage.vid && pid == headsetPage.pid && colorType == headsetPage.colorType) {
                return headsetPage;
            }
        }
        return null;
    }

    /**
     * Resolves a device through its saved model id: an entry must carry that modelId and also pass
     * matchesDevice by name. A null device, missing permissions or an empty saved id each give
     * null.
     */
    public static BaseHeadsetPage findByDevice(BluetoothDevice bluetoothDevice) {
        if (bluetoothDevice == null) {
            Log.d("M8HeadsetDatabase", "device is null");
            return null;
        }
        if (!AppUtils.hasBluetoothPermissions()) {
            return null;
        }
        Context context = AppProvider.getApplication();
        String savedModelId = DeviceSettings.getSavedModelId(context, bluetoothDevice.getAddress());
        if (TextUtils.isEmpty(savedModelId)) {
            return null;
        }
        Iterator iterator = headsets.iterator();
        while (iterator.hasNext()) {
            BaseHeadsetPage headsetPage = (BaseHeadsetPage) iterator.next();
            if (savedModelId.equals(headsetPage.modelId) && matchesDevice(bluetoothDevice, headsetPage)) {
                return headsetPage;
            }
        }
        return null;
    }

    /**
     * Exact, case-sensitive modelId lookup. id must be non-null because equals is called on it,
     * and no permission check is made.
     */
    public static BaseHeadsetPage findById(String id) {
        Iterator iterator = headsets.iterator();
        while (iterator.hasNext()) {
            BaseHeadsetPage headsetPage = (BaseHeadsetPage) iterator.next();
            if (id.equals(headsetPage.modelId)) return headsetPage;
        }
        return null;
    }

    /**
     * Lazily builds the singleton and appends each catalogue entry in this fixed order. The order
     * is part of the behaviour: name-only matching in recognizeDevice takes the first entry whose
     * name fits, so moving a line can change which model a device resolves to. Once instance is
     * set, later calls skip the block and return the same object.
     */
    public static DeviceRegistry getInstance() {
        if (instance == null) {
            DeviceRegistry registry = new DeviceRegistry();
            headsets.add(new BudsModelCatalogB(19));
            headsets.add(new BudsModelCatalogB(16));
            headsets.add(new BudsModelCatalogB(17));
            headsets.add(new BudsModelCatalogB(18));
            headsets.add(new BudsModelCatalogB(24));
            headsets.add(new BudsModelCatalogB(23));
            headsets.add(new BudsModelCatalogB(21));
            headsets.add(new BudsModelCatalogB(22));
            headsets.add(new BudsModelCatalogB(20));
            headsets.add(new BudsModelCatalogA(23));
            headsets.add(new BudsModelCatalogA(25));
            headsets.add(new BudsModelCatalogA(24));
            headsets.add(new BudsModelCatalogA(26));
            headsets.add(new BudsModelCatalogA(27));
            headsets.add(new BudsModelCatalogB(7));
            headsets.add(new BudsModelCatalogB(8));
            headsets.add(new BudsModelCatalogB(9));
            headsets.add(new BudsModelCatalogA(28));
            headsets.add(new BudsModelCatalogB(1));
            headsets.add(new BudsModelCatalogA(29));
            headsets.add(new BudsModelCatalogB(0));
            headsets.add(new BudsModelCatalogB(6));
            headsets.add(new BudsModelCatalogB(3));
            headsets.add(new BudsModelCatalogB(4));
            headsets.add(new BudsModelCatalogB(5));
            headsets.add(new BudsModelCatalogB(2));
            headsets.add(new BudsModelCatalogB(11));
            headsets.add(new BudsModelCatalogB(10));
            headsets.add(new BudsModelCatalogB(14));
            headsets.add(new BudsModelCatalogB(13));
            headsets.add(new BudsModelCatalogB(15));
            headsets.add(new BudsModelCatalogB(12));
            headsets.add(new BudsModelCatalogA(0));
            headsets.add(new BudsModelCatalogA(1));
            headsets.add(new BudsModelCatalogA(5));
            headsets.add(new BudsModelCatalogA(2));
            headsets.add(new BudsModelCatalogA(4));
            headsets.add(new BudsModelCatalogA(3));
            headsets.add(new BudsModelCatalogA(8));
            headsets.add(new BudsModelCatalogA(6));
            headsets.add(new BudsModelCatalogA(7));
            headsets.add(new BudsModelCatalogA(15));
            headsets.add(new BudsModelCatalogA(16));
            headsets.add(new BudsModelCatalogA(17));
            headsets.add(new BudsModelCatalogA(18));
            headsets.add(new BudsModelCatalogA(20));
            headsets.add(new BudsModelCatalogA(19));
            headsets.add(new BudsModelCatalogA(10));
            headsets.add(new BudsModelCatalogA(11));
            headsets.add(new BudsModelCatalogA(12));
            headsets.add(new BudsModelCatalogA(13));
            headsets.add(new BudsModelCatalogA(14));
            headsets.add(new BudsModelCatalogA(9));
            headsets.add(new BudsModelCatalogA(21));
            headsets.add(new BudsModelCatalogA(22));
            instance = registry;
        }
        return instance;
    }

    /**
     * True when both names are present and equal ignoring case, or when the device name appears
     * verbatim in the entry's getNotes list. Example: a device named "abc" matches an entry named
     * "ABC", but a notes item "ABC" would not match it, because List.contains uses equals.
     */
    public static boolean matchesDevice(BluetoothDevice bluetoothDevice, BaseHeadsetPage headsetPage) {
        String bluetoothDeviceName = bluetoothDevice.getName();
        String headsetPageName = headsetPage.name;
        List allModels = headsetPage.getNotes();
        if (bluetoothDeviceName == null || headsetPageName == null) {
            return false;
        }
        if (headsetPageName.equalsIgnoreCase(bluetoothDeviceName)) {
            return true;
        }
        return allModels.contains(bluetoothDeviceName);
    }

    /**
     * Returns true when the device resolves to a catalogue entry, and stores what was found;
     * returns false for a null device, missing permissions or no name match.
     */
    public final boolean recognizeDevice(BluetoothDevice bluetoothDevice) {
        if (bluetoothDevice == null) {
            Log.d("M8HeadsetDatabase", "device is null");
            return false;
        }
        if (!AppUtils.hasBluetoothPermissions()) {
            return false;
        }
        Log.d("M8HeadsetDatabase", "searching in the database: " + bluetoothDevice + " : " + bluetoothDevice.getName());

        Context context = AppProvider.getApplication();
        String deviceAddress = bluetoothDevice.getAddress();
        int color;
        try {
            // A missing cached colour and any exception while reading it both become -1, which the
            // branch below treats as colour unknown.
            color = context.getSharedPreferences("DeviceIdCached", 4).getInt("colorType" + deviceAddress, -1);
        } catch (Exception e) {
            Log.d("M8DeviceIdCachedUtils", "DeviceIdCached not exists");
            color = -1;
        }

        String cachedId;
        Context context2 = AppProvider.getApplication();
        String deviceAddress2 = bluetoothDevice.getAddress();
        // Saved model id for this address; if it is empty, the no-colour path cannot match.
        cachedId = DeviceSettings.getSavedModelId(context2, deviceAddress2);

        BaseHeadsetPage foundDevice = null;
        String headsetId;
        // Two strategies: without a colour, an entry must match by name and equal the saved model
        // id; with a colour, name and colorType must match and the saved id is ignored.
        if (color == -1) {
            // No color available — fall back to cached ID match
            if (TextUtils.isEmpty(cachedId)) {
                foundDevice = null;
            } else {
                foundDevice = null;
                Iterator iterator = headsets.iterator();
                while (iterator.hasNext()) {
                    BaseHeadsetPage headsetPage = (BaseHeadsetPage) iterator.next();
                    if (matchesDevice(bluetoothDevice, headsetPage)) {
                        headsetId = headsetPage.modelId;
                        if (cachedId.equals(headsetId)) {
                            foundDevice = headsetPage;
                            Log.d("M8HeadsetDatabase", "device found (w/o/c): " + headsetPage.name + " : " + headsetPage.modelId + " : " + headsetPage.colorType);
                            break;
                        }
                    }
                }
            }
        }
        else {
            // Match by device name + color type
            foundDevice = null;
            Iterator iterator = headsets.iterator();
            while (iterator.hasNext()) {
                BaseHeadsetPage headsetPage = (BaseHeadsetPage) iterator.next();
                // The first entry whose name fits and whose colorType equals the cached colour
                // wins; for example, cached colour 3 passes over same-named entries with colorType
                // 1.
                if (matchesDevice(bluetoothDevice, headsetPage) && color == headsetPage.colorType) {
                    foundDevice = headsetPage;
                    Log.d("M8HeadsetDatabase", "device found (w/c): " + headsetPage.name + " : " + headsetPage.modelId + " : " + headsetPage.colorType);
                    Log.d("M8HeadsetDatabase", "device is supported. Color: " + color);
                    break;
                }
            }
        }
        // Reached when neither strategy found an entry, including when no same-named entry carries
        // the cached colour; the first name match in catalogue order is then accepted.
        if (foundDevice == null) {
            // Last resort: name-only match with no color check
            Iterator iterator = headsets.iterator();
            while (iterator.hasNext()) {
                BaseHeadsetPage headsetPage = (BaseHeadsetPage) iterator.next();
                Log.d("M8HeadsetDatabase", "device: " + bluetoothDevice.getName() + " - could not detect the color; check in database by name: " + headsetPage.name);
                if (matchesDevice(bluetoothDevice, headsetPage)) {
                    Log.d("M8HeadsetDatabase", "device is supported ? weird");
                    foundDevice = headsetPage;
                    Log.d("M8HeadsetDatabase", "device found (wtf): " + headsetPage.name + " : " + headsetPage.modelId + " : " + headsetPage.colorType);
                    break;
                }
            }
        }
        if (foundDevice != null) {
            // Try to get a more reliable color type asynchronously
            Log.d("M8HeadsetDatabase", "device get colorType async");
            try {
                Context context3 = AppProvider.getApplication();
                // The return value is not used; the call comes before the static mmaService field
                // is read.
                MmaManager.getInstance(context3);

                // Engines are tried in this order: MmaManager's service, then
                // MmaRegisterManager's, then a newly built BluetoothEngineImpl with the options
                // set below.
                BluetoothEngineImpl engine = MmaManager.mmaService;
                if (engine == null) {
                    Log.d("M8HeadsetDatabase", "bluetooth engine is null");
                    engine = (BluetoothEngineImpl) MmaRegisterManager.getInstance(AppProvider.getApplication()).mmaService;
                }
                if (engine == null) {
                    Log.d("M8HeadsetDatabase", "bluetooth engine is null, creating the new instance");
                    EngineOptions protocol = new EngineOptions(5);
                    protocol.put(1, "rcsp.comm.way");
                    MiBudsApp app = AppProvider.getApplication();
                    engine = new BluetoothEngineImpl(app, protocol);
                }

                // The target device is tried in this order: the active A2DP device, then the
                // active HFP device, then the engine's record of this device, and finally a new
                // wrapper around it.
                BluetoothDeviceExt deviceExt = engine.getActiveA2dpDevice();
                if (deviceExt == null) {
                    Log.d("M8HeadsetDatabase", "device ext a2dp is null");
                    deviceExt = engine.getActiveHfpDevice();
                    if (deviceExt == null) {
                        Log.d("M8HeadsetDatabase", "device ext hfp is null");
                        deviceExt = engine.findDevice(bluetoothDevice);
                        if (deviceExt == null) {
                            Log.d("M8HeadsetDatabase", "device ext is null");
                            deviceExt = new BluetoothDeviceExt(bluetoothDevice);
                        }
                    }
                }

                // Connects, then sends command 2 with a 2000 timeout. The reply goes to the
                // callbacks passed here, so the values stored below do not wait for it.
                engine.connect(deviceExt);
                engine.sendCommandAsync(deviceExt, engine.executeCommand(deviceExt, 2, null), 2000,
                        new ResultCallback(29, this),
                        new SettingsCallbacks(1));
            } catch (Exception e) {
                // A failure anywhere in the engine steps is only logged, so recognition still
                // succeeds and the caches below are still written.
                Log.d("M8HeadsetDatabase", "failed to get device color information " + e);
            }
            // Rewrites the cached ids only when the saved model id differs, or when a known colour
            // disagrees with the entry. Example: colour 5 resolved by the name-only fallback to an
            // entry with colorType 3 triggers a rewrite; colour -1 with an equal saved id does
            // not.
            if (!foundDevice.modelId.equals(cachedId) || (color != -1 && color != foundDevice.colorType)) {
                Context context1 = AppProvider.getApplication();
                String deviceAddress1 = bluetoothDevice.getAddress();
                int idValue = foundDevice.id;
                SharedPreferences preferences = context1.getSharedPreferences("DeviceIdCached", 4);
                SharedPreferences.Editor edit = preferences.edit();
                // The numeric id and the model id are stored under separate keys, made of "_id" or
                // "saved" followed by the address.
                edit.putInt("_id" + deviceAddress1, idValue);
                edit.apply();

                Context context2a = AppProvider.getApplication();
                String deviceAddr1 = bluetoothDevice.getAddress();
                String idValue1 = foundDevice.modelId;
                SharedPreferences preferences1 = context2a.getSharedPreferences("DeviceIdCached", 4);
                SharedPreferences.Editor savedEdit = preferences1.edit();
                preferences1.getString("saved" + deviceAddr1, "");
                savedEdit.putString("saved" + deviceAddr1, idValue1);
                savedEdit.apply();
            }
            // The feature string is written on every successful recognition, whether or not the
            // ids above changed.
            Context context3b = AppProvider.getApplication();
            String featureVal = foundDevice.feature;
            SharedPreferences preferences2 = context3b.getSharedPreferences("DeviceIdCached", 4);
            SharedPreferences.Editor featureEdit = preferences2.edit();
            featureEdit.putString("feature" + bluetoothDevice.getAddress(), featureVal);
            Log.d("M8DeviceIdCachedUtils", "save headset " + bluetoothDevice.getAddress() + " " + featureVal);
            featureEdit.apply();
            Log.d("M8HeadsetDatabase", "device is supported: " + foundDevice.name + " : " + foundDevice.id + " : " + foundDevice.colorType);
            return true;
        }
        Log.d("M8HeadsetDatabase", "device is not supported");
        return false;
    }
}
