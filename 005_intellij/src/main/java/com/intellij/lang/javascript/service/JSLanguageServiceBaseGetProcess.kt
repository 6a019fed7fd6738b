package com.intellij.lang.javascript.service

import kotlinx.coroutines.sync.withLock

suspend fun JSLanguageServiceBase.getProcessDeferred(): JSLanguageServiceQueue {
  return myProcessInit.withLock {
    // The process is created at most once under the mutex; later callers get the cached one.
    myProcess ?: run {
      computeProcessUnderLocks().also {
        myProcess = it
      }
    }
  }
}
