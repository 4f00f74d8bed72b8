/*
 * Static helpers for the animation code: quiet closing of readers, bit-flag tests, null-tolerant
 * array search and concatenation, map formatting, and reading one system property through a
 * getprop shell command, whose two readers closeQuietly releases in the finally block.
 */
package app.anim;

import android.animation.ArgbEvaluator;
import android.util.ArrayMap;
import android.util.Log;

import app.ease.Checks;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Array;
import java.util.Iterator;
import java.util.Map;

public abstract class AnimUtils {

    public static final EaseStyle springEase = Checks.getStyle(-2, 0.85f, 0.3f);

    public static final ArgbEvaluator colorEvaluator = new ArgbEvaluator();

    /**
     * Null readers are ignored and a failing close is only logged as a warning, so callers can use
     * this in finally blocks without a nested try.
     */
    public static void closeQuietly(Reader closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception e) {
                Log.w("M8SDK_anim", "close " + closeable + " failed", e);
            }
        }
    }

    public static boolean hasFlag(long mask, long flag) {
        return (mask & flag) != 0L;
    }

    public static boolean contains(Object[] array, Object target) {
        // A null target, null array or empty array gives false; otherwise each element's equals is
        // called in order, so elements must be non-null.
        if (target != null && array != null && array.length > 0) {
            int length = array.length;
            int i = 0;
            while (i < length) {
                Object obj = array[i];
                if (!obj.equals(target)) {
                    i++;
                } else {
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    public static StringBuilder mapToString(ArrayMap map) {
        StringBuilder sb = new StringBuilder();
        sb.append('{');
        // Null and empty maps both print as "{}"; otherwise each entry gets its own indented line,
        // as in "{\n    a=1\n}".
        if (map != null && map.size() > 0) {
            Iterator it = map.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry entry = (Map.Entry) it.next();
                sb.append("\n    ");
                sb.append(entry.getKey());
                sb.append('=');
                sb.append(entry.getValue());
            }
            sb.append('\n');
        }
        sb.append('}');
        return sb;
    }

    public static Object[] concat(Object[] first, Object... second) {
        // With no first array, second is returned as is; otherwise the result takes first's
        // component type, so second's elements must fit it or arraycopy throws
        // ArrayStoreException.
        if (first == null) {
            return second;
        }
        Class componentType = first.getClass().getComponentType();
        int firstLen = first.length;
        int totalLength = firstLen + second.length;
        Object[] result = (Object[]) Array.newInstance(componentType, totalLength);
        System.arraycopy(first, 0, result, 0, firstLen);
        System.arraycopy(second, 0, result, firstLen, second.length);
        return result;
    }

    public static String readSystemProp() {
        String line = null;
        InputStreamReader inputStreamReader = null;
        BufferedReader reader = null;
        try {
            inputStreamReader = new InputStreamReader(Runtime.getRuntime().exec("getprop log.tag.folme.level").getInputStream());
            reader = new BufferedReader(inputStreamReader);
            // Only the first output line is read; readLine gives null when the command prints
            // nothing, while an IOException yields an empty string instead.
            line = reader.readLine();
        } catch (IOException e) {
            Log.i("M8SDK_anim", "readProp failed", e);
            line = "";
        } finally {
            closeQuietly(reader);
            closeQuietly(inputStreamReader);
        }
        return line;
    }
}
