// Stand-in for the JavaScript plugin's scope processor that keeps every declaration of a name.
package com.intellij.lang.javascript.psi.util

import com.intellij.lang.javascript.psi.JSDefinitionExpression
import com.intellij.lang.javascript.psi.JSNamedElement
import com.intellij.psi.PsiElement
import com.intellij.psi.scope.PsiScopeProcessor

class JSMergeResolveProcessor(private val name: String, private val includeDefinitions: Boolean) : PsiScopeProcessor {
  val results: MutableList<PsiElement> = mutableListOf()

  override fun execute(element: PsiElement): Boolean {
    if ((includeDefinitions || element !is JSDefinitionExpression) && (element as? JSNamedElement)?.name == name) results.add(element)
    return true
  }
}
