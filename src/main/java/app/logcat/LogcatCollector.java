/*
 * Coroutine body that prunes old log files, clears the device logcat buffer, then streams a live
 * logcat process into LogFiles.writeLogs. Cleanup relies on LogFiles.logFile from an earlier run
 * to locate the log folder, and skips pruning while it is null. The logcat process is destroyed
 * when the coroutine's job completes, which closes its output and lets writeLogs return. The
 * reader is closed on both the normal and the failing path, and any throwable is rethrown
 * unchecked.
 */
package app.logcat;

import android.util.Log;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.io.CloseableKt;
import kotlin.io.FileWalkDirection;
import kotlin.io.FilesKt;
import kotlin.io.TextStreamsKt;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.sequences.Sequence;
import kotlin.sequences.SequencesKt;
import kotlin.text.Charsets;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Iterator;
import java.util.List;

import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.JobKt;

public final class LogcatCollector extends SuspendLambda implements Function2<Object, Object, Object> {

    public LogcatCollector(int i, Continuation continuation) {
        super(i, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // create builds a fresh instance for each call, so every invocation starts its own
        // collection run.
        return ((LogcatCollector) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        // Arity 2 matches Function2, and the scope argument is not stored.
        return new LogcatCollector(2, continuation);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        try {
            // Rethrows if the resume value carries a failure.
            ResultKt.throwOnFailure(obj);
            Log.d("M8LogcatHelper", "===> startCollectingLogcat <===");
            try {
                File file = LogFiles.logFile;
                if (file != null) {
                    File parentFile = file.getParentFile();
                    if (parentFile != null) {
                        List list = SequencesKt.toList(FilesKt.walk(parentFile, FileWalkDirection.TOP_DOWN));
                        // The walk counts the folder itself plus every nested entry. Once there
                        // are more than 10 entries, every walked entry is deleted, not only the
                        // oldest.
                        if (list.size() > 10) {
                            Iterator it = list.iterator();
                            while (it.hasNext()) {
                                ((File) it.next()).delete();
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // A cleanup failure is only logged, and collection continues.
                Log.d("M8LogcatHelper", "error cleaning up logs -> " + e);
            }
            // Clearing the buffer first keeps older entries out of the file, and waiting makes
            // sure the clear has finished before the new logcat starts.
            Process clear = Runtime.getRuntime().exec("logcat -c");
            try {
                clear.waitFor();
            } finally {
                clear.destroy();
            }
            Process logcat = Runtime.getRuntime().exec("logcat");
            // Cancelling the job (LogcatStopper) ends logcat, and so the blocking read below.
            JobKt.getJob(getContext()).invokeOnCompletion(true, true, cause -> { logcat.destroy(); return Unit.INSTANCE; });
            InputStream inputStream = logcat.getInputStream();
            Intrinsics.checkNotNullExpressionValue(inputStream, "getInputStream(...)");
            Reader inputStreamReader = new InputStreamReader(inputStream, Charsets.UTF_8);
            // An InputStreamReader is never a BufferedReader, so this always wraps it with an
            // 8192-char buffer.
            BufferedReader bufferedReader = inputStreamReader instanceof BufferedReader ? (BufferedReader) inputStreamReader : new BufferedReader(inputStreamReader, 8192);
            try {
                Sequence lines = TextStreamsKt.lineSequence(bufferedReader);
                // constrainOnce makes a second iteration throw, since the process stream can only
                // be read once, and this call blocks until logcat's output ends.
                LogFiles.writeLogs(SequencesKt.constrainOnce(lines));
            } catch (Throwable e) {
                try {
                    throw e;
                } finally {
                    // Closes the reader and attaches any close failure to e as suppressed, so the
                    // original throwable is the one that propagates.
                    CloseableKt.closeFinally(bufferedReader, e);
                }
            }
            CloseableKt.closeFinally(bufferedReader, null);
            return Unit.INSTANCE;
        } catch (Throwable th) {
            // sneakyThrow never returns, and the throw keyword here only satisfies the compiler.
            throw sneakyThrow(th);
        }
    }

    // Rethrows checked exceptions (e.g. IOException from exec) without declaring them.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the original throwable propagates unchanged
        // without being wrapped.
        throw (T) thrown;
    }
}
