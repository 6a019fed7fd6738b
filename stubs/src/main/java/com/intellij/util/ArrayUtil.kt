// Stand-in for the host platform's array helpers.
package com.intellij.util

object ArrayUtil {
  @JvmStatic fun <T> getFirstElement(array: Array<out T>?): T? = array?.firstOrNull()

  @JvmStatic fun copyOf(array: Array<String>): Array<String> = array.copyOf()

  /** Whether [array] holds [element]. */
  @JvmStatic fun <T> contains(element: T?, array: Array<out T>): Boolean = element in array
}
