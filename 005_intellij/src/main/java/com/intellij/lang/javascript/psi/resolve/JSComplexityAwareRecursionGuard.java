package com.intellij.lang.javascript.psi.resolve;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.HashSet;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

/**
 * Computes a value for a key once: a stored value is handed back, a key already being computed on this thread (a
 * recursion) or one nested deeper than the tracker allows gives null, and a computed value is stored.
 */
public class JSComplexityAwareRecursionGuard<K> {
  private final ThreadLocal<Set<K>> myInProgress = ThreadLocal.withInitial(HashSet::new);

  public static final class JSComplexityAwareCachedValue<T> {
    private final T myValue;

    public JSComplexityAwareCachedValue(T value) {
      myValue = value;
    }

    public T getValue() {
      return myValue;
    }
  }

  public <T> @Nullable T getCachedValue(@NotNull K key,
                                        @NotNull JSEvaluatorComplexityTracker tracker,
                                        @NotNull Supplier<JSComplexityAwareCachedValue<T>> getCached,
                                        @NotNull Consumer<JSComplexityAwareCachedValue<T>> store,
                                        @NotNull Function<K, T> compute) {
    // A stored value comes back before any depth or recursion check, even past the tracker's
    // limit.
    JSComplexityAwareCachedValue<T> cached = getCached.get();
    if (cached != null) return cached.getValue();
    Set<K> inProgress = myInProgress.get();
    // The tracker is entered before the key check, so a recursive hit still takes a level, which
    // the outer finally gives back.
    if (!tracker.enter()) return null;
    try {
      // A repeated key on this thread is a cycle: null, nothing stored, so a later call computes
      // again.
      if (!inProgress.add(key)) return null;
      try {
        T value = compute.apply(key);
        // A null result is stored too; the wrapper keeps a stored null apart from no value.
        store.accept(new JSComplexityAwareCachedValue<>(value));
        return value;
      }
      finally {
        // The key is removed even when compute throws; otherwise it would block this thread for
        // good.
        inProgress.remove(key);
      }
    }
    finally {
      tracker.exit();
    }
  }
}
