// Stand-in for the JavaScript plugin's PSI of a typeof type, `typeof a`.
package com.intellij.lang.javascript.psi.ecma6

import com.intellij.lang.javascript.psi.JSExpression

interface TypeScriptTypeofType : JSTypeDeclaration {
  val expression: JSExpression? get() = null
}
