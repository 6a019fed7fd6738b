// Stand-in for the JavaScript plugin's index of declarations by qualified name. The stand-in parses no file: the
// declarations are those handed to it (as the host's indexer would), found when their file is in the scope searched.
package com.intellij.lang.javascript.psi.resolve

import com.intellij.lang.javascript.psi.JSPsiElementBase
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.util.Processor
import java.util.concurrent.CopyOnWriteArrayList

class JSClassResolver private constructor() {
  enum class IncludeLocalMembersOptions { ALL, NONE }

  private val indexed = CopyOnWriteArrayList<Pair<String, JSPsiElementBase>>()

  /** Indexes [element] under [qualifiedName]. */
  fun addElement(qualifiedName: String, element: JSPsiElementBase) {
    indexed.add(qualifiedName to element)
  }

  private fun inScope(element: PsiElement, scope: GlobalSearchScope): Boolean =
    element.containingFile?.virtualFile.let { it == null || scope.contains(it) }

  fun findElementsByQNameIncludingImplicit(qualifiedName: String, scope: GlobalSearchScope): Collection<JSPsiElementBase> =
    indexed.filter { it.first == qualifiedName && inScope(it.second, scope) }.map { it.second }

  fun findElementsByQName(qualifiedName: String, scope: GlobalSearchScope, project: Project): Collection<PsiElement> =
    findElementsByQNameIncludingImplicit(qualifiedName, scope)

  fun processElementsByQNameIncludingImplicit(qualifiedName: String, scope: GlobalSearchScope, options: IncludeLocalMembersOptions,
                                              processor: Processor<in JSPsiElementBase>): Boolean =
    findElementsByQNameIncludingImplicit(qualifiedName, scope).all { processor.process(it) }

  companion object {
    private val instance = JSClassResolver()

    @JvmStatic
    fun getInstance(): JSClassResolver = instance
  }
}
