// Stand-in for the host platform's computation that returns a value.
package com.intellij.openapi.util

fun interface Computable<T> {
  fun compute(): T
}
