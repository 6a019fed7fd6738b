// Stand-in for the JavaScript plugin's type `undefined`.
package com.intellij.lang.javascript.psi.types.primitives

import com.intellij.lang.javascript.psi.JSType
import com.intellij.lang.javascript.psi.types.JSTypeSource

class JSUndefinedType(override val source: JSTypeSource) : JSType {
  override fun getTypeText(): String = "undefined"
  override fun withNewSource(source: JSTypeSource): JSType = JSUndefinedType(source)
}
