// Stand-in for the host platform's process helpers: the exit code and whole output of a finished process.
package com.intellij.execution.processTools

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.util.concurrent.CompletableFuture

suspend fun Process.getBareExecutionResult(): ProcessExecutionResult = withContext(Dispatchers.IO) {
  val err = CompletableFuture.supplyAsync { errorStream.readBytes() }
  val out = inputStream.readBytes()
  ProcessExecutionResult(waitFor(), out, err.get())
}

/** The stdout of the process, or a failure with its stderr when it exits non-zero. */
suspend fun Process.getResultStdout(): Result<ByteArray> = getBareExecutionResult().let {
  if (it.exitCode == 0) Result.success(it.stdOut) else Result.failure(IllegalStateException(it.stdErr.decodeToString()))
}
