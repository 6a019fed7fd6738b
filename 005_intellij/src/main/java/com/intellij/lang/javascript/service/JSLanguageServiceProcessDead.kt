package com.intellij.lang.javascript.service

/**
 * The alive check found the service's process invalid: it is disposed, so the next command starts a new one, unless
 * the service is blocked after too many failures in a row.
 */
internal suspend fun onProcessDead(service: JSLanguageServiceBase) {
  // Forwards only: the service itself decides whether to dispose or stay blocked.
  service.checkAliveDisposeByAliveChecker()
}
