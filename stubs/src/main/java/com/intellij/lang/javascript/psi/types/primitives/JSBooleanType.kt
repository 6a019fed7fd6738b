// Stand-in for the JavaScript plugin's primitive type `boolean`.
package com.intellij.lang.javascript.psi.types.primitives

import com.intellij.lang.javascript.psi.types.JSTypeImpl
import com.intellij.lang.javascript.psi.types.JSTypeSource

class JSBooleanType(source: JSTypeSource) : JSTypeImpl(source) {
  override fun getTypeText(): String = "boolean"
}
