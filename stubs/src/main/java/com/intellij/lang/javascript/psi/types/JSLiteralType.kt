// Stand-in for the JavaScript plugin's type of one literal value, which may widen to its primitive where it is used.
package com.intellij.lang.javascript.psi.types

import com.intellij.lang.javascript.psi.JSType

interface JSLiteralType : JSType {
  fun copyWithAllowWidening(allowWidening: Boolean): JSType
}
