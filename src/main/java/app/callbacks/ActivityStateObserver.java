/*
 * Reacts to a HostActivity's lifecycle in one of four ways chosen by stage. On stop it cancels
 * pending input events. On destroy it releases per-activity state. On its first event it sets up
 * the view model store. On create it connects the back dispatcher to the platform on newer
 * releases. Each branch reads and writes the host's fields directly, and the default branch casts
 * the event source to HostActivity, so the observer belongs on the host's own lifecycle.
 */
package app.callbacks;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.window.OnBackInvokedDispatcher;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.k0_2;

import app.common.Checks;

// Lifecycle observer whose reaction is chosen by stage.
public final class ActivityStateObserver implements LifecycleEventObserver {
    public final int stage;
    public final HostActivity host;

    public ActivityStateObserver(HostActivity host, int stage) {
        this.stage = stage;
        this.host = host;
    }

    @Override // androidx.lifecycle.LifecycleEventObserver
    public final void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
        int currentStage = this.stage;
        View view = null;
        HostActivity host = this.host;
        switch (currentStage) {
            case 0:
                if (event == Lifecycle.Event.ON_STOP) {
                    // peekDecorView returns null rather than creating a decor view, so an activity
                    // whose window was never set up skips the cancel.
                    Window window = host.getWindow();
                    if (window != null) {
                        view = window.peekDecorView();
                    }
                    if (view != null) {
                        view.cancelPendingInputEvents();
                        return;
                    }
                    return;
                }
                return;
            case 1:
                if (event == Lifecycle.Event.ON_DESTROY) {
                    host.contextAwareHelper.context = null;
                    // During a configuration change the store's a() is skipped, leaving the store
                    // available to the recreated activity through the non-configuration instance
                    // read below.
                    if (!host.isChangingConfigurations()) {
                        host.getViewModelStore().a();
                    }
                    ProfileManager profileManager = host.profileManager;
                    // Both the posted-runnable and draw-listener registrations of the profile
                    // manager are removed from the decor view, so neither fires after destroy.
                    Activity activity = profileManager.activity;
                    activity.getWindow().getDecorView().removeCallbacks(profileManager);
                    activity.getWindow().getDecorView().getViewTreeObserver().removeOnDrawListener(profileManager);
                    return;
                }
                return;
            case 2:
                // This runs for whatever event arrives first: a store kept across a configuration
                // change is reused, and only when there is none is a new k0_2 created.
                if (host.viewModelStore == null) {
                    CommandProcessor commandProcessor = (CommandProcessor) host.getLastNonConfigurationInstance();
                    if (commandProcessor != null) {
                        host.viewModelStore = commandProcessor.viewModelStore;
                    }
                    if (host.viewModelStore == null) {
                        host.viewModelStore = new k0_2();
                    }
                }
                host.lifecycleRegistry.c(this);
                return;
            default:
                if (event == Lifecycle.Event.ON_CREATE) {
                    int sdkInt = Build.VERSION.SDK_INT;
                    // OnBackInvokedDispatcher exists from API 33; on older releases the back
                    // dispatcher keeps no invoker.
                    if (sdkInt >= 33) {
                        BackPressDispatcher backDispatcher = host.backDispatcher;
                        OnBackInvokedDispatcher onBackInvokedDispatcher = BackInvokedHelper.getDispatcher((HostActivity) source);
                        backDispatcher.getClass();
                        Checks.checkNotNullParameter(onBackInvokedDispatcher, "invoker");
                        backDispatcher.invoker = onBackInvokedDispatcher;
                        // Callback registration follows hasEnabledCallbacks as it stands when the
                        // invoker is attached.
                        backDispatcher.updateBackInvokedCallback(backDispatcher.hasEnabledCallbacks);
                        return;
                    }
                    return;
                }
                return;
        }
    }
}
