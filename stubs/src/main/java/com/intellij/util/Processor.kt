// Stand-in for the host platform's processor: takes items one by one, false to stop.
package com.intellij.util

fun interface Processor<T> {
  fun process(t: T): Boolean
}
