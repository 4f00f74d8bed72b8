/*
 * Produces a square ARGB bitmap whose side is the input's shorter side, with the input's centred
 * circle drawn anti-aliased and transparent outside it.
 */
package transform;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;

/** Crops the image to the largest centred circle. */
public final class CircleCropTransform implements Transform {
    @Override
    public Bitmap transform(Bitmap input) {
        int size = Math.min(input.getWidth(), input.getHeight());
        Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        BitmapShader shader = new BitmapShader(input, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        android.graphics.Matrix matrix = new android.graphics.Matrix();
        // The shift puts the input's centre on the output's centre. For example, a 300x200 input
        // gives size 200 and a translate of (-50, 0), so source columns 50 to 250 show.
        matrix.setTranslate(-(input.getWidth() - size) / 2f, -(input.getHeight() - size) / 2f);
        shader.setLocalMatrix(matrix);
        paint.setShader(shader);
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
        return output;
    }
}
