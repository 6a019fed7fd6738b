// Stand-in for the host platform's value on a run target; here the target is this machine, so every value is known.
package com.intellij.execution.target.value;

import java.util.Collection;
import java.util.List;
import java.util.function.Function;

public final class TargetValue<T> {
  private final T myValue;

  private TargetValue(T value) {
    myValue = value;
  }

  public static <T> TargetValue<T> fixed(T value) {
    return new TargetValue<>(value);
  }

  public static <T, R> TargetValue<R> map(TargetValue<T> value, Function<? super T, ? extends R> mapper) {
    return new TargetValue<>(mapper.apply(value.myValue));
  }

  public static <T> TargetValue<T> composite(Collection<TargetValue<T>> values, Function<? super Collection<T>, ? extends T> joiner) {
    return new TargetValue<>(joiner.apply(values.stream().map(v -> v.myValue).toList()));
  }

  /**
   * Known at once here; the platform's target values are promises.
   */
  public T getValue() {
    return myValue;
  }
}
