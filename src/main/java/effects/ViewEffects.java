package effects;

import android.view.View;

import render.ViewEffectRenderer;

/** Builds a press effect for a view: {@code ViewEffects.of(target).create().into(touchView)}. */
public final class ViewEffects {
    public final View target;

    private ViewEffects(View target) {
        this.target = target;
    }

    public static ViewEffects of(View target) {
        return new ViewEffects(target);
    }

    public Object create() {
        return new ViewEffectRenderer(target);
    }
}
