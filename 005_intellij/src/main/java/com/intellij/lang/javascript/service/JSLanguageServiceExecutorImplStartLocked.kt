package com.intellij.lang.javascript.service

import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Under `cacheSyncLock`, releases [startStarted] and starts the service on the first call only;
 * any later call switches the executor to [JSLanguageServiceExecutor.State.ERROR_OR_TIMEOUT].
 */
internal suspend fun JSLanguageServiceExecutorImpl.startServiceOnce(startStarted: Mutex, started: AtomicInteger) {
  cacheSyncLock.withLock {
    // The unlock happens while cacheSyncLock is held, so a coroutine woken from lockStartStarted
    // cannot enter this block before this call finishes.
    startStarted.unlock()
    if (started.compareAndSet(0, 1)) {
      startServiceWithProgress()
    } else {
      setState(JSLanguageServiceExecutor.State.ERROR_OR_TIMEOUT)
    }
  }
}
