package app.drawer;

import android.view.View;

/**
 * Empty defaults, so subclasses override only the callbacks they need.
 */
public abstract class DrawerListenerAdapter implements DrawerCallback {
    public void onDrawerSlide(View drawerView, float f) {
    }

    public void onDrawerStateChanged(int newState) {
    }
}
