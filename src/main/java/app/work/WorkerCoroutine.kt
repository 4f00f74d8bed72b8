package app.work

import androidx.work.CoroutineWorker

// The worker provides no foreground info
internal suspend fun workerCoroutine(commandProcessor: CommandProcessor, worker: CoroutineWorker) {
   throw IllegalStateException("Not implemented");
}
