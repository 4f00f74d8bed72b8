/*
 * Catches uncaught exceptions and writes a crash report: device fields, a fixed app-information
 * line and the stack trace. The report goes to a timestamped file in an app-specific external
 * files directory. It then starts a DispatchTask on a new thread with the file path and the upload
 * URL read from settings, and passes the exception on to the handler that was the default when
 * this object was built. Any failure while writing is printed and does not stop that hand-off.
 */
package app.util2;

import androidx.core.content.ContextCompat;

public final class CrashHandler implements java.lang.Thread.UncaughtExceptionHandler {

    /**
     * Captured at construction, before this object is installed as the default, so the app keeps
     * the usual crash behaviour after the report.
     */
    public final java.lang.Thread.UncaughtExceptionHandler defaultHandler;
    public final android.content.Context context;

    public CrashHandler(android.content.Context context) {
        this.context = context;

        defaultHandler = java.lang.Thread.getDefaultUncaughtExceptionHandler();
    }

    @Override
    public final void uncaughtException(java.lang.Thread thread, java.lang.Throwable throwable) {

        // The stack trace is turned into a string before any file work, so it is ready for the
        // report.
        java.io.StringWriter errors = new java.io.StringWriter();
        java.io.PrintWriter pw = new java.io.PrintWriter(errors);
        throwable.printStackTrace(pw);
        java.lang.String stackTrace = errors.toString();
        pw.close();

        android.content.Context context = this.context;

        try {
            java.lang.Object lock = ContextCompat.class;

            // use the second external files directory when more than one exists
            java.io.File[] dirs = ContextCompat.getExternalFilesDirs(context, null);
            // Picks the second directory when more than one exists, else the first. A null entry
            // for unavailable storage makes exists() throw, and the catch below handles it.
            java.io.File outDir = ContextCompat.getExternalFilesDirs(context, null)[dirs.length <= 1 ? 0 : 1];
            if (outDir.exists() && outDir.canRead() && outDir.canWrite()) {
                java.lang.String ts = new java.text.SimpleDateFormat("yyyy_MM_dd_HH_mm_ss", java.util.Locale.US).format(new java.util.Date());
                // The name resolves to seconds, so two crashes in the same second write to one
                // path, and FileWriter replaces the earlier file.
                java.lang.String outFileName = "mibudsm8_crash_" + ts + ".log";
                java.io.File outFile = new java.io.File(outDir, outFileName);
                try (java.io.FileWriter writer = new java.io.FileWriter(outFile)) {
                writer.append("**** Device information ****").append(java.lang.System.lineSeparator());
                writer.append("Board: ").append(android.os.Build.BOARD).append("; Brand: ").append(android.os.Build.BRAND).append("; Device: ").append(android.os.Build.DEVICE).append("; Manufacturer: ").append(android.os.Build.MANUFACTURER).append("; Model: ").append(android.os.Build.MODEL).append("; Android SDK: ").append(java.lang.String.valueOf(android.os.Build.VERSION.SDK_INT)).append(java.lang.System.lineSeparator());
                writer.append("**** App information ****").append(java.lang.System.lineSeparator());
                writer.append("App version: 1.15.0 (125001)").append(java.lang.System.lineSeparator());
                writer.append("**** Crash log ****").append(java.lang.System.lineSeparator());
                writer.append(stackTrace);
                writer.flush();
                }
                android.util.Log.d("M8ExceptionHandler", "Report saved to " + outFile.getAbsolutePath());
                java.lang.String msgData = outFile.getAbsolutePath();
                // Hands the report path and the setting "key_crash_upload_url" (null when unset)
                // to DispatchTask with code 20, on its own thread so the crashing thread does not
                // wait for it.
                app.dispatch2.DispatchTask task = new app.dispatch2.DispatchTask(20, msgData, AppUtils.getStringPref("key_crash_upload_url", null));
                java.lang.Thread thr = new java.lang.Thread(task);
                thr.start();
            }
        } catch (java.lang.Exception exception) {
            exception.printStackTrace();
        }
        // Runs on every path, including after a caught failure, so the process ends as it would
        // without this handler.
        defaultHandler.uncaughtException(thread, throwable);
    }
}
