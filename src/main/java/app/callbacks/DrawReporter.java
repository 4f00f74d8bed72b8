package app.callbacks;

import java.util.ArrayList;
import java.util.List;

/**
 * Reports an activity fully drawn once every reporter has finished: report runs the report when no
 * reporter is left and it was not made yet, then tells the listeners.
 */
public final class DrawReporter {
    public final Object lock = new Object();
    public final Runnable reportFullyDrawn;
    public final List<Runnable> listeners = new ArrayList<>();
    public int reporterCount;
    public boolean reportPosted;
    public boolean reportedFullyDrawn;

    public DrawReporter(Runnable reportFullyDrawn) {
        this.reportFullyDrawn = reportFullyDrawn;
    }

    public static void report(DrawReporter reporter) {
        synchronized (reporter.lock) {
            reporter.reportPosted = false;
            if (reporter.reporterCount == 0 && !reporter.reportedFullyDrawn) {
                reporter.reportFullyDrawn.run();
                reporter.reportedFullyDrawn = true;
                for (Runnable listener : reporter.listeners) {
                    listener.run();
                }
                reporter.listeners.clear();
            }
        }
    }
}
