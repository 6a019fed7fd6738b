// Stand-in for the JavaScript plugin's generic type `T<A, B>`: the type and its arguments.
package com.intellij.lang.javascript.psi.types

import com.intellij.lang.javascript.psi.JSType

class JSGenericTypeImpl(source: JSTypeSource, val type: JSType, val arguments: List<JSType>) : JSTypeImpl(source) {
  override val typeText: String get() = type.typeText + arguments.joinToString(", ", "<", ">") { it.typeText }
}
