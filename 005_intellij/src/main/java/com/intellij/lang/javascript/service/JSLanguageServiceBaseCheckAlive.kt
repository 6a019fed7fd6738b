package com.intellij.lang.javascript.service

import kotlinx.coroutines.sync.withLock

suspend fun JSLanguageServiceBase.checkAliveDisposeByAliveChecker() {
  JSLanguageServiceQueue.Holder.LOGGER.debug("Dispose by alive checker")
  // Termination takes the same mutex as process creation, so it cannot interleave with
  // getProcessDeferred.
  myProcessInit.withLock { terminateStartedProcessUnderLock() }
}
