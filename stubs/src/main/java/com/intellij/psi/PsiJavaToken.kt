// Stand-in for the Java plugin's PSI: a token of Java code.
package com.intellij.psi

interface PsiJavaToken : PsiElement {
  val tokenType: com.intellij.psi.tree.IElementType
}
