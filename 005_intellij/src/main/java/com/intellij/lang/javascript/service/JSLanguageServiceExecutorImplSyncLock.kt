package com.intellij.lang.javascript.service

import kotlinx.coroutines.sync.withLock

/**
 * Waits until `cacheSyncLock` is free, acquiring and releasing it without doing anything else.
 */
internal suspend fun JSLanguageServiceExecutorImpl.lockCacheSync() {
  // Used as a barrier: it returns only after a startServiceOnce holding the lock has finished.
  cacheSyncLock.withLock { /* nothing */ }
}
