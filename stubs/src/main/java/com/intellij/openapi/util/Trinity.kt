// Stand-in for the host platform's triple of values.
package com.intellij.openapi.util

data class Trinity<A, B, C>(val first: A, val second: B, val third: C) {
  companion object {
    @JvmStatic fun <A, B, C> create(first: A, second: B, third: C): Trinity<A, B, C> = Trinity(first, second, third)
  }
}
