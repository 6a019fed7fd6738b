// Stand-in for the host platform's promise: a value that comes later, over a CompletableFuture.
package org.jetbrains.concurrency;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

public class Promise<T> {
  final CompletableFuture<T> myFuture;

  public Promise(CompletableFuture<T> future) {
    myFuture = future;
  }

  public static <T> Promise<T> resolvedPromise(T value) {
    return new Promise<>(CompletableFuture.completedFuture(value));
  }

  public T blockingGet(int timeout, TimeUnit unit) throws Exception {
    return myFuture.get(timeout, unit);
  }
}
