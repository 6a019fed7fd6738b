// Stand-in for the host platform's computation of a cached value from a parameter.
package com.intellij.psi.util

fun interface ParameterizedCachedValueProvider<T, P> {
  fun compute(param: P): CachedValueProvider.Result<T>?
}
