// Stand-in for the JavaScript plugin's primitive type `number`.
package com.intellij.lang.javascript.psi.types.primitives

import com.intellij.lang.javascript.psi.types.JSTypeImpl
import com.intellij.lang.javascript.psi.types.JSTypeSource

class JSNumberType(source: JSTypeSource) : JSTypeImpl(source) {
  override fun getTypeText(): String = "number"
}
