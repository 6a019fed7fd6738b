// Stand-in for the JavaScript plugin's PSI of a string literal type, `"k"`.
package com.intellij.lang.javascript.psi.ecma6

import com.intellij.lang.javascript.psi.JSExpression

interface TypeScriptStringLiteralType : JSTypeDeclaration {
  val expression: JSExpression? get() = null
}
