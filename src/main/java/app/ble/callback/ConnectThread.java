/*
 * Opens an RFCOMM connection to a classic Bluetooth device on its own thread and, on success,
 * hands the socket and streams to the device record and starts a ReceiveThread for it. run tries
 * the saved SPP UUID, then another UUID from AppUtils, then another again, each time insecure
 * before secure. Each connectSocket call also tries a channel-1 socket if the UUID socket fails.
 * Construction already marks the device as connecting in the manager, and run clears
 * manager.connectingDevice and manager.connectThread on both outcomes.
 */
package app.ble.callback;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;


import common.Checks;
import app.util2.AppUtils;
import bluetooth.BluetoothDeviceInfo;

// ========== PUBLIC API: ConnectThread ==========
public final class ConnectThread extends Thread {
   public final SppConnectionManager manager;
   public final BluetoothDeviceInfo connection;
   /**
    * Rebuilt by every connectSocket call; copied to the device record only after run sees a zero
    * status.
    */
   public BluetoothSocket socket;
   public InputStream inputStream = null;
   public OutputStream outputStream = null;

   public ConnectThread(SppConnectionManager manager, BluetoothDeviceInfo connection) {
      super("ConnectionThread-" + connection.getName());
      this.socket = null;
      this.manager = manager;
      this.connection = connection;
      // Set here rather than in run, so the manager sees the device as connecting from
      // construction, before start is called.
      manager.connectingDevice = connection;
      connection.setSppStatus(1);
   }

   /**
    * Returns 0 when either the UUID socket or the channel-1 fallback connects, and 5 when both
    * fail, after logging both exceptions and closing the last socket.
    */
   public final int connectSocket(UUID uuid, boolean secure) {
      BluetoothDeviceInfo connectionInfo = this.connection;

      try {
         // Drops a socket left by a previous attempt so each try starts from a new socket.
         this.closeSocket();
         BluetoothDevice edrDevice = connectionInfo.deviceInfo.edrDevice;
         Checks.log(3, "M8BluetoothSpp", "===>createRfcommSocket uuid:" + uuid);
         if (secure) {
            this.socket = edrDevice.createRfcommSocketToServiceRecord(uuid);
         } else {
            this.socket = edrDevice.createInsecureRfcommSocketToServiceRecord(uuid);
         }

         // connect blocks until the link is up or fails; any exception here, including one from
         // socket creation, moves on to the fallback.
         this.socket.connect();
         this.inputStream = this.socket.getInputStream();
         this.outputStream = this.socket.getOutputStream();
         return 0;
      } catch (Exception connectError) {
         connectError.printStackTrace();
         Checks.logError("M8BluetoothSpp", "spp connect occurred exception: " + connectError.getMessage(), connectError);

         try {
            this.closeSocket();
            BluetoothDevice edrDevice = connectionInfo.deviceInfo.edrDevice;
            // Fall back to the hidden createRfcommSocket(int) on channel 1
            this.socket = (BluetoothSocket) edrDevice.getClass().getMethod("createRfcommSocket", Integer.TYPE).invoke(edrDevice, 1);
            this.socket.connect();
            this.inputStream = this.socket.getInputStream();
            this.outputStream = this.socket.getOutputStream();
            return 0;
         } catch (Exception fallbackError) {
            fallbackError.printStackTrace();
            Checks.logError("M8BluetoothSpp", "spp fallback connect occurred exception: " + fallbackError.getMessage(), fallbackError);
         }

         // Only the fallback socket can be left here, because closeSocket already nulled the first
         // one before the reflection call replaced it.
         try {
            if (this.socket != null) {
               this.socket.close();
            }
         } catch (Exception closeError) {
            Checks.logWarn("M8BluetoothSpp", "spp connect close exception : " + closeError.getMessage());
         }

         return 5;
      }
   }

   public final void closeSocket() {
      if (this.socket != null) {
         try {
            this.socket.close();
         } catch (Exception resetError) {
            Checks.logError("M8BluetoothSpp", "Socket reset failed: " + resetError.getMessage(), resetError);
         }

         this.socket = null;
      }
   }

   @Override
   public final synchronized void run() {
      Checks.log(3, "M8BluetoothSpp", "spp connect start. mDevice : " + this.connection);
      if (this.connection != null) {
         try {
            // Short pause before the first attempt; an interrupt is ignored and the attempt goes
            // ahead.
            Thread.sleep(500L);
         } catch (Exception ignored) {
         }

         UUID uuid = AppUtils.getSppUuid();
         Checks.log(3, "M8BluetoothSpp", "using " + uuid + " UUID to connect to device");
         // Worst case: UUID A insecure, A secure, the other UUID B insecure, B secure, then the
         // UUID returned for B insecure and secure, six connectSocket calls and up to twelve
         // sockets.
         int status = this.connectSocket(uuid, false);
         if (status != 0) {
            status = this.connectSocket(uuid, true);
         }

         if (status != 0) {
            Checks.log(3, "M8BluetoothSpp", "spp retry1 connect.");
            // Retry with the alternative SPP UUID
            uuid = AppUtils.getOtherSppUuid(uuid);

            try {
               Thread.sleep(200L);
            } catch (Exception ignored) {
            }

            status = this.connectSocket(uuid, false);
            if (status != 0) {
               status = this.connectSocket(uuid, true);
            }
         } else {
            // A UUID is saved only right after it connected. A success in the first round reaches
            // both save branches with the same UUID; a success in the second round saves B; a
            // success with retryUuid is not saved.
            AppUtils.saveSppUuid(uuid);
         }

         if (status != 0) {
            Checks.log(5, "M8BluetoothSpp", "spp retry2 connect.");
            UUID retryUuid = AppUtils.getOtherSppUuid(uuid);

            try {
               Thread.sleep(200L);
            } catch (Exception ignored) {
            }

            status = this.connectSocket(retryUuid, false);
            if (status != 0) {
               status = this.connectSocket(retryUuid, true);
            }
         } else {
            AppUtils.saveSppUuid(uuid);
         }

         // authCmd records whether any of the attempts connected.
         this.connection.authCmd = status == 0;
         if (status != 0) {
            Checks.logWarn("M8BluetoothSpp", "spp connect failed.");
            // Failure code 523 is stored on the device before the manager's disconnect runs, and
            // the manager's references to this attempt are cleared afterwards.
            this.connection.setFailedReason(523);
            this.manager.disconnectSppDevice(this.connection);
            this.manager.connectingDevice = null;
            this.manager.connectThread = null;
            return;
         }

         this.manager.connectingDevice = null;
         this.manager.connectThread = null;
         Checks.log(4, "M8BluetoothSpp", "spp connect ok.");
         BluetoothDeviceInfo connected = this.connection;
         // Only now does the device record receive the socket and streams, so a failed attempt
         // leaves the record's previous values in place.
         connected.socket = this.socket;
         connected.inputStream = this.inputStream;
         connected.outputStream = this.outputStream;
         this.manager.engine.connectionBase.notifyDeviceUpdate(connected.deviceInfo, 2);
         // Start the receiving thread once per connection
         if (connected.workerThread == null) {
            connected.workerThread = new ReceiveThread(this.manager, connected);
            connected.workerThread.start();
         }
      }

      Checks.log(3, "M8BluetoothSpp", "ConnectionThread exit");
   }

}
