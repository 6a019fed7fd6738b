// Stand-in for the JavaScript plugin's array type `T[]`.
package com.intellij.lang.javascript.psi.types

import com.intellij.lang.javascript.psi.JSType

class JSArrayTypeImpl(override val type: JSType?, source: JSTypeSource) : JSTypeImpl(source), JSArrayType {
  override fun getTypeText(): String = (type?.getTypeText() ?: "any") + "[]"
}
