/*
 * Runs f() on the worker, passing its result to j.i or any Throwable to j.j.
 */
package app.work

import androidx.work.CoroutineWorker

suspend fun workerDoWork(worker: CoroutineWorker) {
   try {
      val workerResult = worker.f();
      worker.j.i(workerResult);
   } catch (e: Throwable) {
      worker.j.j(e);
   }
}
