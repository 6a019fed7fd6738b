// Stand-in for the host platform's array helpers.
package com.intellij.util;

import java.util.Objects;

public final class ArrayUtil {
  private ArrayUtil() {}

  @SafeVarargs
  public static <T> boolean contains(T o, T... array) {
    for (T t : array) if (Objects.equals(t, o)) return true;
    return false;
  }
}
