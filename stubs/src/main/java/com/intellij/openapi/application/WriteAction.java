// Stand-in for the host platform's write action: runs its block under the application's write lock.
package com.intellij.openapi.application;

import com.intellij.openapi.util.ThrowableComputable;
import com.intellij.util.ThrowableRunnable;

public final class WriteAction {
  private WriteAction() {}

  public static <T, E extends Throwable> T compute(ThrowableComputable<T, E> action) throws E {
    Object[] result = new Object[1];
    Throwable[] error = new Throwable[1];
    ApplicationManager.getApplication().runWriteAction(() -> {
      try { result[0] = action.compute(); } catch (Throwable t) { error[0] = t; }
    });
    if (error[0] != null) throw WriteAction.<E>rethrow(error[0]);
    @SuppressWarnings("unchecked") T value = (T)result[0];
    return value;
  }

  public static <E extends Throwable> void run(ThrowableRunnable<E> action) throws E {
    compute(() -> { action.run(); return null; });
  }

  /**
   * Runs the action on the calling thread here; the platform runs it on the event dispatch thread
   * and waits.
   */
  public static <T, E extends Throwable> T computeAndWait(ThrowableComputable<T, E> action) throws E {
    return compute(action);
  }

  @SuppressWarnings("unchecked")
  static <E extends Throwable> E rethrow(Throwable t) throws E {
    throw (E)t;
  }
}
