// Stand-in for the JavaScript plugin's type `void`.
package com.intellij.lang.javascript.psi.types.primitives

import com.intellij.lang.javascript.psi.JSType
import com.intellij.lang.javascript.psi.types.JSTypeSource

class JSVoidType(override val source: JSTypeSource) : JSType {
  override fun getTypeText(): String = "void"
  override fun withNewSource(source: JSTypeSource): JSType = JSVoidType(source)
}
