// Stand-in for the JavaScript plugin's PSI of a named declaration (function, variable, member).
package com.intellij.lang.javascript.psi

interface JSPsiElementBase : JSNamedElement
