// Stand-in for the JavaScript plugin's PSI of an expression with a name, such as a named class expression.
package com.intellij.lang.javascript.psi

interface JSNamedExpression : JSNamedElement, JSExpression
