// Stand-in for the host platform's pointer: gets an object back later, or null once it is gone.
package com.intellij.model

fun interface Pointer<T> {
  fun dereference(): T?
}
