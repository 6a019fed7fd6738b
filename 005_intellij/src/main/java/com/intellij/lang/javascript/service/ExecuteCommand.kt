package com.intellij.lang.javascript.service

import com.intellij.lang.javascript.service.JSLanguageServiceQueue.Holder.LOGGER
import com.intellij.lang.javascript.service.protocol.JSLanguageServiceCommand
import com.intellij.lang.javascript.service.protocol.JSLanguageServiceObject

import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.job
import kotlinx.coroutines.sync.withLock

suspend fun JSLanguageServiceQueueImpl.executeCommand(
  command: JSLanguageServiceCommand,
  serviceObjectConsumer: ((JSLanguageServiceObject) -> Unit)?,
): JSLanguageServiceQueue.CommandResult? {
  // Captured here so the answer wait, started in commandCoroutineScope, can still be tied to the
  // caller's job.
  val parentJob: Job = currentCoroutineContext().job
  startAction(command)
  if (LOGGER.isTraceEnabled()) {
    LOGGER.trace("${getCurrentThreadDebugInfo()} Trying to lock cache from suspend context for ${getDebugString(command)}")
  }
  try {
    // The service object is handed out and the answer awaiting is started while the cache is still locked
    val answerDeferred = cacheSyncLock.withLock {
      if (LOGGER.isTraceEnabled()) {
        LOGGER.trace("${getCurrentThreadDebugInfo()} Cache locked from suspend context for ${getDebugString(command)}")
      }
      if (state === JSLanguageServiceExecutor.State.STARTED) {
        sendUnderLock(command)?.let { sendResult ->
          serviceObjectConsumer?.invoke(sendResult.serviceObject)
          commandCoroutineScope.async {
            awaitAnswerCancellable(command, sendResult, parentJob)
          }
        }
      } else {
        if (LOGGER.isDebugEnabled()) LOGGER.debug("${getCurrentThreadDebugInfo()} ${getDebugString(command)} is not executed because service is in $state state", null)
        // This return leaves withLock, which releases the cache lock; finally still runs
        // endAction.
        return null
      }
    } ?: return null
    // Awaited outside the lock, so other commands can lock the cache meanwhile.
    return answerDeferred.await()
  } finally {
    endAction()
  }
}
