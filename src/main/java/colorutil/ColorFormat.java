package colorutil;

import java.util.Locale;

/**
 * Text form of colours shown next to the colour pickers.
 */
public final class ColorFormat {

    private ColorFormat() {
    }

    /** The colour as #AARRGGBB, for example -1 gives "#FFFFFFFF". */
    public static String toHex(int color) {
        return String.format(Locale.ROOT, "#%08X", color);
    }
}
