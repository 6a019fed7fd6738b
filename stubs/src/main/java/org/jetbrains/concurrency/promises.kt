// Stand-in for the host platform's bridge from promises to futures.
@file:JvmName("PromiseFutures")
package org.jetbrains.concurrency

import java.util.concurrent.CompletableFuture

fun <T> Promise<T>.asCompletableFuture(): CompletableFuture<T> =
  CompletableFuture<T>().also { future -> onSuccess { future.complete(it) }.onError { future.completeExceptionally(it) } }
