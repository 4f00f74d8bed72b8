/*
 * Writes a daily log report into an external files directory: header lines with app, device and
 * cached headset details, then every line of a supplied sequence. writeLogs sets the shared static
 * logFile, which LogFileFilter and LogcatCollector read to find the current file and its folder.
 * buildHeader reads preferences through AppProvider's app context, so that context must be
 * available before writeLogs runs. Any exception inside writeLogs is printed and swallowed, which
 * can leave no file or a partial one.
 */
package app.logcat;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import app.ui.AppProvider;

import androidx.core.content.ContextCompat;

import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import kotlin.jvm.internal.Intrinsics;
import kotlin.sequences.Sequence;

import kotlinx.coroutines.Job;

public final class LogFiles {
    public static File logFile;
    public static Job scope;

    /**
     * Returns the header in write order, and writeLogs puts each entry on its own line.
     */
    public static ArrayList buildHeader() {
        ArrayList arrayList = new ArrayList();
        arrayList.add("**** App information ****");

        arrayList.add("App version: 1.15.0 (125001)");
        arrayList.add("**** Device information ****");
        arrayList.add("Board: " + Build.BOARD);
        arrayList.add("; Brand: " + Build.BRAND);
        arrayList.add("; Device: " + Build.DEVICE);
        arrayList.add("; Manufacturer: " + Build.MANUFACTURER);
        arrayList.add("; Model: " + Build.MODEL);
        arrayList.add("; Android SDK: " + Build.VERSION.SDK_INT);
        arrayList.add("**** Headset device information ****");
        Context app = AppProvider.getApp();
        Map<String, ?> deviceidcached;
        try {
            // Mode 4 is Context.MODE_MULTI_PROCESS. If reading these preferences throws, the
            // headset section is left empty rather than failing the whole header.
            deviceidcached = app.getSharedPreferences("DeviceIdCached", 4).getAll();
        } catch (Exception unused) {
            Log.d("M8DeviceIdCachedUtils", "DeviceIdCached not exists");
            deviceidcached = new HashMap<String, Object>();
        }
        // Each cached entry becomes one "key: value" line, in the map's iteration order.
        for (Map.Entry<String, ?> entry : deviceidcached.entrySet()) {
            arrayList.add(entry.getKey() + ": " + entry.getValue());
        }
        arrayList.add("**** Logcat ****");
        return arrayList;
    }

    public static final void writeLogs(Sequence sequence) {
        try {
            Context app = AppProvider.getApp();
            File[] externalFilesDirs = ContextCompat.getExternalFilesDirs(app, null);
            Intrinsics.checkNotNullExpressionValue(externalFilesDirs, "getExternalFilesDirs(...)");
            // With more than one external directory the second is used, otherwise the first: a
            // length of 2 picks index 1, and a length of 1 picks index 0.
            File file = ContextCompat.getExternalFilesDirs(AppProvider.getApp(), null)[externalFilesDirs.length <= 1 ? 0 : 1];
            // If the folder is missing or can't be read and written, nothing is written and
            // logFile keeps its previous value.
            if (file.exists() && file.canRead() && file.canWrite()) {
                // The name changes only with the calendar day, and the writer opens with append
                // false, so a later run on the same day overwrites that day's file.
                String str = "mibudsm8_log_" + new SimpleDateFormat("yyyy_MM_dd", Locale.US).format(new Date()) + ".log";
                logFile = new File(file, str);
                FileWriter fileWriter2 = new FileWriter(logFile, false);
                try {
                ArrayList headerLines = buildHeader();
                Iterator it = headerLines.iterator();
                while (it.hasNext()) {
                    Appendable append = fileWriter2.append((CharSequence) it.next());
                    Intrinsics.checkNotNullExpressionValue(append, "append(...)");
                    Intrinsics.checkNotNullExpressionValue(append.append('\n'), "append(...)");
                }
                Iterator it2 = sequence.iterator();
                // The loop runs until the sequence ends, which for a live logcat stream happens
                // only when the process output closes.
                while (it2.hasNext()) {
                    String line = (String) it2.next();
                    File file3 = logFile;
                    Intrinsics.checkNotNull(file3);
                    // length() measures the file on disk, so text still in the writer's buffer is
                    // not counted until it is flushed.
                    if (file3.length() < 1048576) {
                        Appendable append2 = fileWriter2.append((CharSequence) line);
                        Intrinsics.checkNotNullExpressionValue(append2, "append(...)");
                        Intrinsics.checkNotNullExpressionValue(append2.append('\n'), "append(...)");
                    } else {
                        // Past 1 MiB the file is truncated and starts again with the header
                        fileWriter2.close();
                        // The line that triggered the reset is not written, and the new file
                        // starts with a fresh header.
                        fileWriter2 = new FileWriter(logFile, false);
                        ArrayList headerLines2 = buildHeader();
                        Iterator it3 = headerLines2.iterator();
                        while (it3.hasNext()) {
                            Appendable append3 = fileWriter2.append((CharSequence) it3.next());
                            Intrinsics.checkNotNullExpressionValue(append3, "append(...)");
                            Intrinsics.checkNotNullExpressionValue(append3.append('\n'), "append(...)");
                        }
                    }
                }
                // Pushes the remaining buffered text out before the finally block closes the
                // writer, which also runs on failure.
                fileWriter2.flush();
                } finally {
                    fileWriter2.close();
                }
                File file4 = logFile;
                Intrinsics.checkNotNull(file4);
                // This is logged only when writing finished without an exception.
                Log.d("M8LogcatHelper", "Report saved to " + file4.getAbsolutePath());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
