/*
 * encode first replaces masked arguments with their defaults, then walks input from pos to limit
 * by code point. It copies each code point as it is or writes the percent-escape of every byte
 * that code point takes in charset.
 */
package http;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * Percent-encoding of form fields (application/x-www-form-urlencoded). The arguments follow the
 * usual canonicalize form; bits of mask mark arguments to take at their defaults: 1 pos (0),
 * 2 limit (input length), 4 encodeSet (""), 8 alreadyEncoded, 16 strict, 32 plusIsSpace and
 * 64 unicodeAllowed (false), 128 charset (UTF-8).
 */
public final class FormEncoder {
    private static final char[] HEX = "0123456789ABCDEF".toCharArray();

    private FormEncoder() {
    }

    public static String encode(String input, int pos, int limit, String encodeSet, boolean alreadyEncoded, boolean strict,
            boolean plusIsSpace, boolean unicodeAllowed, Charset charset, int mask) {
        if ((mask & 1) != 0) {
            pos = 0;
        }
        if ((mask & 2) != 0) {
            limit = input.length();
        }
        if ((mask & 4) != 0) {
            encodeSet = "";
        }
        if ((mask & 8) != 0) {
            alreadyEncoded = false;
        }
        if ((mask & 16) != 0) {
            strict = false;
        }
        if ((mask & 32) != 0) {
            plusIsSpace = false;
        }
        if ((mask & 64) != 0) {
            unicodeAllowed = false;
        }
        // A null charset also falls back to UTF-8, even when bit 128 is clear.
        if ((mask & 128) != 0 || charset == null) {
            charset = StandardCharsets.UTF_8;
        }
        StringBuilder out = new StringBuilder();
        int i = pos;
        while (i < limit) {
            int codePoint = input.codePointAt(i);
            // next skips both chars of a surrogate pair, so a supplementary character is handled
            // as one code point.
            int next = i + Character.charCount(codePoint);
            if (alreadyEncoded && (codePoint == '\t' || codePoint == '\n' || codePoint == '\f' || codePoint == '\r')) {
                // Whitespace inside already-encoded text is dropped.
            } else if (codePoint == '+' && plusIsSpace) {
                // A literal plus would read back as a space.
                out.append(alreadyEncoded ? "+" : "%2B");
            } else if (codePoint < 0x20 || codePoint == 0x7f || (codePoint >= 0x80 && !unicodeAllowed)
                    || encodeSet.indexOf(codePoint) != -1
                    || (codePoint == '%' && (!alreadyEncoded || (strict && !isPercentEncoded(input, i, limit))))) {
                // Escaped are control chars, DEL, non-ASCII unless unicodeAllowed, members of
                // encodeSet, and '%' unless it is kept as already encoded, which in strict mode
                // needs a valid escape after it. For example, é in UTF-8 gives "%C3%A9", and
                // strict already-encoded "%zz" gives "%25zz".
                byte[] bytes = new String(Character.toChars(codePoint)).getBytes(charset);
                for (byte b : bytes) {
                    // Bytes are signed, so the & 0xf masks drop sign extension: byte 0xC3 (-61) >>
                    // 4 is -4, and -4 & 0xf is 0xC.
                    out.append('%').append(HEX[(b >> 4) & 0xf]).append(HEX[b & 0xf]);
                }
            } else {
                out.appendCodePoint(codePoint);
            }
            i = next;
        }
        return out.toString();
    }

    private static boolean isPercentEncoded(String input, int pos, int limit) {
        // True when the '%' at pos is followed by two hex digits that both lie before limit.
        return pos + 2 < limit && input.charAt(pos) == '%'
                && Character.digit(input.charAt(pos + 1), 16) != -1 && Character.digit(input.charAt(pos + 2), 16) != -1;
    }
}
