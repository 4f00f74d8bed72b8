package app.headset.ui;

/**
 * No-op Runnable posted at the start of {@code handlePickFree}.
 */
public final class NoOpTask implements Runnable {
    public NoOpTask() {}

    /**
     * Does nothing when run; posting it only queues an empty message.
     */
    @Override
    public void run() {}
}
