/*
 * Accepts only regular files whose name has the log prefix and a .log extension, and rejects the
 * file LogFiles is currently writing.
 */
package app.logcat;

import java.io.File;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.text.StringsKt;

public final class LogFileFilter extends Lambda implements Function1 {
    public static final LogFileFilter INSTANCE = new LogFileFilter(1);

    @Override
    public final Object invoke(Object obj) {
        File file = (File) obj;
        Intrinsics.checkNotNullParameter(file, "file");
        // A name with no dot gives the empty default and fails the extension check, and the prefix
        // match is case-sensitive.
        return (file.isFile() && !Intrinsics.areEqual(file.getName(), LogFiles.logFile.getName()) && StringsKt.startsWith(file.getName(), "mibudsm8_log_", false) && Intrinsics.areEqual(StringsKt.substringAfterLast(file.getName(), '.', ""), "log"));
    }

    public LogFileFilter(int i) {
        super(i);
    }
}
