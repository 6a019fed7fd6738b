// Stand-in for the JavaScript plugin's lexical scopes: the function an element stands in, else its file.
package com.intellij.lang.javascript.psi.impl

import com.intellij.lang.javascript.psi.JSFunction
import com.intellij.psi.PsiElement
import com.intellij.psi.util.PsiTreeUtil

object JSUseScopeProvider {
  /** The element a declaration is visible in: its function, else its file when that is a module; null for a global. */
  @JvmStatic
  fun getUseScopeElement(element: PsiElement): PsiElement? = PsiTreeUtil.getParentOfType(element, JSFunction::class.java)
    ?: (element.containingFile as? com.intellij.lang.javascript.psi.JSFile)?.takeIf { it.getModuleStatus() != com.intellij.lang.javascript.psi.JSModuleStatusOwner.ModuleStatus.NONE }

  @JvmStatic
  fun getLexicalScopeOrFile(element: PsiElement): PsiElement? = PsiTreeUtil.getParentOfType(element, JSFunction::class.java) ?: element.containingFile
}
