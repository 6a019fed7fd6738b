// Stand-in for the JavaScript plugin's generic type `T<A, B>`: the type and its arguments.
package com.intellij.lang.javascript.psi.types

import com.intellij.lang.javascript.psi.JSType

class JSGenericTypeImpl(source: JSTypeSource, val type: JSType, val arguments: List<JSType>) : JSTypeImpl(source) {
  override fun getTypeText(): String = type.getTypeText() + arguments.joinToString(", ", "<", ">") { it.getTypeText() }
}
