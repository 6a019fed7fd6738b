// Stand-in for the JavaScript plugin's walk over the declarations of the scopes around an element.
package com.intellij.lang.javascript.dialects

import com.intellij.lang.ecmascript6.psi.ES6ImportSpecifier
import com.intellij.lang.javascript.psi.JSFunction
import com.intellij.lang.javascript.psi.JSNamedElement
import com.intellij.lang.javascript.psi.JSParameter
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.scope.PsiScopeProcessor

class JSStubBasedScopeHandler {
  /**
   * Shows [processor] the named declarations of the innermost function or file around [context] (not entering nested
   * functions), then, when [includeParentScopes], those of each scope outside it; stops when the processor does.
   */
  fun processDeclarationsInScope(context: PsiElement, processor: PsiScopeProcessor, includeParentScopes: Boolean): Boolean {
    var scope: PsiElement? = generateSequence(context) { it.parent }.firstOrNull { it is JSFunction || it is PsiFile }
    while (scope != null) {
      if (scope is JSFunction) scope.parameterList?.children?.forEach { if (it is JSNamedElement && !processor.execute(it)) return false }
      if (!walk(scope, processor)) return false
      if (!includeParentScopes) return true
      scope = scope.parent?.let { p -> generateSequence(p) { it.parent }.firstOrNull { it is JSFunction || it is PsiFile } }
    }
    return true
  }

  private fun walk(element: PsiElement, processor: PsiScopeProcessor): Boolean {
    for (child in element.children) {
      // an imported name with an alias, `{a as b}`, declares the alias
      if (child is JSNamedElement && child !is JSParameter && (child as? ES6ImportSpecifier)?.alias == null && !processor.execute(child)) return false
      if (child !is JSFunction && !walk(child, processor)) return false
    }
    return true
  }
}
