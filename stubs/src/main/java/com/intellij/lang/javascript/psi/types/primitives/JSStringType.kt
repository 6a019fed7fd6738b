// Stand-in for the JavaScript plugin's primitive type `string`.
package com.intellij.lang.javascript.psi.types.primitives

import com.intellij.lang.javascript.psi.types.JSTypeImpl
import com.intellij.lang.javascript.psi.types.JSTypeSource

class JSStringType(source: JSTypeSource) : JSTypeImpl(source) {
  override fun getTypeText(): String = "string"
}
