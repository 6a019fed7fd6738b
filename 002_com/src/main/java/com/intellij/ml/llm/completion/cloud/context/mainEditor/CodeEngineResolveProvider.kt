/*
 * Turns the PSI element under a caret pointer into the source positions its contributed references
 * resolve to, returned as a flow. The suspend resolve reads the pointer inside a read action. The
 * helpers then expand each reference to its targets and keep only targets that have a virtual path
 * and a text range.
 */
package com.intellij.ml.llm.completion.cloud.context.mainEditor

import ai.grazie.code.insight.model.ResolveProvider
import ai.grazie.code.insight.model.SourcePosition
import com.intellij.ml.llm.codeEngine.IJVirtualPath
import com.intellij.ml.llm.codeEngine.toVirtualPath
import com.intellij.openapi.application.readAction
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiPolyVariantReference
import com.intellij.psi.PsiReference
import com.intellij.psi.PsiReferenceService
import com.intellij.psi.SmartPsiElementPointer
import com.intellij.psi.util.startOffset
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.asFlow

class CodeEngineResolveProvider: ResolveProvider<IJVirtualPath, SmartPsiElementPointer<PsiElement>> {
  override fun isApplicable(path: IJVirtualPath): Boolean = true

  override suspend fun resolve(path: IJVirtualPath, caret: SmartPsiElementPointer<PsiElement>): Flow<SourcePosition<IJVirtualPath>> {
    val list = readAction {
      // If the pointer's element is gone, this yields an empty flow rather than failing.
      val element = caret.element ?: return@readAction emptyList()
      resolve(element)
    }
    return list.asFlow()
  }

  private fun resolve(element: PsiElement): List<SourcePosition<IJVirtualPath>> {
    return PsiReferenceService.getService().getContributedReferences(element)
      .flatMap { resolve(it) }
      .mapNotNull {
        // Targets with no containing file or no virtual file are dropped.
        val path: IJVirtualPath = it.containingFile?.virtualFile?.toVirtualPath() ?: return@mapNotNull null
        // elements without a text range have no position in the file
        it.textRange ?: return@mapNotNull null
        SourcePosition(path, it.startOffset)
      }
  }

  private fun resolve(reference: PsiReference): List<PsiElement> {
    // Poly-variant references contribute every resolve result, skipping results whose element is
    // null; other references contribute at most one target.
    return when (reference) {
      is PsiPolyVariantReference -> reference.multiResolve(false).mapNotNull { it.element }
      else -> listOfNotNull(reference.resolve())
    }
  }
}
