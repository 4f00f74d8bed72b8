package app.logcat;

import android.util.Log;

import androidx.core.view.LineSequence;

import core.Unit;

import coroutines.Continuation;

import files.FileTree;

import functions.Function;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Iterator;
import java.util.List;

import scope.CoroutineScope;

import sequences.ConstrainedSequence;
import sequences.FileSequence;
import sequences.Sequence;
import sequences.Sequences;

import suspension.SuspendLambda;

import text.Charsets;

import util.Checks;

public final class LogcatCollector extends SuspendLambda implements Function {

    public LogcatCollector(int i, Continuation continuation) {
        super(i, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((LogcatCollector) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new LogcatCollector(2, continuation);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        try {
            // Rethrows if the coroutine was resumed with a failure.
            Checks.throwOnFailure(obj);
            Log.d("M8LogcatHelper", "===> startCollectingLogcat <===");
            try {
                File file = LogFiles.logFile;
                // logFile is set only once writeLogs has run in this process, so the first
                // collection skips cleanup.
                if (file != null) {
                    File parentFile = file.getParentFile();
                    if (parentFile != null) {
                        List list = Sequences.toList(new FileSequence(new FileTree(parentFile)));
                        // Past 10 entries in the directory walk, every listed entry is deleted. A
                        // failure here is only logged, so collection still starts.
                        if (list.size() > 10) {
                            Iterator it = list.iterator();
                            while (it.hasNext()) {
                                ((File) it.next()).delete();
                            }
                        }
                    }
                }
            } catch (Exception e) {
                Log.d("M8LogcatHelper", "error cleaning up logs -> " + e);
            }
            // Clearing the buffer first means the file holds only entries logged from now on.
            Runtime.getRuntime().exec("logcat -c");
            InputStream inputStream = Runtime.getRuntime().exec("logcat").getInputStream();
            Checks.checkNotNullExpressionValue(inputStream, "getInputStream(...)");
            Reader inputStreamReader = new InputStreamReader(inputStream, Charsets.UTF_8);
            BufferedReader bufferedReader = inputStreamReader instanceof BufferedReader ? (BufferedReader) inputStreamReader : new BufferedReader(inputStreamReader, 8192);
            try {
                // logcat without -d keeps streaming, so writing blocks until the stream ends or
                // fails.
                Sequence lines = new LineSequence(bufferedReader);
                // Wrapped so the line sequence can be iterated only once.
                LogFiles.writeLogs(!(lines instanceof ConstrainedSequence) ? new ConstrainedSequence(lines) : lines);
            } catch (Throwable e) {
                try {
                    throw e;
                } finally {
                    // Closes the reader without masking the original failure.
                    Checks.closeFinally(bufferedReader, e);
                }
            }
            Checks.closeFinally(bufferedReader, null);
            return Unit.INSTANCE;
        } catch (Throwable th) {
            throw sneakyThrow(th);
        }
    }

    // Rethrows checked exceptions (e.g. IOException from exec) without declaring them.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
