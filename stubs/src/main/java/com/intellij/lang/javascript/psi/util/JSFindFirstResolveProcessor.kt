// Stand-in for the JavaScript plugin's scope processor that keeps the first declaration of a name.
package com.intellij.lang.javascript.psi.util

import com.intellij.lang.javascript.psi.JSDefinitionExpression
import com.intellij.lang.javascript.psi.JSNamedElement
import com.intellij.psi.PsiElement
import com.intellij.psi.scope.PsiScopeProcessor

class JSFindFirstResolveProcessor(private val name: String, private val includeDefinitions: Boolean) : PsiScopeProcessor {
  var result: PsiElement? = null
    private set

  override fun execute(element: PsiElement): Boolean {
    if (!includeDefinitions && element is JSDefinitionExpression) return true
    if ((element as? JSNamedElement)?.name != name) return true
    result = element
    return false
  }
}
