// Stand-in for the host platform's recursion manager: guards that stop a computation from reentering itself.
package com.intellij.openapi.util

object RecursionManager {
  @JvmStatic
  fun <T> createGuard(id: String): RecursionGuard<T> = RecursionGuard(id)
}
