// Stand-in for the JavaScript plugin's code fragment of an expression (as typed in a debugger's watch).
package com.intellij.lang.javascript.psi

interface JSExpressionCodeFragment : JSFile
