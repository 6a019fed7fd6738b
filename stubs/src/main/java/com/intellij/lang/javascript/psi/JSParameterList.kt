// Stand-in for the JavaScript plugin's PSI of a function's parameter list, `(a, b)`.
package com.intellij.lang.javascript.psi

interface JSParameterList : JSElement
