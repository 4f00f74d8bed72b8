/*
 * Background thread that repeatedly sleeps for intervalMs and then calls onTimer on a target
 * chosen by mode. In mode 0 the target is the CommandThread held as an MmaManager's helper; in
 * mode 1 it is a ConnectionCallback's mmaCallback. Each constructor fixes the mode. start sets
 * running before the thread begins. Clearing running ends the loop only after the current sleep
 * and one more tick.
 */
package app.dispatch3;

import common.Checks;
import mma.MmaCallback;
import app.headset.mma.MmaManager;
import app.util.ConnectionCallback;

public final class TimerThread extends Thread {
    public volatile boolean running;
    public final Object target;
    public final long intervalMs;
    // 0: data timer on an MmaManager, 1: MMA timer on a ConnectionCallback
    public final int mode;

    public TimerThread(ConnectionCallback callback, long intervalMs) {
        super("NewTimerThread");
        this.mode = 1;
        this.target = callback;
        this.intervalMs = intervalMs;
    }

    /**
     * running must be true before super.start(), or run could read false and exit at once.
     */
    private synchronized void startDataTimer() {
        this.running = true;
        super.start();
        Checks.log(3, "M8DataHandler", "TimerThread is start....name : " + this.getName());
    }

    private synchronized void startMmaTimer() {
        this.running = true;
        super.start();
        Checks.log(3, "M8MMADataHandler", "NewTimerThread is start....name : " + this.getName());
    }

    @Override
    public final void run() {
        int mode = this.mode;
        Object target = this.target;
        switch (mode) {
            case 0:
                while (this.running) {
                    try {
                        Thread.sleep(this.intervalMs);
                    } catch (InterruptedException ex) {
                        ex.printStackTrace();
                    }
                    // helper is read on every tick, so a helper set or replaced after start is
                    // picked up; a null helper just skips that tick.
                    CommandThread commandThread = (CommandThread) ((MmaManager) target).helper;
                    if (commandThread != null) {
                        commandThread.onTimer();
                    }
                }
                Checks.log(3, "M8DataHandler", "TimerThread is end....name : " + this.getName());
                break;
            default:
                while (this.running) {
                    try {
                        Thread.sleep(this.intervalMs);
                    } catch (InterruptedException ex) {
                        ex.printStackTrace();
                    }
                    MmaCallback mmaCallback = (MmaCallback) ((ConnectionCallback) target).mmaCallback;
                    if (mmaCallback != null) {
                        mmaCallback.onTimer();
                    }
                }
                Checks.log(3, "M8MMADataHandler", "NewTimerThread is end....name : " + this.getName());
                break;
        }
    }

    @Override
    public final synchronized void start() {
        switch (this.mode) {
            case 0:
                this.startDataTimer();
                break;
            default:
                this.startMmaTimer();
        }
    }

    public TimerThread(MmaManager mmaManager, long intervalMs) {
        super("TimerThread");
        mode = 0;
        target = mmaManager;
        this.intervalMs = intervalMs;
    }
}
