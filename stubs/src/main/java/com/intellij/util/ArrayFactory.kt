// Stand-in for the host platform's maker of typed arrays.
package com.intellij.util

fun interface ArrayFactory<T> {
  fun create(count: Int): Array<T>
}
