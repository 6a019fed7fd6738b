// Stand-in for the JavaScript plugin's PSI of a variable statement, `let a = 1, b`.
package com.intellij.lang.javascript.psi

interface JSVarStatement : JSElement
