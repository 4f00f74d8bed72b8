/*
 * Reads bytes from a connected device's SPP input stream on a dedicated thread and passes each
 * chunk to the manager's onSppData, one call per successful read. The stream comes from the device
 * record that ConnectThread fills in before starting this thread.
 */
package app.ble.callback;


import common.Checks;
import bluetooth.BluetoothDeviceInfo;

// ========== PUBLIC API: ReceiveThread ==========
public final class ReceiveThread extends Thread {
   public final SppConnectionManager manager;

   public final BluetoothDeviceInfo connection;

   public ReceiveThread(SppConnectionManager manager, BluetoothDeviceInfo connection) {
      super("ReceiveSppDataThread-" + connection.getName());
      this.manager = manager;
      this.connection = connection;
   }

   /**
    * Ends only when read throws or the connection's inputStream field is set to null. Either way
    * it reports through manager.disconnectSppDevice and clears workerThread.
    */
   @Override
   public final void run() {
      Checks.log(3, "M8BluetoothSpp", "ReceiveSppDataThread-" + this.connection.getName() + " start.");
      byte[] buffer = new byte[4096];

      receiving: {
         try {
            while (true) {
               int read = this.connection.inputStream.read(buffer);
               if (read <= 0) {
                  // A read of zero or -1 does not end the loop; the thread sleeps 30 ms and reads
                  // again.
                  ReceiveThread.sleep(30L);
               } else {
                  // The buffer is reused by the next read, so each chunk gets its own array of
                  // exactly the bytes read, e.g. 37 bytes read gives a 37-byte array.
                  byte[] data = new byte[read];
                  System.arraycopy(buffer, 0, data, 0, read);
                  this.manager.onSppData(this.connection, data);
               }

               // Checked after each pass; a stream already null when read is called throws
               // instead, which also ends the loop.
               if (this.connection.inputStream == null) {
                  break receiving;
               }
            }
         } catch (Exception readError) {
            Checks.logWarn("M8BluetoothSpp", "-ReceiveSppDataThread- have an exception : " + readError.toString());
            readError.printStackTrace();
         }
      }

      this.manager.disconnectSppDevice(this.connection);
      this.connection.workerThread = null;
      Checks.log(3, "M8BluetoothSpp", "ReceiveSppDataThread exit");
   }
}
