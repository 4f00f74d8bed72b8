/*
 * Static helpers for fragment views. They turn small 1-based integer codes into constant names,
 * convert view visibility to fragment state codes and back onto a view, build and log strings,
 * check a parameter for null, and set images and text colors from resources. The state codes share
 * one numbering: visibilityToState and effectiveState return 2, 3 or 4, which visibilityStateName
 * prints as VISIBLE, GONE and INVISIBLE, and applyVisibility acts on a state code after passing it
 * through StringBuilderFactory.ordinal.
 */
package app.util;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import bz.zaa.mibudsm8.ui.activities.MiuiHeadsetActivity;

import kotlin.jvm.internal.Intrinsics;
import common.Checks;
import support.StringBuilderFactory;

public abstract class FragmentViewUtils {
    /**
     * Codes start at 1. Any code outside the listed range gives the four-letter string "null", not
     * a null reference, and the other name lookups below work the same way.
     */
    public static String pathOpName(int i) {
        switch (i) {
            case 1: return "MERGE";
            case 2: return "ADD";
            case 3: return "SUBTRACT";
            case 4: return "INTERSECT";
            case 5: return "EXCLUDE_INTERSECTIONS";
            default: return "null";
        }
    }

    public static String layerTypeName(int i) {
        switch (i) {
            case 1: return "PRE_COMP";
            case 2: return "SOLID";
            case 3: return "IMAGE";
            case 4: return "NULL";
            case 5: return "SHAPE";
            case 6: return "TEXT";
            case 7: return "UNKNOWN";
            default: return "null";
        }
    }

    public static String jsonTokenName(int i) {
        switch (i) {
            case 1: return "BEGIN_ARRAY";
            case 2: return "END_ARRAY";
            case 3: return "BEGIN_OBJECT";
            case 4: return "END_OBJECT";
            case 5: return "NAME";
            case 6: return "STRING";
            case 7: return "NUMBER";
            case 8: return "BOOLEAN";
            case 9: return "NULL";
            case 10: return "END_DOCUMENT";
            default: return "null";
        }
    }

    public static String scanErrorName(int i) {
        switch (i) {
            case 1: return "BLUETOOTH_OFF";
            case 2: return "SCAN_SUCCESS";
            case 3: return "SCAN_FAILED_ALREADY_STARTED";
            case 4: return "SCAN_FAILED_APPLICATION_REGISTRATION_FAILED";
            case 5: return "SCAN_FAILED_INTERNAL_ERROR";
            case 6: return "SCAN_FAILED_FEATURE_UNSUPPORTED";
            case 7: return "SCAN_FAILED_OUT_OF_HARDWARE_RESOURCES";
            default: return "null";
        }
    }

    /**
     * Code 1 gives NONE, 2 gives ADDING, 3 gives REMOVING, and any other code gives "null".
     */
    public static String transitionStateName(int i) {
        if (i != 1) {
            if (i != 2) {
                return i != 3 ? "null" : "REMOVING";
            }
            return "ADDING";
        }
        return "NONE";
    }

    /**
     * Code 1 gives REMOVED, 2 gives VISIBLE, 3 gives GONE, 4 gives INVISIBLE, and any other code
     * gives "null".
     */
    public static String visibilityStateName(int i) {
        if (i != 1) {
            if (i != 2) {
                if (i != 3) {
                    return i != 4 ? "null" : "INVISIBLE";
                }
                return "GONE";
            }
            return "VISIBLE";
        }
        return "REMOVED";
    }

    public static final void applyVisibility(int i, View view) {
        int i2;
        // Branches on the ordinal, not on the raw code. Ordinal 0 detaches the view, 1 to 3 set a
        // View visibility constant, and any other value leaves the view unchanged.
        int b4 = StringBuilderFactory.ordinal(i);
        if (b4 != 0) {
            if (b4 != 1) {
                if (b4 != 2) {
                    if (b4 == 3) {
                        // Level 2 is Log.VERBOSE, so these messages are built only when verbose
                        // logging is on for the FragmentManager tag.
                        if (Log.isLoggable("FragmentManager", 2)) {
                            Log.v("FragmentManager", "SpecialEffectsController: Setting view " + view + " to INVISIBLE");
                        }
                        i2 = 4;
                    } else {
                        return;
                    }
                } else {
                    if (Log.isLoggable("FragmentManager", 2)) {
                        Log.v("FragmentManager", "SpecialEffectsController: Setting view " + view + " to GONE");
                    }
                    i2 = 8;
                }
            } else {
                if (Log.isLoggable("FragmentManager", 2)) {
                    Log.v("FragmentManager", "SpecialEffectsController: Setting view " + view + " to VISIBLE");
                }
                i2 = 0;
            }
            // A single setVisibility call serves the VISIBLE (0), GONE (8) and INVISIBLE (4)
            // branches.
            view.setVisibility(i2);
            return;
        }
        // In the removal case the view is detached from its parent instead of being hidden. A view
        // with no parent is left as it is.
        ViewGroup viewGroup2 = (ViewGroup) view.getParent();
        if (viewGroup2 != null) {
            if (Log.isLoggable("FragmentManager", 2)) {
                Log.v("FragmentManager", "SpecialEffectsController: Removing view " + view + " from container " + viewGroup2);
            }
            viewGroup2.removeView(view);
        }
    }

    /**
     * Maps View.VISIBLE (0) to 2, INVISIBLE (4) to 4 and GONE (8) to 3. Any other value throws
     * IllegalArgumentException.
     */
    public static int visibilityToState(int i) {
        if (i == 0) {
            return 2;
        }
        if (i != 4) {
            if (i == 8) {
                return 3;
            }
            throw new IllegalArgumentException("Unknown visibility " + i);
        }
        return 4;
    }

    public static int effectiveState(View view) {
        // A view that is VISIBLE but fully transparent counts as invisible. For example, alpha 0
        // with VISIBLE gives 4, alpha 0 with GONE gives 3, and alpha 0.5 with VISIBLE gives 2.
        return (((double) view.getAlpha()) != 0.0d || view.getVisibility() != 0) ? visibilityToState(view.getVisibility()) : 4;
    }

    /**
     * Shifts codes 1 to 5 down by one, so 1 gives 0 and 5 gives 4. Any other code reaches throw
     * null, which throws NullPointerException.
     */
    public static long stateToLongValue(int i) {
        if (i != 1) {
            if (i != 2) {
                if (i != 3) {
                    if (i != 4) {
                        if (i == 5) {
                            return 4;
                        }
                        throw null;
                    }
                    return 3;
                }
                return 2;
            }
            return 1;
        }
        return 0;
    }

    /**
     * Codes 1 and 2 map to themselves. Any other code throws NullPointerException through throw
     * null.
     */
    public static int mapStateValue(int i) {
        if (i != 1) {
            if (i == 2) {
                return 2;
            }
            throw null;
        }
        return 1;
    }

    /**
     * Appends the view, its adapter, its layout manager and its context to the caller's builder,
     * then returns the whole builder text, including whatever it held before.
     */
    public static String appendExceptionLabel(RecyclerView recyclerView, StringBuilder builder) {
        builder.append(" " + recyclerView + ", adapter:" + recyclerView.getAdapter() + ", layout:" + recyclerView.getLayoutManager() + ", context:" + recyclerView.getContext());
        return builder.toString();
    }

    public static String concatWithInt(String prefix, int value) {
        return new StringBuilder(prefix).append(value).toString();
    }

    public static String concatIntAndSuffix(String prefix, int value, String suffix) {
        return new StringBuilder(prefix).append(value).append(suffix).toString();
    }

    public static String concatLong(String prefix, long value) {
        return new StringBuilder(prefix).append(value).toString();
    }

    public static String concatFragment(String prefix, Fragment fragment, String suffix) {
        return new StringBuilder(prefix).append(fragment).append(suffix).toString();
    }

    public static String concatStrings(String prefix, String s) {
        return new StringBuilder(prefix).append(s).toString();
    }

    public static String concatThreeStrings(String prefix, String s, String suffix) {
        return new StringBuilder(prefix).append(s).append(suffix).toString();
    }

    /**
     * This and appendTwoStrings append to the caller's builder and return its full contents, so
     * the builder keeps the added text afterwards.
     */
    public static String appendIntAndChar(StringBuilder sb, int value, char suffix) {
        sb.append(value);
        sb.append(suffix);
        return sb.toString();
    }

    public static String appendTwoStrings(StringBuilder sb, String s1, String s2) {
        sb.append(s1);
        sb.append(s2);
        return sb.toString();
    }

    /**
     * Returns the builder itself rather than a String, so the caller can keep appending to it.
     */
    public static StringBuilder newBuilderWithIntAndSuffix(String prefix, int value, String suffix) {
        return new StringBuilder(prefix).append(value).append(suffix);
    }

    public static StringBuilder newBuilderWithStrings(String prefix, String s, String suffix) {
        return new StringBuilder(prefix).append(s).append(suffix);
    }

    /**
     * Here a value of 0 stands for null. If no Checks frame is on the stack, the method is
     * reported as unknown.
     */
    public static void checkParamNotNull(int paramVar, String paramName) {
        // Any nonzero value passes without doing anything, and only 0 builds and throws the
        // exception.
        if (paramVar == 0) {
            StackTraceElement[] stackTraceElements = Thread.currentThread().getStackTrace();
            int depth = 0;
            String checksName = Intrinsics.class.getName();

            // Skip to the first frame of Checks, then past all of its frames to the caller.
            while (depth < stackTraceElements.length && !stackTraceElements[depth].getClassName().equals(checksName)) {
                ++depth;
            }

            for (; depth < stackTraceElements.length && stackTraceElements[depth].getClassName().equals(checksName); ++depth) {
            }

            // The name is taken from the first frame after the run of Intrinsics frames.
            String method = depth < stackTraceElements.length ? stackTraceElements[depth].getClassName() + "." + stackTraceElements[depth].getMethodName() : "<unknown>";
            String msg = "Parameter specified as non-null is null: method " + method + ", parameter " + paramName;
            NullPointerException exception = new NullPointerException(msg);
            String name = Intrinsics.class.getName();
            // Drops the frames up to the last one of that class, as Kotlin's own check does.
            StackTraceElement[] trace = exception.getStackTrace();
            int last = -1;
            // Records the index of the last Intrinsics frame. If there is none, last stays -1 and
            // the whole trace is kept. For example, with frames [A, Intrinsics, Intrinsics, B],
            // last is 2 and only [B] remains.
            for (int i = 0; i < trace.length; i++) {
                if (name.equals(trace[i].getClassName())) last = i;
            }
            exception.setStackTrace(java.util.Arrays.copyOfRange(trace, last + 1, trace.length));
            throw exception;
        }
    }

    public static void setImageFromResource(Context context, int resId, Resources.Theme theme, ImageView imageView) {
        // Goes through ResourcesCompat with the given theme, so theme attributes in the drawable
        // are resolved against that theme.
        imageView.setImageDrawable(ResourcesCompat.getDrawable(context.getResources(), resId, theme));
    }

    public static void setTextColorFromResource(Context context, int resId, TextView textView) {
        // Uses the theme-less Resources.getColor(int). setTextColorResolved below goes through
        // ResourcesCompat with a null theme instead.
        textView.setTextColor(context.getResources().getColor(resId));
    }

    public static void setTextColorFromActivity(MiuiHeadsetActivity activity, int resId, TextView textView) {
        textView.setTextColor(activity.getResources().getColor(resId));
    }

    public static void throwCastFailure(Object o) {
        // Throws every time, whatever the argument is.
        throw new ClassCastException();
    }

    public static void logDebugWithInt(String prefix, int value, String tag) {
        Log.d(tag, new StringBuilder(prefix).append(value).toString());
    }

    public static void logWithBoolean(String prefix, boolean value, int priority, String tag) {
        // The message is the prefix followed by "true" or "false", and it goes to Checks.log with
        // the given priority and tag.
        Checks.log(priority, tag, new StringBuilder(prefix).append(value).toString());
    }

    /**
     * Mutates the caller's builder. The appended value stays in it after the log call.
     */
    public static void appendAndLog(StringBuilder sb, int value, int priority, String tag) {
        sb.append(value);
        Checks.log(priority, tag, sb.toString());
    }

    public static void setTextColorResolved(Context context, int colorRes, TextView textView) {
        textView.setTextColor(ResourcesCompat.getColor(context.getResources(), colorRes, null));
    }

    public static void throwIfNonNullCast(Object o) {
        // A null argument returns normally. Any non-null object throws.
        if (o != null) {
            throw new ClassCastException();
        }
    }

}
