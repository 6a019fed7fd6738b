// Stand-in for the container plugin's executor of one task at a time: a new task cancels the running one; the
// outcome goes to the callback on the UI thread.
package com.intellij.docker.utils

import com.intellij.openapi.application.EDT
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.coroutines.cancellation.CancellationException

class SingleTaskExecutor(private val scope: CoroutineScope) {
  private var job: Job? = null

  @Synchronized
  fun exec(task: suspend () -> Unit, callback: (Result<Unit>) -> Unit) {
    job?.cancel()
    job = scope.launch {
      val result = try { Result.success(task()) } catch (e: CancellationException) { throw e } catch (e: Throwable) { Result.failure(e) }
      withContext(Dispatchers.EDT) { callback(result) }
    }
  }

  @Synchronized
  fun cancel() {
    job?.cancel()
  }
}
