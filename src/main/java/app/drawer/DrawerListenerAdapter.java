/*
 * DrawerListener base with empty slide and state-change callbacks, leaving subclasses to implement
 * only the opened and closed ones.
 */
package app.drawer;

import android.view.View;

import androidx.drawerlayout.widget.DrawerLayout;

public abstract class DrawerListenerAdapter implements DrawerLayout.DrawerListener {
    public void onDrawerSlide(View drawerView, float f) {
    }

    public void onDrawerStateChanged(int newState) {
    }
}
