// Stand-in for the host platform's visitor of the declarations of a scope.
package com.intellij.psi.scope

import com.intellij.psi.PsiElement

fun interface PsiScopeProcessor {
  /** Takes one declaration; false stops the walk. */
  fun execute(element: PsiElement): Boolean
}
