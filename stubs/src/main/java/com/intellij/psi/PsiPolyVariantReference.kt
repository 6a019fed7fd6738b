// Stand-in for the host platform's reference that may resolve to several candidates.
package com.intellij.psi

interface PsiPolyVariantReference : PsiReference {
  fun multiResolve(incompleteCode: Boolean): Array<ResolveResult>
}
