// Stand-in for the host platform's object helpers.
package com.intellij.util;

public final class ObjectUtils {
  private ObjectUtils() {}

  @SafeVarargs
  public static <T> T coalesce(T... options) {
    for (T option : options) if (option != null) return option;
    return null;
  }

  /** The mapping of [value]; null for null. */
  public static <T, R> R doIfNotNull(T value, java.util.function.Function<? super T, ? extends R> mapping) {
    return value == null ? null : mapping.apply(value);
  }

  public static <T> T tryCast(Object obj, Class<T> clazz) {
    return clazz.isInstance(obj) ? clazz.cast(obj) : null;
  }
}
