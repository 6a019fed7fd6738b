// Stand-in for the JavaScript plugin's lexical scopes: the function an element stands in, else its file.
package com.intellij.lang.javascript.psi.impl

import com.intellij.lang.javascript.psi.JSFunction
import com.intellij.psi.PsiElement
import com.intellij.psi.util.PsiTreeUtil

object JSUseScopeProvider {
  @JvmStatic
  fun getLexicalScopeOrFile(element: PsiElement): PsiElement? = PsiTreeUtil.getParentOfType(element, JSFunction::class.java) ?: element.containingFile
}
