// Stand-in for the host platform's exception helpers.
package com.intellij.util;

public final class ExceptionUtil {
  private ExceptionUtil() {}

  public static void rethrowUnchecked(Throwable t) {
    if (t instanceof RuntimeException) throw (RuntimeException)t;
    if (t instanceof Error) throw (Error)t;
  }
}
