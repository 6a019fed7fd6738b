// Stand-in for the JavaScript plugin's type helpers: the types that admit any value.
package com.intellij.lang.javascript.psi

object JSTypeUtils {
  @JvmStatic
  fun isAnyType(type: JSType?): Boolean = type?.getTypeText() == "any" || type?.getTypeText() == "unknown"
}
