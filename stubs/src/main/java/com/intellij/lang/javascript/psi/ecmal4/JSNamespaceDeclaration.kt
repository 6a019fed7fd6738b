// Stand-in for the JavaScript plugin's PSI of a namespace declaration.
package com.intellij.lang.javascript.psi.ecmal4

import com.intellij.lang.javascript.psi.JSElement

interface JSNamespaceDeclaration : JSElement
