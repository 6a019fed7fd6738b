// Stand-in for the JavaScript plugin's PSI of a tagged template, tag`a${x}b`: the tag and the substituted expressions.
package com.intellij.lang.javascript.psi.ecma6

import com.intellij.lang.javascript.psi.JSExpression

interface ES6TaggedTemplateExpression : JSExpression {
  val tag: JSExpression?
  val arguments: Array<JSExpression>
}
