// Stand-in for the JavaScript plugin's array type: the type of its elements.
package com.intellij.lang.javascript.psi.types

import com.intellij.lang.javascript.psi.JSType

interface JSArrayType : JSType {
  val type: JSType?
}
