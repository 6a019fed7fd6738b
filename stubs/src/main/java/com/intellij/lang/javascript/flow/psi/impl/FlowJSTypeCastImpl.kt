// Stand-in for the JavaScript plugin's PSI of a Flow type cast, `(expr: Type)`.
package com.intellij.lang.javascript.flow.psi.impl

import com.intellij.lang.javascript.psi.JSExpression
import com.intellij.lang.javascript.psi.ecma6.JSTypeDeclaration

abstract class FlowJSTypeCastImpl : JSExpression {
  abstract val resultType: JSTypeDeclaration?
}
