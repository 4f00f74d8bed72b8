/*
 * One-shot pre-draw hook: viewRef must be set before registering; the first pre-draw with the view
 * still alive runs action and unregisters, action is always cleared so it runs at most once, and
 * returning true lets drawing continue.
 */
package app.anim;

import android.view.View;
import android.view.ViewTreeObserver;

import java.lang.ref.WeakReference;

public final class PreDrawListener implements ViewTreeObserver.OnPreDrawListener {

    public Runnable action;

    public WeakReference viewRef;

    @Override
    public final boolean onPreDraw() {
        View view = (View) this.viewRef.get();
        if (view != null) {
            Runnable runnable = this.action;
            if (runnable != null) {
                runnable.run();
            }
            view.getViewTreeObserver().removeOnPreDrawListener(this);
        }
        this.action = null;
        return true;
    }
}
