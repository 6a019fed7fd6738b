// Stand-in for the host platform's common functions.
package com.intellij.util;

public final class Functions {
  private Functions() {}

  public static <A> Function<A, A> id() {
    return a -> a;
  }
}
