// Stand-in for the JavaScript plugin's resolve of a qualified name `A.b.c` from a place: the declarations indexed
// under that name.
package com.intellij.lang.javascript.psi.resolve

import com.intellij.psi.PsiElement
import com.intellij.psi.search.GlobalSearchScope

class ES6QualifiedNameResolver(private val place: PsiElement, private val includeImplicit: Boolean) {
  /**
   * Ignores includeImplicit; searches project scope only.
   */
  fun resolveQualifiedName(qualifiedName: String): Collection<PsiElement> =
    JSClassResolver.getInstance().findElementsByQNameIncludingImplicit(qualifiedName, GlobalSearchScope.projectScope(place.project))
}
