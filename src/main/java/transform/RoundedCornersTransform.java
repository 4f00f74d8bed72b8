/*
 * Returns a new ARGB bitmap the size of the input, with the input drawn through a rounded
 * rectangle so the corners outside the arcs stay transparent.
 */
package transform;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

/** Rounds the image's corners with the given radius in pixels. */
public final class RoundedCornersTransform implements Transform {
    public final float radius;

    public RoundedCornersTransform(float radius) {
        this.radius = radius;
    }

    @Override
    public Bitmap transform(Bitmap input) {
        Bitmap output = Bitmap.createBitmap(input.getWidth(), input.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(input, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        // The rectangle spans the whole bitmap, so radius is measured in the input's pixels, and a
        // radius of 0 gives a plain copy with square corners.
        canvas.drawRoundRect(new RectF(0, 0, input.getWidth(), input.getHeight()), radius, radius, paint);
        return output;
    }
}
