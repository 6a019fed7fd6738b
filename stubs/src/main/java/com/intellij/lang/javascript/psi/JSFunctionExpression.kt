// Stand-in for the JavaScript plugin's PSI of a function expression.
package com.intellij.lang.javascript.psi

interface JSFunctionExpression : JSFunction, JSExpression
