/*
 * Turns raw BLE advertising results into filtered, de-duplicated device records and stops the BLE
 * scan and classic discovery it tracks. Each result passes through onScanResult, which parses the
 * record, builds a BluetoothDeviceExt by advertising version, drops devices that fail the name,
 * address, TWS or box checks, and flags devices bound or connected elsewhere. It merges the device
 * into the shared devices list and posts it to the main handler. The scanning and discovering
 * flags, the three timeout runnables and the session history are shared with the stop methods,
 * which clear the flags and cancel the pending runnables.
 */
package app.ble.callback;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.BluetoothLeScanner;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;

import app.dispatch2.HeadsetEventReceiver;
import app.bluetooth.BluetoothCallbackAdapter;
import app.headset.mma.CallbackHolder;
import app.util2.HeadsetFeatures;
import ble.scan.BleScanCallback;
import bluetooth.BleScanMessage;
import bluetooth.BluetoothDeviceExt;
import bluetooth.DeviceExtra;
import bluetooth.DeviceSnapshot;
import ble.HexUtil;
import ble.AdvertisingParser;
import common.Checks;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

public final class BleScanner {
    public final BluetoothEngineImpl context;
    public final BluetoothCallbackAdapter eventListener;
    public final ScanCallbackForwarder legacyCallback;
    public final ScanTimeoutTask scanTimeoutTask;
    public final ScanTimeoutTask stopScanTask;
    public final ScanTimeoutTask cancelTask;
    public final CallbackHolder commConfig;
    /**
     * Created lazily in stopBleScan when still null, so the API 23+ stopScan call always receives
     * a callback object.
     */
    public BleScanCallback leScanCallback;
    public HeadsetEventReceiver receiver;
    /**
     * Current scan session; when a scan stops, its duration is filled in and it is appended to
     * sessions.
     */
    public LastScan session;
    /**
     * Every distinct device seen, found through BluetoothDeviceExt.equals; repeat sightings update
     * the stored entry instead of adding a new one.
     */
    public final Vector devices;
    public final Vector pendingDevices;
    /**
     * Devices already passed on during scanning; a repeat sighting is re-added here if it was
     * removed.
     */
    public final Vector reportedDevices;
    public final Vector deviceQueue;
    public boolean scanning;
    public boolean discovering;
    /**
     * Bounded history of finished scan sessions; stopBleScan drops index 0 once five are held.
     */
    public final ArrayList sessions;
    /**
     * Results weaker than this are ignored; the default of -1000 lets practically every RSSI
     * through.
     */
    public int minRssi;
    public int scanTimeout;
    /**
     * Per-scan snapshot whose attribute map is attached to every reported device; stopBleScan
     * resets it to null.
     */
    public DeviceSnapshot config;

    public BleScanner(BluetoothEngineImpl factory) {
        super();
        this.leScanCallback = null;
        this.devices = new Vector();
        this.pendingDevices = new Vector();
        this.reportedDevices = new Vector();
        this.deviceQueue = new Vector();
        this.scanning = false;
        this.discovering = false;
        // Initial capacity matches the five-entry cap kept in stopBleScan.
        this.sessions = new ArrayList(5);
        this.minRssi = -1000;
        this.scanTimeout = 11000;
        this.eventListener = new BluetoothCallbackAdapter(2, this);
        this.legacyCallback = new ScanCallbackForwarder(this);
        // Three runnables told apart by index; stopBleScan removes scanTimeoutTask and
        // stopScanTask from the main handler, and cancelClassicDiscovery removes cancelTask.
        this.scanTimeoutTask = new ScanTimeoutTask(this, 0);
        this.stopScanTask = new ScanTimeoutTask(this, 1);
        this.cancelTask = new ScanTimeoutTask(this, 2);
        this.context = factory;
        // Registered here and removed in finalize, so the engine holds this listener for the
        // scanner's lifetime.
        this.context.addListener(this.eventListener);
        // Looked up by key from the engine options and cast; it is read in onScanResult for
        // version 3 adverts.
        this.commConfig = (CallbackHolder) this.context.options.options.get("rcsp.customized.comm.way");
    }

    /**
     * Reports true when this object started a BLE scan or classic discovery, and also when the
     * adapter shows discovery started by anyone else; with no adapter it logs and reports false.
     */
    public final boolean isScanning() {
        if(!this.discovering && !this.scanning) {
            BluetoothAdapter adapter = this.context.connectionBase.adapter;
            if(adapter != null) {
                if(adapter.isDiscovering()) {
                    return true;
                }
            }
            else {
                Checks.logError("M8BluetoothConnectionManager", "this device is not supported bluetooth.");
            }

            return false;
        }

        return true;
    }

    /**
     * Runs once for each scan hit; any exception while parsing or building the device ends
     * processing, and both that case and a null device fall through to the single error log at the
     * end.
     */
    public final void onScanResult(BluetoothDevice bleDevice, int rssi, byte[] scanRecord) {
        String message;
        if(bleDevice != null) {
            // Checked before parsing so weak signals cost nothing.
            if(rssi < this.minRssi) {
                return;
            }

            BleScanMessage bleMsg = new BleScanMessage();
            try {
                // A record the parser rejects is dropped silently.
                if(!AdvertisingParser.parseScanData(bleMsg, scanRecord)) {
                    return;
                }

                Checks.log(3, "M8BluetoothDiscovery", "Discover Data " + HexUtil.toHexString(scanRecord.length, scanRecord));
                Checks.log(3, "M8BluetoothDiscovery", "Parse ble scan message" + bleMsg);
                String bleName = bleMsg.deviceName;
                String bleDevName = bleDevice.getName();
                // Rejects the result only when both names are non-empty and the system name does
                // not contain the advertised one; a missing name on either side passes.
                if(!TextUtils.isEmpty(bleName) && (!TextUtils.isEmpty(bleDevName)) && (!bleDevName.contains(bleName))) {
                    Checks.log(5, "M8BluetoothDiscovery", "scanRecord device Name not Match Current Device:" + bleDevName);
                    return;
                }

                int bleFlags = bleMsg.flags;
                int bleVersion = bleMsg.versionNum;
                BluetoothDeviceExt device;
                // Version 2 keeps the raw extra data and marks the device connected by another
                // phone when the advert says EDR is connected but the local connection state is
                // not 2.
                if(bleVersion == 2) {
                    byte[] vendorData = bleMsg.extraData;
                    int vendorId = bleMsg.vendorID;
                    int productId = bleMsg.productID;
                    byte[] edrAddress = bleMsg.deviceEdrAddress;
                    boolean connectedByOther = false;
                    device = new BluetoothDeviceExt(bleDevice, vendorId, productId, edrAddress, rssi, bleFlags);
                    device.rawData = vendorData;
                    // Replaces the EDR device and address only if the adapter resolves the
                    // advertised bytes.
                    resolveBluetoothDevice(device, bleMsg.deviceEdrAddress);
                    if(bleMsg.edrConnected) {
                        BluetoothDevice btDev = device.edrDevice;
                        int connectionState = this.context.profileManager.getConnectionState(btDev);
                        if(2 != connectionState) {
                            connectedByOther = true;
                        }
                    }

                    device.edrConnectedByOtherDevice = connectedByOther;
                }
                else if(bleVersion == 1) {
                    int vendorId = bleMsg.vendorID;
                    int productId = bleMsg.productID;
                    byte[] addr = bleMsg.deviceEdrAddress;
                    device = new BluetoothDeviceExt(bleDevice, vendorId, productId, addr, rssi, bleFlags);
                    resolveBluetoothDevice(device, bleMsg.deviceEdrAddress);
                    if(!bleMsg.edrConnected || 2 == this.context.profileManager.getConnectionState(device.edrDevice)) {
                        device.edrConnectedByOtherDevice = false;
                    }
                    else {
                        device.edrConnectedByOtherDevice = true;
                    }
                }
                else if(bleVersion == 3) {
                    int vendorId = bleMsg.vendorID;
                    int productId = bleMsg.productID;
                    device = new BluetoothDeviceExt(bleDevice, vendorId, productId, null, rssi, bleFlags);
                }
                else {
                    byte[] vendorData = bleMsg.phoneVirtualAddress;
                    // Any other version builds an EDR address only for unpaired adverts that
                    // include a phone virtual address, for example BLE address 11:22:33:44:55:66
                    // with bytes AA BB CC DD yields 11:22:AA:BB:CC:DD.
                    if((bleMsg.pairedFlag == 0) && (vendorData != null)) {
                        // First two bytes of the BLE address followed by the four advertised bytes
                        byte[] addr_bytes = new byte[6];
                        byte[] mac = HexUtil.parseMacAddress(bleDevice.getAddress());
                        System.arraycopy(mac, 0, addr_bytes, 0, 2);
                        System.arraycopy(vendorData, 0, addr_bytes, 2, 4);
                        int vendorId = bleMsg.vendorID;
                        int productId = bleMsg.productID;
                        device = new BluetoothDeviceExt(bleDevice, vendorId, productId, addr_bytes, rssi, bleFlags);
                        resolveBluetoothDevice(device, addr_bytes);
                    }
                    else {
                        int vendorId = bleMsg.vendorID;
                        int productId = bleMsg.productID;
                        device = new BluetoothDeviceExt(bleDevice, vendorId, productId, null, rssi, bleFlags);
                    }
                }

                // Results arriving after Bluetooth has been switched off are discarded.
                if(!this.context.connectionBase.isBluetoothEnabled()) {
                    return;
                }

                String bleAddr = device.bleAddress;
                String edrAddr = device.edrAddress;
                // When the device's op type is 3, its BLE and EDR addresses must match; a mismatch
                // is logged with vid and pid in hex and not reported.
                if((device.currentOpType == 3) && !TextUtils.isEmpty(bleAddr) && (!bleAddr.equals(edrAddr))) {
                    Checks.log(5, "M8BluetoothDiscovery", "Dual mode device report wrong address. ble:" + bleAddr + ", edr:" + edrAddr + ", not report:" + bleDevName + " to app. vid:" + Integer.toHexString(device.vendorId) + ", pid:" + Integer.toHexString(device.productId));
                    return;
                }

                // A device that is moving from TWS master to slave is hidden until that finishes.
                if(bleMsg.twsMaster2Slave == 1) {
                    Checks.log(5, "M8BluetoothDiscovery", "tws master 2 slave connecting.not report : " + bleDevice.getName() + " to app");
                    return;
                }

                // A box status of 0 is first taken as closed.
                boolean isBoxClosed;
                if(bleMsg.twsBoxStatus == 0) {
                    isBoxClosed = true;
                }
                else {
                    isBoxClosed = false;
                }

                if(isBoxClosed) {
                    // For version 3 the state field overrides that: state 1 means out of the box,
                    // so only state values other than 1 keep the device hidden; for example status
                    // 0 with state 1 is still reported.
                    if(bleMsg.versionNum == 3) {
                        isBoxClosed = bleMsg.state == 1 ? true : false;
                        Checks.log(3, "M8BluetoothDiscovery", "is out of box: " + isBoxClosed);
                        isBoxClosed = !isBoxClosed;
                    }

                    if(isBoxClosed) {
                        Checks.log(5, "M8BluetoothDiscovery", "tws box closed. not report : " + bleDevice.getName() + " to app");
                        return;
                    }
                }

                // This check only logs vendor 1 with product 0 or 1 as not connectible; the device
                // is still reported below.
                if(bleMsg.versionNum == 3) {
                    CallbackHolder commConfig = this.commConfig;
                    int vendorId = bleMsg.vendorID;
                    int productId = bleMsg.productID;
                    commConfig.getClass();
                    String[] connectableUuids = HeadsetFeatures.featureCodesPrimary;
                    if(vendorId == 1 && ((productId == 0 || productId == 1))) {
                        Checks.log(3, "M8BluetoothDiscovery", "not connectible. device:" + bleDevName);
                    }
                }

                Checks.log(4, "M8BluetoothDiscovery", "onDiscovery: " + bleDevice.getName() + ":" + bleDevice.getAddress() + ":" + bleDevice.getType());
                // Count and colour are copied only after every filter has passed.
                device.count = bleMsg.count;
                device.colorType = bleMsg.color;
                int vendorId = bleMsg.vendorID;
                int productId = bleMsg.productID;
                // Paired means the paired flag is 1, except for the single vendor/product pair
                // 23117/59907, which is never treated as paired.
                boolean isPaired = bleMsg.pairedFlag == 1 && (vendorId != 23117 || productId != 59907) ? true : false;
                int version = bleMsg.versionNum;
                BluetoothConnectionManager connection = this.context.connectionBase;
                // Version 2 compares the advert's extra data with an address stored in shared
                // preferences under the BLE address; other versions compare against the phone
                // virtual address from the connection manager.
                if(version == 2) {
                    byte[] bindAddr = null;
                    String bleString = bleDevice.getAddress();
                    String virtualAddress = Checks.appContext.getSharedPreferences("AIVS_preference", 0).getString(bleString, null);
                    if(virtualAddress != null) {
                        Checks.log(4, "M8BluetoothConnectionManager", "Get Device bleAddress:" + bleString + " sVirtualAddress:" + virtualAddress);
                        if(!TextUtils.isEmpty(virtualAddress)) {
                            // Decodes two hex characters per byte, so "0A1B" gives {0x0A, 0x1B};
                            // an odd-length string drops its last character.
                            byte[] bytes = new byte[virtualAddress.length() / 2];
                            boolean parsed = true;
                            int index;
                            for(index = 0; index < bytes.length; ++index) {
                                int start = index * 2;
                                int end = start + 2;
                                // Always true because the array length is half the string length;
                                // a bad hex pair instead stops the loop and leaves bindAddr null.
                                if(end <= virtualAddress.length()) {
                                    String hexByte = virtualAddress.substring(start, end);
                                    try {
                                        bytes[index] = ((byte) Integer.valueOf(hexByte, 16).intValue());
                                    }
                                    catch(Exception ex) {
                                        ex.printStackTrace();
                                        Checks.logException("M8CHexConver", "hexStringToByteArray", ex);
                                        parsed = false;
                                        break;
                                    }
                                }
                            }

                            if(parsed) {
                                bindAddr = bytes;
                            }
                        }
                    }

                    byte[] netRawData = bleMsg.extraData;
                    // With no stored address, any paired advert counts as bound by another device.
                    if(bindAddr == null) {
                        if(isPaired) {
                            device.boundByOtherDevice = true;
                        }
                    }
                    else if((isPaired) && (netRawData != null) && (!Arrays.equals(netRawData, bindAddr))) {
                        Checks.log(4, "M8BluetoothDiscovery", "onDiscovery paired ble device : " + bleDevice.getName() + ", is bound by other devices");
                        device.boundByOtherDevice = true;
                    }
                }
                else {
                    byte[] selfAddr = connection.getPhoneVirtualAddress();
                    byte[] netRawData = bleMsg.phoneVirtualAddress;
                    // All three values must be present; a missing local or advertised address
                    // never marks the device as bound elsewhere.
                    if(isPaired && netRawData != null && selfAddr != null && !Arrays.equals(netRawData, selfAddr)) {
                        Checks.log(4, "M8BluetoothDiscovery", "onDiscovery paired ble device : " + bleDevice.getName() + ", is bound by other device");
                        device.boundByOtherDevice = true;
                    }
                }

                // The same attribute map object is shared by every device reported during this
                // scan.
                DeviceSnapshot config = this.config;
                if(config != null) {
                    HashMap addrPair = config.state.attributes;
                    if(device.failedState == null) {
                        device.failedState = new DeviceExtra();
                    }

                    device.failedState.attributes = addrPair;
                }

                // contains and the loop below both use BluetoothDeviceExt.equals, so the loop
                // finds the stored entry that matched.
                if(this.devices.contains(device)) {
                    if(!this.reportedDevices.contains(device)) {
                        this.reportedDevices.add(device);
                    }

                    Iterator iterator = this.devices.iterator();
                    BluetoothDeviceExt known = null;
                    while(iterator.hasNext()) {
                        BluetoothDeviceExt candidate = (BluetoothDeviceExt) iterator.next();
                        if(candidate.equals(device)) {
                            known = candidate;
                            break;
                        }
                    }

                    if(known != null) {
                        // Smooth the signal strength with a simple Kalman filter step
                        double lastDistance = known.distance;
                        // With distance -60 and scale 1.0 from a first sighting and a new RSSI of
                        // -70: distanceZ is 1.02, alpha is about 0.127, scale becomes about 0.890
                        // and distance about -61.27, so each new reading moves the estimate only
                        // slightly.
                        double distanceZ = known.scale + 0.02;
                        double alpha = distanceZ / (7.0 + distanceZ);
                        known.scale = (1.0 - alpha) * distanceZ;
                        known.distance = (rssi - lastDistance) * alpha + lastDistance;
                        // Plain integer average of the stored and new RSSI, so -60 and -70 give
                        // -65.
                        known.rssi = (known.rssi + rssi) / 2;
                        known.edrConnectedByOtherDevice = device.edrConnectedByOtherDevice;
                    }
                }
                else {
                    // A first sighting seeds the filter with the raw RSSI and a scale of 1.0.
                    device.distance = rssi;
                    device.scale = 1.0;
                    this.devices.add(device);
                    this.reportedDevices.add(device);
                }

                // The newly built device object is posted, not the stored entry, so the main
                // thread gets this result's flags and RSSI.
                Checks.mainHandler.post(new ConnectCallbackTask(0, device, connection));
                return;
            }
            catch(Exception ex) {
                StringBuilder builder = new StringBuilder();
                builder.append("parseBleScanMessage exception:");
                builder.append(ex.toString());
                message = builder.toString();
            }
        }
        else {
            message = "Scan Found device Null or Wrong Type";
        }

        Checks.logError("M8BluetoothDiscovery", message);
    }

    /**
     * Converts the six bytes to a MAC string and asks the connection manager for the matching
     * device; if none comes back, the fields set by the constructor stay as they were.
     */
    public final void resolveBluetoothDevice(BluetoothDeviceExt extBtDev, byte[] byteAddress) {
        String address = HexUtil.toMacString(byteAddress);
        BluetoothDevice btDevice = this.context.connectionBase.getRemoteDevice(address);
        if(btDevice != null) {
            extBtDev.edrDevice = btDevice;
            extBtDev.edrAddress = address;
        }
    }

    /**
     * Does nothing unless a BLE scan is marked active, so calling it twice is harmless.
     */
    public final void stopBleScan() {
        String message;
        int sdkInt;
        if(!this.scanning) {
            Checks.log(5, "M8BluetoothDiscovery", "stopBleScan: is NOT scanning now.");
            return;
        }

        Checks.log(5, "M8BluetoothDiscovery", "-stopBleScan- >>>>>> ");
        // Duration is taken from the monotonic elapsedRealtime clock, so wall-clock changes do not
        // affect it.
        if(this.session != null) {
            long elapsedRealtime = SystemClock.elapsedRealtime();
            LastScan session = this.session;
            session.durationMs = elapsedRealtime - session.timestampMs;
            // Removing index 0 first keeps the history at no more than five sessions, oldest
            // first.
            if(this.sessions.size() >= 5) {
                this.sessions.remove(0);
            }

            this.sessions.add(this.session);
        }

        // The flag is cleared before the platform call, so the scan counts as stopped even if the
        // call throws.
        this.scanning = false;
        sdkInt = Build.VERSION.SDK_INT;
        BluetoothEngineImpl context = this.context;
        // API 23 and above stop through BluetoothLeScanner with leScanCallback; older releases use
        // the adapter's legacy stopLeScan with the forwarder.
        if(sdkInt >= 23) {
            BluetoothLeScanner bleScanner = null;
            BluetoothAdapter adapter = context.connectionBase.adapter;
            if(adapter == null) {
                Checks.logError("M8BluetoothConnectionManager", "this device is not supported bluetooth.");
            }
            else {
                if(Build.VERSION.SDK_INT >= 23) {
                    bleScanner = adapter.getBluetoothLeScanner();
                }
            }

            if(bleScanner == null) {
                message = "-stopBleScan- cannot get BluetoothLeScanner";
                Checks.logError("M8BluetoothDiscovery", message);
            }
            else {
                try {
                    BleScanCallback leScanCallback = this.leScanCallback;
                    // stopScan needs a callback object; when none was stored, one is created and
                    // kept for later calls.
                    if(leScanCallback == null) {
                        if(sdkInt >= 23) {
                            leScanCallback = new BleScanCallback(1, this);
                            this.leScanCallback = leScanCallback;
                        }
                    }

                    bleScanner.stopScan(leScanCallback);
                }
                catch(Exception ex) {
                    StringBuilder builder = new StringBuilder();
                    builder.append("stopScan: ");
                    builder.append(((Object)ex));
                    message = builder.toString();
                    Checks.logError("M8BluetoothDiscovery", message);
                }
            }
        }
        else {
            try {
                BluetoothConnectionManager btConnMngr = context.connectionBase;
                ScanCallbackForwarder leCallback = this.legacyCallback;
                BluetoothAdapter adapter = btConnMngr.adapter;
                if(adapter == null) {
                    Checks.logError("M8BluetoothConnectionManager", "this device is not supported bluetooth.");
                }
                else {
                    adapter.stopLeScan(leCallback);
                }
            }
            catch(Exception ex) {
                StringBuilder builder = new StringBuilder();
                builder.append("stopScan: ");
                builder.append(((Object)ex));
                message = builder.toString();
                Checks.logError("M8BluetoothDiscovery", message);
            }
        }

        // Pending timeout runnables are removed even when the platform stop failed, so they cannot
        // fire after the scan has ended.
        Checks.mainHandler.removeCallbacks(this.stopScanTask);
        Checks.mainHandler.removeCallbacks(this.scanTimeoutTask);
        context.connectionBase.notifyEnabledChanged(true, false);
        // Cleared last so results still in flight before this point keep the snapshot attributes.
        this.config = null;
    }

    /**
     * Returns 0 when no discovery was tracked or cancelDiscovery succeeded, and 8194 when there is
     * no adapter or the cancel is refused.
     */
    public final int cancelClassicDiscovery() {
        if(!this.discovering) {
            return 0;
        }

        Checks.log(5, "M8BluetoothDiscovery", "-cancelDiscovery- >>>>>> ");
        // Flag and runnable are cleared before the adapter call, so a failed cancel still leaves
        // this object treating discovery as stopped.
        this.discovering = false;
        Checks.mainHandler.removeCallbacks(this.cancelTask);
        BluetoothAdapter adapter = this.context.connectionBase.adapter;
        if(adapter != null) {
            if(adapter.cancelDiscovery()) {
                return 0;
            }
        }
        else {
            Checks.logError("M8BluetoothConnectionManager", "this device is not supported bluetooth.");
        }

        return 8194;
    }

    /**
     * Stops this object's BLE scan and discovery, then also cancels any classic discovery the
     * adapter still reports, including one started by the system or another app.
     */
    public final void stopAllScans() {
        Checks.log(3, "M8BluetoothDiscovery", "-stopBleScan- >>>>>> stopScan");
        this.stopBleScan();
        this.cancelClassicDiscovery();
        BluetoothEngineImpl context = this.context;
        BluetoothAdapter adapter = context.connectionBase.adapter;
        if(adapter != null) {
            if(adapter.isDiscovering()) {
                BluetoothAdapter currentAdapter = context.connectionBase.adapter;
                if(currentAdapter != null) {
                    currentAdapter.cancelDiscovery();
                }
                else {
                    Checks.logError("M8BluetoothConnectionManager", "this device is not supported bluetooth.");
                }

                Checks.log(4, "M8BluetoothDiscovery", "==>Stop System or other app trigger device scan");
            }
        }
        else {
            Checks.logError("M8BluetoothConnectionManager", "this device is not supported bluetooth.");
        }
    }

    @Override
    public final void finalize() throws Throwable {
        super.finalize();
        // Unregisters the receiver once and nulls it so it is not unregistered twice.
        HeadsetEventReceiver receiver = this.receiver;
        if(receiver != null) {
            Checks.appContext.unregisterReceiver(receiver);
            this.receiver = null;
        }

        // Balances the addListener call made in the constructor.
        this.context.removeListener(this.eventListener);
    }
}
