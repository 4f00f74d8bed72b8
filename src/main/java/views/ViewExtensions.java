package views;

import android.view.View;
import android.view.ViewGroup;

/** Small view helpers: visibility and size. */
public final class ViewExtensions {
    private ViewExtensions() {
    }

    public static void gone(View view) {
        view.setVisibility(View.GONE);
    }

    public static void visible(View view) {
        view.setVisibility(View.VISIBLE);
    }

    /** VISIBLE when shown is true, else GONE. */
    public static void visibleIf(View view, boolean shown) {
        view.setVisibility(shown ? View.VISIBLE : View.GONE);
    }

    public static void show(View view) {
        visible(view);
    }

    public static void hide(View view) {
        gone(view);
    }

    public static void setVisible(View view, boolean shown) {
        visibleIf(view, shown);
    }

    /** Sets the layout size; the view must already have layout params. */
    public static void setSize(View view, int width, int height) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.width = width;
        params.height = height;
        view.setLayoutParams(params);
    }
}
