/*
 * Relays client requests to BluetoothHeadsetService. Most calls post a message to the service's
 * btHandler, with the device as the message object and any numbers in arg1 and arg2. handleCommand
 * dispatches on a command code: some codes read or write per-device strings in the DeviceIdCached
 * preferences, whose keys are a prefix plus the device address. Others query the service's in-ear
 * device sets or post a handler message, and any unmatched code is wrapped in a PendingCommand.
 * Every answer is a string, with "" meaning no answer or failure.
 */
package app.headset;

import android.bluetooth.BluetoothDevice;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.android.bluetooth.ble.app.headset.BluetoothHeadsetService;

import java.util.HashMap;

import app.bluetooth.widget.WidgetUpdater;
import headsetapi.CommandSenderBase;
import app.device.DeviceUtils;

public final class HeadsetBinder extends Binder implements CommandSenderBase {
    public final BluetoothHeadsetService service;

    public HeadsetBinder(BluetoothHeadsetService service) {
        this.service = service;
    }

    public final void recordConnect(BluetoothDevice bluetoothDevice) {
        StringBuilder sb = new StringBuilder("connect ");
        sb.append(bluetoothDevice);
        Log.d("M8BtHeadsetService", sb.toString());
        BluetoothHeadsetService service = this.service;
        // Nothing is counted or posted while the service has no device map.
        if (service.a2dpDevices != null) {
            BluetoothHeadsetService.startHandlerThread(service);
            HashMap a2dpDevices = service.a2dpDevices;
            // Connection count per device, 0 when the device has no entry yet
            Object count = a2dpDevices.get(bluetoothDevice);
            if (count == null && !a2dpDevices.containsKey(bluetoothDevice)) {
                count = 0;
            }
            // The first call for a device stores 1, the next 2, and so on; this method only ever
            // increases the count.
            a2dpDevices.put(bluetoothDevice, ((Integer) count).intValue() + 1);
            // Every device is counted, but only devices DeviceUtils accepts are posted to the
            // handler, and only when the handler exists.
            if (DeviceUtils.isSupportedDevice(bluetoothDevice) && service.btHandler != null) {
                service.btHandler.sendMessage(service.btHandler.obtainMessage(103, 65535, 65535, bluetoothDevice));
            }
        }
    }

    public final void sendAncLevel(BluetoothDevice bluetoothDevice, String str) {
        // Unlike handleCommand, no handler thread is started here; with no handler the call does
        // nothing.
        if (this.service.btHandler != null) {
            Message obtainMessage = this.service.btHandler.obtainMessage(111, 0, 0, bluetoothDevice);
            obtainMessage.what = 111;
            // The level travels in the message's data Bundle under ANC_LEVEL, while arg1 and arg2
            // stay 0.
            Bundle bundle = new Bundle();
            bundle.putString("ANC_LEVEL", str);
            obtainMessage.setData(bundle);
            this.service.btHandler.sendMessage(obtainMessage);
        }
    }

    public final void sendStateChange(int i, int i2, BluetoothDevice bluetoothDevice) {
        if (this.service.btHandler != null) {
            // Both ints pass unchanged as arg1 and arg2 of message 104, so the aliases below
            // behave exactly like this method.
            this.service.btHandler.sendMessage(this.service.btHandler.obtainMessage(104, i, i2, bluetoothDevice));
        }
    }

    /** Same as sendStateChange; the key-config screens call it under this name. */
    public final void sendKeyCommand(int i, int i2, BluetoothDevice bluetoothDevice) {
        sendStateChange(i, i2, bluetoothDevice);
    }

    /** Same as sendStateChange; the key-config task calls it under this name. */
    public final void sendValue(int i, int i2, BluetoothDevice bluetoothDevice) {
        sendStateChange(i, i2, bluetoothDevice);
    }

    /** Same as handleCommand; the key-config task calls it under this name. */
    public final String request(int i, BluetoothDevice bluetoothDevice, String str) {
        return handleCommand(i, bluetoothDevice, str);
    }

    public final void sendPowerState(int i, BluetoothDevice bluetoothDevice) {
        if (this.service.btHandler != null) {
            // The state goes in arg1; arg2 is always 0.
            this.service.btHandler.sendMessage(this.service.btHandler.obtainMessage(122, i, 0, bluetoothDevice));
        }
    }

    public final void sendDeviceRemoved(BluetoothDevice bluetoothDevice) {
        if (this.service.btHandler != null) {
            this.service.btHandler.sendMessage(this.service.btHandler.obtainMessage(124, 0, 0, bluetoothDevice));
        }
    }

    public final String handleCommand(int i, BluetoothDevice bluetoothDevice, String str) {
        String str2;
        // The handler thread is started before btHandler is checked. If btHandler is still null
        // afterwards, every code returns "" and nothing is stored or posted.
        BluetoothHeadsetService.startHandlerThread(this.service);
        if (this.service.btHandler == null) {
            Log.e("M8BtHeadsetService", "error to handle for null hander");
            return "";
        }
        // Mode 0 opens the preferences as private to the app. Codes 100/101, 105/106, 110 and
        // 116/117 use this file, with keys built from a prefix plus the device address.
        SharedPreferences sharedPreferences = BluetoothHeadsetService.instance.getSharedPreferences("DeviceIdCached", 0);
        // Code 120 answers "false" whatever str holds.
        if (i == 120) {
            TextUtils.isEmpty(str);
            return "false";
        } else if (i == 100) {
            if (sharedPreferences == null) {
                Log.e("M8BtHeadsetService", "Set device tag prefs failed");
                return "";
            }
            // Code 100 stores str under anti_lost plus the address, and code 101 reads it back,
            // giving "" when it was never set. Both need a non-null device for getAddress.
            SharedPreferences.Editor edit = sharedPreferences.edit();
            edit.putString("anti_lost" + bluetoothDevice.getAddress(), str);
            // apply updates the in-memory preferences at once and writes to disk later, so a
            // following read already sees the new value.
            edit.apply();
            return "";
        } else if (i == 101) {
            if (sharedPreferences == null) {
                Log.e("M8BtHeadsetService", "Set device tag prefs failed");
                return "";
            }
            return sharedPreferences.getString("anti_lost" + bluetoothDevice.getAddress(), "");
        } else if (i == 102) {
            // Code 102 answers "1", "2" or "3" from the first set, checked in this order, that
            // contains the device. A device listed in more than one set therefore gets the lowest
            // answer.
            if (this.service.bothInEarDevices != null && this.service.bothInEarDevices.size() != 0 && this.service.bothInEarDevices.contains(bluetoothDevice)) {
                return "1";
            }
            if (this.service.firstInEarDevices != null && this.service.firstInEarDevices.size() != 0 && this.service.firstInEarDevices.contains(bluetoothDevice)) {
                return "2";
            }
            if (this.service.secondInEarDevices != null && this.service.secondInEarDevices.size() != 0 && this.service.secondInEarDevices.contains(bluetoothDevice)) {
                return "3";
            }
            // When no set matches, each set's size and membership are logged and "0" is returned.
            StringBuilder sb = new StringBuilder("1 f7219w size = ");
            sb.append(this.service.bothInEarDevices.size());
            sb.append("; contains = ");
            sb.append(this.service.bothInEarDevices.contains(bluetoothDevice));
            Log.d("M8BtHeadsetService", sb.toString());
            StringBuilder sb2 = new StringBuilder("2 f7220x size = ");
            sb2.append(this.service.firstInEarDevices.size());
            sb2.append("; contains = ");
            sb2.append(this.service.firstInEarDevices.contains(bluetoothDevice));
            Log.d("M8BtHeadsetService", sb2.toString());
            StringBuilder sb3 = new StringBuilder("3 f7221y size = ");
            sb3.append(this.service.secondInEarDevices.size());
            sb3.append("; contains = ");
            sb3.append(this.service.secondInEarDevices.contains(bluetoothDevice));
            Log.d("M8BtHeadsetService", sb3.toString());
            return "0";
        } else if (i == 103) {
            if (TextUtils.isEmpty(str)) {
                return "";
            }
            // Code 103 needs exactly four comma-separated fields. "a,b,c" is rejected, and so is
            // "a,b,c,", because String.split drops trailing empty strings and leaves three parts.
            String[] split = str.split(",");
            if (split.length != 4) {
                return "";
            }
            if (!TextUtils.isEmpty(split[3])) {
                String str3 = split[3];
                // The token is saved before the message is posted, so the handler can already read
                // it when message 119 runs.
                SharedPreferences sharedPreferences2 = this.service.getSharedPreferences("DeviceIdCached", 0);
                if (sharedPreferences2 != null) {
                    SharedPreferences.Editor edit2 = sharedPreferences2.edit();
                    edit2.putString("TOKEN", str3);
                    edit2.apply();
                }
            }
            BluetoothHeadsetService bluetoothHeadsetService = this.service;
            bluetoothHeadsetService.btHandler.sendMessage(bluetoothHeadsetService.btHandler.obtainMessage(119, new OnlineVersionRequest(split[0], split[1], split[2], split[3], bluetoothDevice)));
            return "";
        } else {
            if (i == 104) {
                // Code 104 returns whatever region string the service reports.
                return this.service.getRegion();
            }
            if (i == 105) {
                if (sharedPreferences == null) {
                    Log.e("M8BtHeadsetService", "Set press key config failed");
                    return "";
                }
                // Codes 105 and 106 store and read str under pressKeyConfig plus the address, and
                // need a non-null device.
                SharedPreferences.Editor edit3 = sharedPreferences.edit();
                edit3.putString("pressKeyConfig" + bluetoothDevice.getAddress(), str);
                edit3.apply();
                return "";
            } else if (i == 106) {
                if (sharedPreferences == null) {
                    Log.e("M8BtHeadsetService", "Set press key config failed");
                    return "";
                }
                return sharedPreferences.getString("pressKeyConfig" + bluetoothDevice.getAddress(), "");
            } else if (i == 107) {
                BluetoothHeadsetService bluetoothHeadsetService2 = this.service;
                // Code 107 only posts message 120 with the device and answers at once with "".
                bluetoothHeadsetService2.btHandler.sendMessage(bluetoothHeadsetService2.btHandler.obtainMessage(120, bluetoothDevice));
                return "";
            } else if (i == 108) {
                BluetoothHeadsetService bluetoothHeadsetService3 = this.service;
                // str must parse as an int; a null or non-numeric str throws NumberFormatException
                // out of handleCommand. arg2 is always -1.
                bluetoothHeadsetService3.btHandler.sendMessage(bluetoothHeadsetService3.btHandler.obtainMessage(121, Integer.parseInt(str), -1, bluetoothDevice));
                return "";
            } else if (i == 109) {
                if (bluetoothDevice == null) {
                    return "";
                }
                // Code 109 returns the handler's cached info for the address; a null device gives
                // "".
                return this.service.btHandler.getDeviceCachedInfos(bluetoothDevice.getAddress());
            } else if (i == 110) {
                // Unlike the other preference reads, a null device here is caught: the exception
                // is logged and "" is returned.
                try {
                    if (sharedPreferences == null) {
                        Log.e("M8BtHeadsetService", "Get local versioncode failed");
                        return "";
                    }
                    return sharedPreferences.getString("version_code" + bluetoothDevice.getAddress(), "");
                } catch (Exception e) {
                    StringBuilder sb4 = new StringBuilder("Error: ");
                    sb4.append(e);
                    str2 = sb4.toString();
                    Log.d("M8BtHeadsetService", str2);
                    return "";
                }
            } else if (i == 111) {
                Log.e("M8BtHeadsetService", "showHeadsetDetailsNotification");
                if (bluetoothDevice != null) {
                    try {
                        BluetoothHeadsetService bluetoothHeadsetService4 = this.service;
                        int i2 = bluetoothHeadsetService4.leftEarBoxState;
                        // All three states at 0 is treated as missing data. No notification is
                        // shown, but the widget below still updates.
                        if (i2 == 0 && bluetoothHeadsetService4.rightEarBoxState == 0 && bluetoothHeadsetService4.caseBoxState == 0) {
                            Log.d("M8BtHeadsetService", "showHeadsetDetailsNotification: battery data wrong");
                        } else {
                            int[] iArr = new int[3];
                            iArr[0] = i2;
                            iArr[1] = bluetoothHeadsetService4.rightEarBoxState;
                            iArr[2] = bluetoothHeadsetService4.caseBoxState;
                            // Each state is masked with 127 to keep its low seven bits, so 228
                            // becomes 100. The unmasked values are passed as the second array.
                            HeadsetNotifications.showHeadsetNotification(BluetoothHeadsetService.instance, bluetoothDevice, new int[]{i2 & 127, iArr[1] & 127, iArr[2] & 127}, iArr);
                        }
                        WidgetUpdater.updateForDevice(BluetoothHeadsetService.instance, bluetoothDevice);
                        return "";
                    } catch (Exception e) {
                        StringBuilder sb5 = new StringBuilder("Error: ");
                        sb5.append(e);
                        str2 = sb5.toString();
                    }
                } else {
                    str2 = "showHeadsetDetailsNotification: device is null";
                }
                // Paths reaching here log either the caught error or the null-device message, then
                // return "".
                Log.d("M8BtHeadsetService", str2);
                return "";
            } else if (i == 112) {
                // Code 112 answers "0" for a null device, without asking the handler.
                return bluetoothDevice == null ? "0" : this.service.btHandler.getGyroEnable(bluetoothDevice.getAddress());
            } else {
                if (i == 113) {
                    if (bluetoothDevice == null) {
                        Log.e("M8BtHeadsetService", "SET_GYR_STAT device is null ");
                        return "";
                    }
                    // Only the exact string "1" enables; any other value, including null, sends
                    // false.
                    this.service.sendHeadTrackCommand(bluetoothDevice, str != null && str.equals("1"));
                    return "";
                } else if (i == 114) {
                    if (bluetoothDevice != null) {
                        StringBuilder sb6 = new StringBuilder("set Detail notification switch:");
                        sb6.append(str);
                        Log.d("M8BtHeadsetService", sb6.toString());
                        BluetoothHeadsetService bluetoothHeadsetService5 = this.service;
                        // Code 114 answers "" even when the device is null and nothing is done.
                        BluetoothHeadsetService.handleNotificationAction(bluetoothHeadsetService5, str, bluetoothDevice);
                    }
                    return "";
                } else if (i == 115) {
                    StringBuilder sb7 = new StringBuilder();
                    // Appending the boolean gives "true" or "false".
                    sb7.append(HeadsetNotifications.isEarbudsNotificationEnabled(BluetoothHeadsetService.instance));
                    return sb7.toString();
                } else if (i == 116) {
                    if (sharedPreferences == null) {
                        Log.e("M8BtHeadsetService", "Set silent upgrade config failed");
                    } else {
                        // Code 116 stores the config before posting message 131. When the
                        // preferences are missing, nothing is stored or posted.
                        SharedPreferences.Editor edit4 = sharedPreferences.edit();
                        edit4.putString("silentUpgradeConfig" + bluetoothDevice.getAddress(), str);
                        edit4.apply();
                        BluetoothHeadsetService bluetoothHeadsetService6 = this.service;
                        bluetoothHeadsetService6.btHandler.sendMessage(bluetoothHeadsetService6.btHandler.obtainMessage(131, bluetoothDevice));
                    }
                    return "";
                } else if (i == 117) {
                    if (sharedPreferences == null) {
                        Log.e("M8BtHeadsetService", "Get silent upgrade config failed");
                        return "";
                    }
                    // Code 117 reads back what code 116 stored, giving "" when it was never set.
                    return sharedPreferences.getString("silentUpgradeConfig" + bluetoothDevice.getAddress(), "");
                } else if (i == 121) {
                    StringBuilder sb8 = new StringBuilder("commandParaments: ");
                    sb8.append(str);
                    Log.d("M8BtHeadsetService", sb8.toString());
                    return "";
                } else if (i == 122) {
                    BluetoothHeadsetService bluetoothHeadsetService7 = this.service;
                    // Code 122 posts message 129 with the device and answers "" at once.
                    bluetoothHeadsetService7.btHandler.sendMessage(bluetoothHeadsetService7.btHandler.obtainMessage(129, bluetoothDevice));
                    return "";
                } else if (i == 123) {
                    // Code 123 always answers "2".
                    return "2";
                } else if (i == 132) {
                    Log.d("M8BtHeadsetService", "SET_MMA_COMMAND_STATE");
                    if (TextUtils.isEmpty(str)) {
                        return "";
                    }
                    // The pipe is escaped because split takes a regex. The input needs a device
                    // and exactly three non-empty parts, as in "F2|5|x".
                    String[] split2 = str.split("\\|");
                    if (bluetoothDevice == null || split2.length != 3 || TextUtils.isEmpty(split2[0]) || TextUtils.isEmpty(split2[1]) || TextUtils.isEmpty(split2[2])) {
                        return "";
                    }
                    StringBuilder sb9 = new StringBuilder("SET_MMA_COMMAND_STATE: 1:");
                    sb9.append(split2[0]);
                    sb9.append(";2: ");
                    sb9.append(split2[1]);
                    sb9.append(";3: ");
                    sb9.append(split2[2]);
                    Log.d("M8BtHeadsetService", sb9.toString());
                    // "F2|5|x" posts message 116 with PendingCommand(5, device, "x").
                    // "08|HOT_WORD|1" posts message 130 with arg1 1. Any other valid triple is
                    // accepted but does nothing. A non-numeric number part throws
                    // NumberFormatException.
                    if (split2[0].equals("F2")) {
                        int parseInt = Integer.parseInt(split2[1]);
                        BluetoothHeadsetService bluetoothHeadsetService8 = this.service;
                        bluetoothHeadsetService8.btHandler.sendMessage(bluetoothHeadsetService8.btHandler.obtainMessage(116, new PendingCommand(parseInt, bluetoothDevice, split2[2])));
                        return "";
                    } else if (split2[0].equals("08") && "HOT_WORD".equals(split2[1])) {
                        int parseInt2 = Integer.parseInt(split2[2]);
                        BluetoothHeadsetService bluetoothHeadsetService9 = this.service;
                        bluetoothHeadsetService9.btHandler.sendMessage(bluetoothHeadsetService9.btHandler.obtainMessage(130, parseInt2, 0, bluetoothDevice));
                        return "";
                    } else {
                        return "";
                    }
                } else {
                    BluetoothHeadsetService bluetoothHeadsetService10 = this.service;
                    // Any code not matched above, such as 118, 125 or 200, goes with the device
                    // and str to message 116. This is the same message and wrapper the F2 branch
                    // of code 132 uses.
                    bluetoothHeadsetService10.btHandler.sendMessage(bluetoothHeadsetService10.btHandler.obtainMessage(116, new PendingCommand(i, bluetoothDevice, str)));
                    return "";
                }
            }
        }
    }
}
