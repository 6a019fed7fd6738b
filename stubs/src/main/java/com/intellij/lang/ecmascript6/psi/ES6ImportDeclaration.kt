// Stand-in for the JavaScript plugin's PSI of an import declaration.
package com.intellij.lang.ecmascript6.psi

import com.intellij.psi.PsiElement

interface ES6ImportDeclaration : PsiElement {
  val fromClause: ES6FromClause?
}
