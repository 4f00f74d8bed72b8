/*
 * enqueue hands each request to a pool of worker threads, where decode picks a source by the type
 * of request.data. Each transform in request.transformations is then applied in order to the
 * previous result. The finished bitmap is posted to the main thread, and targetView is read only
 * there, just before the bitmap is set.
 */
package imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import request.ImageRequestBuilder;
import transform.Transform;

/**
 * Loads images off the main thread, applies the request's transforms and sets the result on the
 * target view. A request whose view is gone is dropped; a failed load leaves the view unchanged.
 */
public final class ImageLoaderClient {
    public final Context context;
    /**
     * At most two loads run at once; further requests wait in the pool's queue.
     */
    private final ExecutorService executor = Executors.newFixedThreadPool(2);
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public ImageLoaderClient(Context context) {
        this.context = context;
    }

    public void enqueue(ImageRequestBuilder request) {
        executor.execute(() -> {
            Bitmap bitmap;
            try {
                bitmap = decode(request);
                if (bitmap != null) {
                    for (Transform transform : request.transformations) {
                        bitmap = transform.transform(bitmap);
                    }
                }
            } catch (Exception e) {
                Log.w("M8ImageLoader", "load failed for " + request.data + ": " + e);
                return;
            }
            // A source that decodes to nothing also ends the request without touching the view.
            if (bitmap == null) {
                return;
            }
            // An effectively final copy is needed for capture in the posted lambda.
            Bitmap result = bitmap;
            mainHandler.post(() -> {
                // A request with no target, or whose target has been cleared, is dropped here.
                ImageView view = request.targetView == null ? null : request.targetView.get();
                if (view != null) {
                    view.setImageBitmap(result);
                }
            });
        });
    }

    /** Same as enqueue. */
    public void load(ImageRequestBuilder request) {
        enqueue(request);
    }

    private Bitmap decode(ImageRequestBuilder request) throws Exception {
        Object data = request.data;
        // An Integer is a drawable resource id and a Drawable is drawn directly. A String is an
        // http or https URL, or else a file path. Any other type yields null.
        if (data instanceof Integer) {
            return toBitmap(ContextCompat.getDrawable(context, (Integer) data));
        }
        if (data instanceof Drawable) {
            return toBitmap((Drawable) data);
        }
        if (data instanceof String) {
            String path = (String) data;
            if (path.isEmpty()) {
                return null;
            }
            if (path.startsWith("http://") || path.startsWith("https://")) {
                HttpURLConnection connection = (HttpURLConnection) new URL(path).openConnection();
                try (InputStream in = connection.getInputStream()) {
                    return BitmapFactory.decodeStream(in);
                } finally {
                    connection.disconnect();
                }
            }
            return BitmapFactory.decodeFile(path);
        }
        return null;
    }

    private static Bitmap toBitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // A drawable with no intrinsic size reports -1, which becomes 1; a colour drawable, for
        // example, is rendered as a 1×1 bitmap.
        int width = Math.max(1, drawable.getIntrinsicWidth());
        int height = Math.max(1, drawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Drawing a mutated copy made from the constant state keeps setBounds from changing the
        // bounds of the caller's drawable.
        Drawable copy = drawable.getConstantState() != null ? drawable.getConstantState().newDrawable().mutate() : drawable;
        copy.setBounds(0, 0, width, height);
        copy.draw(canvas);
        return bitmap;
    }
}
