package app.logcat

import android.util.Log

object LogcatStopper {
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
