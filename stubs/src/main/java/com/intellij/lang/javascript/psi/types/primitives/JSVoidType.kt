// Stand-in for the JavaScript plugin's type `void`.
package com.intellij.lang.javascript.psi.types.primitives

import com.intellij.lang.javascript.psi.JSType

class JSVoidType : JSType {
  override val typeText = "void"
}
