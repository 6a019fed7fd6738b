// Stand-in for the host platform's read action: runs its block under the application's read lock.
package com.intellij.openapi.application;

import com.intellij.openapi.util.ThrowableComputable;
import com.intellij.util.ThrowableRunnable;

public final class ReadAction {
  private ReadAction() {}

  public static <T, E extends Throwable> T compute(ThrowableComputable<T, E> action) throws E {
    Object[] result = new Object[1];
    Throwable[] error = new Throwable[1];
    ApplicationManager.getApplication().runReadAction(() -> {
      try { result[0] = action.compute(); } catch (Throwable t) { error[0] = t; }
    });
    if (error[0] != null) throw WriteAction.<E>rethrow(error[0]);
    @SuppressWarnings("unchecked") T value = (T)result[0];
    return value;
  }

  /** A read action that is given up once [expireWhen] holds or its disposable is disposed. */
  public static <T> NonBlocking<T> nonBlocking(java.util.concurrent.Callable<T> task) {
    return new NonBlocking<>(task, () -> false, null);
  }

  /** The newest coalesced task of each equality key. */
  private static final java.util.Map<java.util.List<Object>, Object> LATEST = new java.util.concurrent.ConcurrentHashMap<>();

  /** The task, when it is given up, and what the event dispatch thread does with its result. */
  public record NonBlocking<T>(java.util.concurrent.Callable<T> task, java.util.function.BooleanSupplier expired,
                               java.util.function.Consumer<? super T> uiConsumer) {
    public NonBlocking<T> expireWhen(java.util.function.BooleanSupplier condition) {
      return new NonBlocking<>(task, condition, uiConsumer);
    }

    public NonBlocking<T> expireWith(com.intellij.openapi.Disposable parentDisposable) {
      return new NonBlocking<>(task, () -> expired.getAsBoolean() || com.intellij.openapi.util.Disposer.isDisposed(parentDisposable), uiConsumer);
    }

    /** Gives up this task once a newer one is made with the same [equality] objects. */
    public NonBlocking<T> coalesceBy(Object... equality) {
      java.util.List<Object> key = java.util.List.of(equality);
      Object token = new Object();
      LATEST.put(key, token);
      return new NonBlocking<>(task, () -> expired.getAsBoolean() || LATEST.get(key) != token, uiConsumer);
    }

    /**
     * The modality is ignored; the platform delivers the result only under it.
     */
    public NonBlocking<T> finishOnUiThread(ModalityState modality, java.util.function.Consumer<? super T> consumer) {
      return new NonBlocking<>(task, expired, consumer);
    }

    /** Runs the task under the read lock on a thread of [executor], then hands its result to the event dispatch thread;
     *  the promise is kept by the result, never when the task expired. */
    public org.jetbrains.concurrency.Promise<T> submit(java.util.concurrent.Executor executor) {
      org.jetbrains.concurrency.Promise<T> promise = new org.jetbrains.concurrency.Promise<>();
      java.util.concurrent.CompletableFuture.supplyAsync(this::executeSynchronously, executor).whenCompleteAsync((result, error) -> {
        if (error != null) promise.setError(error);
        else if (!expired.getAsBoolean()) {
          if (uiConsumer != null) uiConsumer.accept(result);
          promise.setResult(result);
        }
      }, javax.swing.SwingUtilities::invokeLater);
      return promise;
    }

    /** Runs the task under the read lock on this thread; null when it expired before it could start. */
    public T executeSynchronously() {
      if (expired.getAsBoolean()) return null;
      return compute(() -> {
        try {
          return task.call();
        }
        catch (RuntimeException e) {
          throw e;
        }
        catch (Exception e) {
          throw new RuntimeException(e);
        }
      });
    }
  }

  public static <E extends Throwable> void run(ThrowableRunnable<E> action) throws E {
    compute(() -> { action.run(); return null; });
  }
}
