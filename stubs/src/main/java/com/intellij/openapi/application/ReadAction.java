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

  /** A read action that is given up once [expireWhen] holds. */
  public static <T> NonBlocking<T> nonBlocking(java.util.concurrent.Callable<T> task) {
    return new NonBlocking<>(task, () -> false);
  }

  public record NonBlocking<T>(java.util.concurrent.Callable<T> task, java.util.function.BooleanSupplier expired) {
    public NonBlocking<T> expireWhen(java.util.function.BooleanSupplier condition) {
      return new NonBlocking<>(task, condition);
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
