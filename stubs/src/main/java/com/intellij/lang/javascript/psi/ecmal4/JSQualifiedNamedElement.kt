// Stand-in for the JavaScript plugin's PSI of a declaration with a qualified name.
package com.intellij.lang.javascript.psi.ecmal4

import com.intellij.lang.javascript.psi.JSPsiElementBase

interface JSQualifiedNamedElement : JSPsiElementBase
