// Stand-in for the JavaScript plugin's substitution of generic parameters by types, by parameter name.
package com.intellij.lang.javascript.psi.types

import com.intellij.lang.javascript.psi.JSType

class JSTypeSubstitutor(val arguments: Map<String, JSType> = emptyMap()) {
  companion object {
    @JvmField
    val EMPTY: JSTypeSubstitutor = JSTypeSubstitutor()
  }

  fun substitute(type: JSType?): JSType? = if (type is JSNamedType) arguments[type.name] ?: type else type
}
