package app.motion;

import android.view.View;

import app.base.TargetFactory;

/**
 * Animation target for a view; factory builds one for a View.
 */
public final class ViewMotionTarget extends MotionTarget {
    public static final TargetFactory factory = target -> new ViewMotionTarget((View) target);

    public final View view;

    public ViewMotionTarget(View view) {
        this.view = view;
    }

    @Override
    public Object getTargetObject() {
        return this.view;
    }
}
