/*
 * Tracks one activity instance through the framework callbacks. onActivityStarted and
 * onActivityDestroyed only set flags for that instance, and onActivityPaused, called for any
 * activity, decides whether to queue the stop. The queued stop goes through RecreateReflection's
 * handler and hidden members.
 */
package compat;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

/**
 * Watches an activity that is being recreated. When the old instance is destroyed without having
 * been started again, the pause of the new instance queues the old instance's onStop at the front
 * of the main queue, so it runs before the new instance starts.
 */
public final class LifecycleCallbacks implements Application.ActivityLifecycleCallbacks {
    /** Token of the activity being recreated, set through the main handler. */
    public Object currentlyRecreatingToken;
    public Activity activity;
    /**
     * Kept apart from the activity because that reference is cleared on destroy, and queueOnStop
     * still needs the hash to recognise the paused instance.
     */
    public final int recreatingHashCode;
    public boolean started;
    public boolean destroyed;
    /**
     * Once set, later pauses post nothing more.
     */
    public boolean stopQueued;

    public LifecycleCallbacks(Activity aboutToRecreate) {
        this.activity = aboutToRecreate;
        this.recreatingHashCode = aboutToRecreate.hashCode();
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        if (this.activity == activity) {
            this.started = true;
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
        // Example: the old instance was destroyed (destroyed true) and never started again
        // (started false), with nothing queued yet, so this pause tries queueOnStop. Only a true
        // result marks the work done, so a failed attempt is tried again on the next pause.
        if (this.destroyed && !this.stopQueued && !this.started
                && queueOnStop(this.currentlyRecreatingToken, this.recreatingHashCode, activity)) {
            this.stopQueued = true;
            this.currentlyRecreatingToken = null;
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        if (this.activity == activity) {
            this.activity = null;
            this.destroyed = true;
        }
    }

    private static boolean queueOnStop(Object recreatingToken, int recreatingHashCode, Activity activity) {
        try {
            final Object token = RecreateReflection.tokenField.get(activity);
            // The paused activity's token and its hash must both match the recorded ones;
            // otherwise nothing is posted.
            if (token != recreatingToken || activity.hashCode() != recreatingHashCode) {
                return false;
            }
            final Object activityThread = RecreateReflection.activityField.get(activity);
            // Posting at the front runs the stop before messages already waiting on the main
            // queue. The three-argument performStopActivity is used when found, else the
            // two-argument one.
            RecreateReflection.handler.postAtFrontOfQueue(() -> {
                try {
                    if (RecreateReflection.pendingField != null) {
                        RecreateReflection.pendingField.invoke(activityThread, token, false, "AppCompat recreation");
                    } else {
                        RecreateReflection.stateField.invoke(activityThread, token, false);
                    }
                } catch (RuntimeException e) {
                    // Only a plain RuntimeException whose message starts with "Unable to stop" is
                    // rethrown on the main thread. Other runtime exceptions end here without a
                    // log, and the remaining throwables, such as reflection failures, are logged.
                    if (e.getClass() == RuntimeException.class && e.getMessage() != null
                            && e.getMessage().startsWith("Unable to stop")) {
                        throw e;
                    }
                } catch (Throwable t) {
                    Log.e("ActivityRecreator", "Exception while invoking performStopActivity", t);
                }
            });
            return true;
        } catch (Throwable t) {
            // Failures reading the fields are logged and reported as false, which leaves the
            // caller's flags unchanged.
            Log.e("ActivityRecreator", "Exception while fetching field values", t);
            return false;
        }
    }
}
