package com.intellij.lang.javascript.service

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.progress.blockingContext
import com.intellij.openapi.progress.runBlockingCancellable
import com.intellij.openapi.util.Computable

/** Runs the suspending [action] under the read lock, holding it (and this thread) until the action is done. */
suspend fun <T> readActionWithSuspend(action: suspend () -> T): T = blockingContext {
  // The read lock is held across every suspension, so a long action keeps write actions waiting
  // until it ends; blockingContext lets the blocking call see the coroutine's cancellation.
  ApplicationManager.getApplication().runReadAction(Computable { runBlockingCancellable { action() } })
}
