package transform;

import android.graphics.Bitmap;

/** A change applied to a loaded image before it is shown. */
public interface Transform {
    Bitmap transform(Bitmap input);
}
