// Stand-in for the host platform's one candidate of a reference's resolution.
package com.intellij.psi

interface ResolveResult {
  val element: PsiElement?
}
