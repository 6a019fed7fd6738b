// Stand-in for the JavaScript plugin's PSI of `new C(...)`.
package com.intellij.lang.javascript.psi

interface JSNewExpression : JSCallLikeExpression
