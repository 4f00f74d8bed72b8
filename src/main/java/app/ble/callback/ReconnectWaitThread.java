/*
 * Blocks on the manager's lock until hasActiveConnection turns false, then, if the manager's
 * timeout task is still pending, cancels it and sends the stored command with its timeout and
 * callback. It then clears the manager's waitThread and connectedDevice, which lets the next
 * startReconnect run.
 */
package app.ble.callback;

import protocol.CommandBase;
import callback.CommandCallback;
import common.Checks;

// ========== PUBLIC API: ReconnectWaitThread ==========
public final class ReconnectWaitThread extends Thread {
   /**
    * Set before each wait so notifyWaiter calls notify only once this thread has entered the wait
    * loop; it is reset only on interrupt.
    */
   public boolean waiting = false;
   public final CommandBase command;
   public final OtaReconnectManager manager;
   public final CommandCallback callback;

   public final int timeout;

   public ReconnectWaitThread(OtaReconnectManager manager, CommandBase command, int timeout, CommandCallback callback) {
      super("WaitDeviceReConnect");
      this.manager = manager;
      this.command = command;
      this.timeout = timeout;
      this.callback = callback;
   }

   public final void notifyWaiter() {
      synchronized(manager.lock) {
         // Holding the lock here and around the loop check keeps a notify from slipping in between
         // the check and the wait.
         if (waiting) {
            Object lockObject = manager.lock;
            lockObject.notify();
         }

      }
   }

   @Override
   public final void run() {
      Checks.log(4, "M8OtaReConnectManager", "WaitDeviceReConnect start");
      synchronized(manager.lock) {

         while (manager.hasActiveConnection()) {
            try {
               waiting = true;
               Object lockObject = manager.lock;
               lockObject.wait();
            } catch (InterruptedException interrupted) {
               interrupted.printStackTrace();
               Checks.logError("M8OtaReConnectManager", "object wait ", interrupted);
               waiting = false;
            }
         }

      }

      Checks.log(4, "M8OtaReConnectManager", "wait over.... mOTAReConnectTimeout : " + manager.timeoutTask);
      // A null task means the timeout already ran or onUpdateFailed cancelled it, so no command is
      // sent.
      Runnable timeoutTask = manager.timeoutTask;
      if (timeoutTask != null) {
         Checks.mainHandler.removeCallbacks(timeoutTask);
         manager.timeoutTask = null;
         manager.connectionManager.rcspCmdHandler.sendCmdAsync(manager.connectedDevice, command, timeout, callback);
      }

      manager.waitThread = null;
      manager.connectedDevice = null;
      Checks.log(4, "M8OtaReConnectManager", "WaitDeviceReConnect end");
   }
}
