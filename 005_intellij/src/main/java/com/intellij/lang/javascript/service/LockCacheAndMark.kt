package com.intellij.lang.javascript.service

import java.util.concurrent.atomic.AtomicReference

suspend fun JSLanguageServiceQueueImpl.lockCacheAndMark(wasLocked: AtomicReference<Boolean>) {
  cacheSyncLock.lock()
  // Set only after the lock is acquired, so true means the lock is held.
  wasLocked.set(true)
}
