// Stand-in for the Java plugin's PSI: a name that refers to a declaration.
package com.intellij.psi

interface PsiJavaCodeReferenceElement : PsiElement {
  val referenceName: String?
  /** What the name stands for; null when nothing does. */
  fun resolve(): PsiElement?
  fun multiResolve(incompleteCode: Boolean): Array<ResolveResult>
}
