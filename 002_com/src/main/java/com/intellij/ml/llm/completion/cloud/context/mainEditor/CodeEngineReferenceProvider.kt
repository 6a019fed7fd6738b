/*
 * Gives a code-engine model the references found in a file by walking the file's PSI tree and
 * keeping each element that has contributed references. Each kept element is returned as a smart
 * pointer. text later resolves a pointer back to its current source text. All PSI access runs
 * inside read actions, and the smart pointers let an element be looked up again after collection
 * ends.
 */
package com.intellij.ml.llm.completion.cloud.context.mainEditor

import ai.grazie.code.insight.model.ReferenceProvider
import com.intellij.ml.llm.codeEngine.IJVirtualPath
import com.intellij.openapi.application.readAction
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiManager
import com.intellij.psi.PsiReferenceService
import com.intellij.psi.SmartPointerManager
import com.intellij.psi.SmartPsiElementPointer
import com.intellij.psi.SyntaxTraverser
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.asFlow
import kotlinx.coroutines.flow.emptyFlow

class CodeEngineReferenceProvider(
    private val project: Project,
) : ReferenceProvider<IJVirtualPath, SmartPsiElementPointer<PsiElement>> {
    override suspend fun isApplicable(path: IJVirtualPath) = true

    /**
     * Returns null when the pointer no longer resolves to an element.
     */
    override suspend fun text(path: IJVirtualPath, reference: SmartPsiElementPointer<PsiElement>) = readAction {
        reference.element?.text
    }

    override suspend fun collectReferences(path: IJVirtualPath): Flow<SmartPsiElementPointer<PsiElement>> {
        // A path with no backing file produces no references.
        val file = path.file ?: return emptyFlow()
        val psiManager = PsiManager.getInstance(project)
        val psiReferenceService = PsiReferenceService.getService()
        val smartPointerManager = SmartPointerManager.getInstance(project)
        // The list is built with toList inside the read action, so the tree is not walked after
        // the lock is released. The returned flow only replays the stored pointers.
        val references = readAction {
            SyntaxTraverser.psiTraverser(psiManager.findFile(file)).filter {
                psiReferenceService.getContributedReferences(it).isNotEmpty()
            }.map {
                smartPointerManager.createSmartPsiElementPointer(it)
            }.toList()
        }
        return references.asFlow()
    }
}
