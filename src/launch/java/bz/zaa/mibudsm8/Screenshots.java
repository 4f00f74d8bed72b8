/*
 * Renders one activity screen to a file in a single static call: the activity's window is drawn
 * first, then each dialog Robolectric recorded as shown and still showing, layered in that order
 * onto one ARGB canvas, and the bitmap is encoded as PNG. The decor view is laid out here only
 * when it has no size yet.
 */
package bz.zaa.mibudsm8;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import org.robolectric.shadows.ShadowDialog;

/**
 * Draws an activity's decor view into a Bitmap, with any dialog it shows drawn centred over a dimmed
 * screen, and writes it as PNG (needs @GraphicsMode(NATIVE)).
 */
public final class Screenshots {
    private Screenshots() {}

    public static File write(Activity activity, File out) throws IOException {
        View root = activity.getWindow().getDecorView();
        // A zero width or height means the view tree has not been through layout, so drawing it
        // would give an empty bitmap.
        int w = root.getWidth(), h = root.getHeight();
        if (w == 0 || h == 0) {   // not laid out yet: lay out at the display size
            android.util.DisplayMetrics dm = activity.getResources().getDisplayMetrics();
            w = dm.widthPixels; h = dm.heightPixels;
            // EXACTLY specs make the decor view fill the display; at w411dp xhdpi that is 822
            // pixels wide.
            root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                         View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, w, h);
        }
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (!dialog.isShowing()) continue;
            View panel = dialog.getWindow().getDecorView();
            // AT_MOST caps each dialog at 90% of the screen; for w = 822 the limit is 822 * 9 / 10
            // = 739 pixels, with the fraction dropped by integer division.
            panel.measure(View.MeasureSpec.makeMeasureSpec(w * 9 / 10, View.MeasureSpec.AT_MOST),
                          View.MeasureSpec.makeMeasureSpec(h * 9 / 10, View.MeasureSpec.AT_MOST));
            panel.layout(0, 0, panel.getMeasuredWidth(), panel.getMeasuredHeight());
            // The dim covers everything drawn so far, so with two dialogs the first one is dimmed
            // again beneath the second.
            canvas.drawColor(Color.argb(0x99, 0, 0, 0));
            canvas.save();
            // Centres the panel; a 600-pixel-wide panel on an 822-pixel screen is shifted right by
            // 111 pixels.
            canvas.translate((w - panel.getMeasuredWidth()) / 2f, (h - panel.getMeasuredHeight()) / 2f);
            panel.draw(canvas);
            canvas.restore();
        }
        // The absolute file is used so that a relative path such as target/launch.png still has a
        // parent directory to create.
        out.getAbsoluteFile().getParentFile().mkdirs();
        try (FileOutputStream fos = new FileOutputStream(out)) {
            if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos)) throw new IOException("PNG encode failed");
        }
        return out;
    }
}
