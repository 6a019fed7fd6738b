// Stand-in for the host platform's two-value holder.
package com.intellij.openapi.util;

/**
 * Unlike the platform's Pair, this one has no equals or hashCode, so two pairs are equal only when
 * they are the same object.
 */
public class Pair<A, B> {
  public final A first;
  public final B second;

  public Pair(A first, B second) {
    this.first = first;
    this.second = second;
  }

  public A getFirst() {
    return first;
  }

  public static <A, B> Pair<A, B> create(A first, B second) {
    return new Pair<>(first, second);
  }
}
