package app.logcat

import android.util.Log
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope

/**
 * Coroutine body that stops log collection; launched from Java as `new LogcatStopper(2, null)`
 * (arity and completion as a compiled suspend lambda takes them; neither is used).
 */
class LogcatStopper(arity: Int, completion: Continuation<*>?) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = stopCollectingLogcat()

    suspend fun stopCollectingLogcat() {
        Log.d("M8LogcatHelper", "===> stopCollectingLogcat <===")
        val job = LogFiles.scope
        if (job != null) {
            // Cancel the collecting job and wait until it has fully stopped
            job.cancel(null)
            job.join()
        }
        // Cleared after join, so this field never names a job that is still running.
        LogFiles.scope = null
    }
}
