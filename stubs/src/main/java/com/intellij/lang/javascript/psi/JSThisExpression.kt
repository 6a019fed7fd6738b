// Stand-in for the JavaScript plugin's PSI of the expression `this`.
package com.intellij.lang.javascript.psi

interface JSThisExpression : JSExpression
