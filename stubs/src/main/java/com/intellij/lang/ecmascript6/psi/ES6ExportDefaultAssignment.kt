// Stand-in for the JavaScript plugin's PSI of `export default expr`: the declaration it exports, or the expression.
package com.intellij.lang.ecmascript6.psi

import com.intellij.lang.javascript.psi.JSElement
import com.intellij.lang.javascript.psi.JSExpression
import com.intellij.psi.PsiElement

interface ES6ExportDefaultAssignment : JSElement {
  /** The declaration exported, `f` of `export default function f() {}`; null for an expression. */
  val namedElement: PsiElement?
  /** The expression exported, `f` of `export default f`. */
  val expression: JSExpression?
  /** The declaration the default export is, `function f() {}` of `export default function f() {}`. */
  val stubSafeElement: JSElement? get() = children.filterIsInstance<JSElement>().firstOrNull()
  /** The name the default export refers to, `a` of `export default a`. */
  val initializerReference: String?
    get() = text.removePrefix("export").trim().removePrefix("default").trim().removeSuffix(";").takeIf { Regex("[\\w$]+").matches(it) }
}
