// Stand-in for the JavaScript plugin's tuple type `[A, B]`: its element types and lengths.
package com.intellij.lang.javascript.psi.types

import com.intellij.lang.javascript.psi.JSType

class JSTupleType(source: JSTypeSource, val types: List<JSType>, val minLength: Int = types.size, val maxLength: Int = types.size) : JSTypeImpl(source) {
  override fun getTypeText(): String = types.joinToString(", ", "[", "]") { it.getTypeText() }
}
