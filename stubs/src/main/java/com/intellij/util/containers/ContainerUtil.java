// Stand-in for the host platform's collection helpers.
package com.intellij.util.containers;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.Function;
import java.util.function.Predicate;

public final class ContainerUtil {
  private ContainerUtil() {
  }

  public static <T> java.util.Set<T> createWeakSet() {
    return java.util.Collections.synchronizedSet(java.util.Collections.newSetFromMap(new java.util.WeakHashMap<>()));
  }

  /** A map that holds its values weakly: an entry is gone once nothing else holds its value. */
  public static <K, V> java.util.Map<K, V> createWeakValueMap() {
    java.util.Map<K, java.lang.ref.WeakReference<V>> refs = new java.util.concurrent.ConcurrentHashMap<>();
    return new java.util.AbstractMap<>() {
      @Override public V get(Object key) { java.lang.ref.WeakReference<V> ref = refs.get(key); return ref == null ? null : ref.get(); }
      @Override public V put(K key, V value) { java.lang.ref.WeakReference<V> old = refs.put(key, new java.lang.ref.WeakReference<>(value)); return old == null ? null : old.get(); }
      @Override public V remove(Object key) { java.lang.ref.WeakReference<V> old = refs.remove(key); return old == null ? null : old.get(); }
      @Override public java.util.Set<Entry<K, V>> entrySet() {
        java.util.Set<Entry<K, V>> entries = new java.util.LinkedHashSet<>();
        refs.forEach((k, ref) -> { V v = ref.get(); if (v != null) entries.add(new SimpleImmutableEntry<>(k, v)); });
        return entries;
      }
    };
  }

  /** The elements of both, each once, in order. */
  public static <T> java.util.Set<T> union(Collection<? extends T> first, Collection<? extends T> second) {
    java.util.Set<T> result = new java.util.LinkedHashSet<>(first);
    result.addAll(second);
    return result;
  }

  /** A list that is safe to change while others read it. */
  public static <T> ConcurrentList<T> createConcurrentList() {
    class Impl extends java.util.concurrent.CopyOnWriteArrayList<T> implements ConcurrentList<T> {
    }
    return new Impl();
  }

  public static <T> java.util.Set<T> newConcurrentSet() {
    return java.util.concurrent.ConcurrentHashMap.newKeySet();
  }

  public static <T> List<T> filter(Collection<? extends T> collection, com.intellij.openapi.util.Condition<? super T> condition) {
    List<T> result = new java.util.ArrayList<>();
    for (T t : collection) if (condition.value(t)) result.add(t);
    return result;
  }

  public static <T> T getFirstItem(List<? extends T> items) {
    return items == null || items.isEmpty() ? null : items.get(0);
  }

  public static <T> java.util.ArrayList<T> newArrayList(Iterable<? extends T> elements) {
    java.util.ArrayList<T> result = new java.util.ArrayList<>();
    elements.forEach(result::add);
    return result;
  }

  /** A list of the element, or an empty one for null. */
  public static <T> @org.jetbrains.annotations.NotNull List<T> createMaybeSingletonList(@org.jetbrains.annotations.Nullable T element) {
    return element == null ? java.util.Collections.emptyList() : java.util.Collections.singletonList(element);
  }

  /** The non-null results of the mapping of each element of the array, in order. */
  public static <T, V> List<V> mapNotNull(T[] array, Function<? super T, ? extends V> mapping) {
    List<V> result = new ArrayList<>();
    for (T t : array) {
      V v = mapping.apply(t);
      if (v != null) result.add(v);
    }
    return result;
  }

  public static <T> boolean addIfNotNull(Collection<? super T> collection, T element) {
    return element != null && collection.add(element);
  }

  public static <T> List<T> emptyList() {
    return java.util.Collections.emptyList();
  }

  /** The results of the mapping of each element, in order. */
  public static <T, V> List<V> map(Collection<? extends T> collection, Function<? super T, ? extends V> mapping) {
    List<V> result = new ArrayList<>(collection.size());
    for (T t : collection) result.add(mapping.apply(t));
    return result;
  }

  /** The results of the mapping of each element of the array, in order. */
  public static <T, V> List<V> map(T[] array, Function<? super T, ? extends V> mapping) {
    return map(java.util.Arrays.asList(array), mapping);
  }

  public static <T, V> V[] map(T[] array, Function<? super T, ? extends V> mapping, V[] emptyArray) {
    return map(array, mapping).toArray(emptyArray);
  }

  @SafeVarargs
  public static <T> java.util.Set<T> newHashSet(T... elements) {
    return new java.util.HashSet<>(java.util.Arrays.asList(elements));
  }

  /** Adds the elements to the collection. */
  @SafeVarargs
  public static <T> void addAll(Collection<? super T> collection, T... elements) {
    java.util.Collections.addAll(collection, elements);
  }

  /** Adds the elements of the iterable to the collection. */
  public static <T> void addAll(Collection<? super T> collection, Iterable<? extends T> elements) {
    for (T t : elements) collection.add(t);
  }

  public static <T> boolean exists(Iterable<? extends T> items, Predicate<? super T> condition) {
    for (T item : items) if (condition.test(item)) return true;
    return false;
  }

  public static <T> List<T> filter(T[] array, com.intellij.openapi.util.Condition<? super T> condition) {
    return filter(java.util.Arrays.asList(array), condition);
  }

  /** Whether an element of the array satisfies the condition. */
  public static <T> boolean exists(T[] array, Predicate<? super T> condition) {
    for (T t : array) if (condition.test(t)) return true;
    return false;
  }

  /** The first element, or null when there is none. */
  public static <T> T getFirstItem(Collection<? extends T> collection) {
    return collection == null || collection.isEmpty() ? null : collection.iterator().next();
  }

  /** The elements that are not null, in order. */
  public static <T> List<T> skipNulls(Collection<? extends T> collection) {
    List<T> result = new ArrayList<>();
    for (T t : collection) if (t != null) result.add(t);
    return result;
  }

  /** The set of the results of the mapping of each element. */
  public static <T, V> java.util.Set<V> map2Set(Collection<? extends T> collection, Function<? super T, ? extends V> mapping) {
    java.util.Set<V> result = new java.util.HashSet<>();
    for (T t : collection) result.add(mapping.apply(t));
    return result;
  }

  /** The elements in reverse order. */
  public static <T> List<T> reverse(List<? extends T> list) {
    // This is a copy, so later changes to the list do not show, unlike the platform's reversed
    // view.
    List<T> result = new ArrayList<>(list);
    java.util.Collections.reverse(result);
    return result;
  }

  public static <T> void sort(T[] array, java.util.Comparator<? super T> comparator) {
    java.util.Arrays.sort(array, comparator);
  }

  /** The elements of the mapping of each element, one after another. */
  public static <T, V> List<V> flatMap(Iterable<? extends T> iterable, Function<? super T, ? extends Collection<? extends V>> mapping) {
    List<V> result = new ArrayList<>();
    for (T t : iterable) result.addAll(mapping.apply(t));
    return result;
  }

  /** The first element that satisfies the condition, or null. */
  public static <T> T find(Iterable<? extends T> iterable, Predicate<? super T> condition) {
    for (T t : iterable) {
      if (condition.test(t)) return t;
    }
    return null;
  }

  /** The first element that is an instance of the class, or null. */
  public static <T, U extends T> U findInstance(Iterable<? extends T> iterable, Class<? extends U> aClass) {
    for (T t : iterable) {
      if (aClass.isInstance(t)) return aClass.cast(t);
    }
    return null;
  }
}
