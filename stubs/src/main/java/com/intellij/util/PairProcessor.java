// Stand-in for the host platform's processor of pairs: false stops.
package com.intellij.util;

@FunctionalInterface
public interface PairProcessor<S, T> {
  boolean process(S first, T second);
}
