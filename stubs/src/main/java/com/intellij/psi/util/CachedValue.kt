// Stand-in for the host platform's cached value: computed again once a dependency changed.
package com.intellij.psi.util

interface CachedValue<T> {
  val value: T
}
