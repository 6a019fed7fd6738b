// Stand-in for the JavaScript plugin's PSI of a name in the braces of an import.
package com.intellij.lang.ecmascript6.psi

import com.intellij.psi.PsiElement

interface ES6ImportSpecifier : PsiElement {
  val declaration: ES6ImportDeclaration?
}
