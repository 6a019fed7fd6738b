// Stand-in for the host platform's three-argument function.
package com.intellij.util;

@FunctionalInterface
public interface TripleFunction<A, B, C, R> {
  R fun(A a, B b, C c);
}
