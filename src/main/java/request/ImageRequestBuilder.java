package request;

import android.content.Context;
import android.widget.ImageView;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.List;

import transform.Transform;

/**
 * Describes an image to load: its data (a Drawable, a drawable resource id, a file path or an
 * http(s) url), the ImageView it goes to and the transforms applied on the way.
 */
public final class ImageRequestBuilder {
    public final Context context;
    public Object data;
    public List<? extends Transform> transformations = Collections.emptyList();
    public WeakReference<ImageView> targetView;

    public ImageRequestBuilder(Context context) {
        this.context = context;
    }

    public void target(ImageView imageView) {
        this.targetView = new WeakReference<>(imageView);
    }

    /** The request as built so far; later changes to this builder do not reach it. */
    public ImageRequestBuilder build() {
        ImageRequestBuilder copy = new ImageRequestBuilder(context);
        copy.data = data;
        copy.transformations = transformations;
        copy.targetView = targetView;
        return copy;
    }
}
