package com.intellij.lang.javascript.service

import java.util.concurrent.CompletableFuture

import kotlinx.coroutines.future.await

/**
 * Returns null without suspending when the task gives no future; otherwise suspends until the
 * future completes.
 */
suspend fun runInCompatibilityMode(task: () -> CompletableFuture<*>?): Any? {
  return task()?.await()
}
