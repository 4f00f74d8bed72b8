package app.logcat;

import functions.Function1;

import java.io.File;

import lambdas.Lambda;

import text.Strings;

import util.Checks;

public final class LogFileFilter extends Lambda implements Function1 {
    public static final LogFileFilter INSTANCE = new LogFileFilter(1);

    @Override
    public final Object invoke(Object obj) {
        File file = (File) obj;
        Checks.checkNotNullParameter(file, "file");
        // Matches regular mibudsm8_log_*.log files except the current one. logFile must already be
        // set, and a name without a dot fails the extension test.
        return (file.isFile() && !Checks.areEqual(file.getName(), LogFiles.logFile.getName()) && Strings.startsWith(file.getName(), "mibudsm8_log_") && Checks.areEqual(Strings.substringAfterLast('.', file.getName(), ""), "log"));
    }

    public LogFileFilter(int i) {
        super(i);
    }
}
