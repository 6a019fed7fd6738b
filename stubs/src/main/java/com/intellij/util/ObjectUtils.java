// Stand-in for the host platform's object helpers.
package com.intellij.util;

public final class ObjectUtils {
  private ObjectUtils() {}

  @SafeVarargs
  public static <T> T coalesce(T... options) {
    for (T option : options) if (option != null) return option;
    return null;
  }

  public static <T> T tryCast(Object obj, Class<T> clazz) {
    return clazz.isInstance(obj) ? clazz.cast(obj) : null;
  }
}
