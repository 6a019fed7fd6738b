package com.intellij.lang.javascript.service

import kotlinx.coroutines.sync.Mutex

/**
 * Suspends until `startStarted` is acquired; it is released from
 * [JSLanguageServiceExecutorImpl.startServiceOnce].
 */
internal suspend fun lockStartStarted(startStarted: Mutex) {
  // Blocks until startServiceOnce unlocks it; a second lock on an already locked Mutex suspends
  // here.
  startStarted.lock()
}
