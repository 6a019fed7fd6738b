// Stand-in for the JavaScript plugin's type `undefined`.
package com.intellij.lang.javascript.psi.types.primitives

import com.intellij.lang.javascript.psi.JSType

class JSUndefinedType : JSType {
  override val typeText = "undefined"
}
