// Stand-in for the JavaScript plugin's generic arguments a namespace type carries from its outer generic types.
package com.intellij.lang.javascript.psi.types

import com.intellij.lang.javascript.psi.JSType

object JSTypeWithOuterGenerics {
  @JvmStatic
  fun getGenericArguments(type: JSType?): JSTypeSubstitutor? = null
}
