// Stand-in for the host platform's mutable int holder.
package com.intellij.openapi.util

class IntRef(private var value: Int = 0) {
  fun get(): Int = value
  fun set(value: Int) { this.value = value }
}
