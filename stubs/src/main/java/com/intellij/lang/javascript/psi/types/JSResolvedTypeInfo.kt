// Stand-in for the JavaScript plugin's result of resolving a type: its declarations.
package com.intellij.lang.javascript.psi.types

import com.intellij.psi.PsiElement

class JSResolvedTypeInfo(val declarations: List<PsiElement>) {
  /** The first declaration of the given kind. */
  fun getDeclarationOfType(kind: Class<*>): PsiElement? = declarations.firstOrNull { kind.isInstance(it) }
}
