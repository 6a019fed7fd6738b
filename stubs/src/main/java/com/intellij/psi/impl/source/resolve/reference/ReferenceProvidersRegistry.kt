// Stand-in for the host platform's registry of reference providers: the references they give an element. The
// stand-in's PSI elements carry their references themselves.
package com.intellij.psi.impl.source.resolve.reference

import com.intellij.psi.PsiElement
import com.intellij.psi.PsiReference

object ReferenceProvidersRegistry {
  @JvmStatic
  fun getReferencesFromProviders(context: PsiElement): Array<PsiReference> = context.references
}
