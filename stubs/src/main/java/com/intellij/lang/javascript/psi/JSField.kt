// Stand-in for the JavaScript plugin's PSI of a class field.
package com.intellij.lang.javascript.psi

interface JSField : JSVariable, JSNamedElement
