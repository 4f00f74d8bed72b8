/*
 * Paint used to set a PorterDuff transfer mode. The mode constructor also turns on anti-aliasing.
 * Text locale changes are ignored. Alpha is clamped to 0..255 before it is applied.
 */
package graphics;

import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Build;
import android.os.LocaleList;

/**
 * 该类是为了设置PorterDuffXfermode而设计的
 */
public final class AlphaXfermodePaint extends Paint {

    public AlphaXfermodePaint(PorterDuff.Mode mode) {
        super(ANTI_ALIAS_FLAG);
        setXfermode(new PorterDuffXfermode(mode));
    }

    //忽略文本区域设置
    @Override
    public void setTextLocales(LocaleList locales) {
    }

    //透明度限制在 0..255, API 30 以下通过颜色的高位设置
    @Override
    public void setAlpha(int a) {
        if (Build.VERSION.SDK_INT < 30) {
            // The clamped alpha replaces the colour's top byte and keeps the low 24 RGB bits. For
            // example, a=300 on 0x80FF0000 gives 0xFFFF0000.
            setColor(Math.max(0, Math.min(255, a)) << 24 | (getColor() & 0xffffff));
            return;
        }
        super.setAlpha(Math.max(0, Math.min(255, a)));
    }

    /**
     * Neither this constructor nor the flags one sets a transfer mode.
     */
    public AlphaXfermodePaint() {
    }

    public AlphaXfermodePaint(int flags) {
        super(flags);
    }
}
