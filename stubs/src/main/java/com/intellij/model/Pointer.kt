// Stand-in for the host platform's pointer: gets an object back later, or null once it is gone.
package com.intellij.model

fun interface Pointer<T> {
  fun dereference(): T?

  companion object {
    /** A pointer that holds [value] itself. */
    @JvmStatic fun <T> hardPointer(value: T): Pointer<T> = Pointer { value }
  }
}
