// Stand-in for the host platform's bridge from promises to futures.
package org.jetbrains.concurrency

import java.util.concurrent.CompletableFuture

fun <T> Promise<T>.asCompletableFuture(): CompletableFuture<T> = myFuture
