package com.intellij.lang.javascript.service

/**
 * Suspends until the mutex is acquired; nothing here releases it.
 */
suspend fun lockAnswerMutex(sendResult: JSLanguageServiceQueueImpl.SendResult) {
  sendResult.answerMutex.lock()
}
