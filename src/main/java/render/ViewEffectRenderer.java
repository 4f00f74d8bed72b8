package render;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;

/**
 * Shrinks its target a little while the touch view is pressed and restores it on release. The
 * touch is not consumed, so clicks still reach the touch view.
 */
public final class ViewEffectRenderer {
    public static final float PRESSED_SCALE = 0.9f;
    public final View target;

    public ViewEffectRenderer(View target) {
        this.target = target;
    }

    @SuppressLint("ClickableViewAccessibility")
    public void into(View touchView) {
        touchView.setOnTouchListener((v, event) -> {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    target.animate().scaleX(PRESSED_SCALE).scaleY(PRESSED_SCALE).setDuration(100).start();
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    target.animate().scaleX(1f).scaleY(1f).setDuration(100).start();
                    break;
                default:
                    break;
            }
            return false;
        });
    }
}
