/*
 * Helpers for Dockerfile PSI code: checking whether an element is in the shell language, checking
 * whether a file name maps to the Dockerfile type, and finding the enclosing DockerPsiFile, either
 * directly or through an injection host. addProblem builds its problem descriptor itself, so
 * callers can pass a sub-range, quick fixes and end-of-line placement in one call.
 */
package com.intellij.docker.dockerFile.utils

import com.intellij.codeInspection.LocalQuickFix
import com.intellij.codeInspection.ProblemDescriptorBase
import com.intellij.codeInspection.ProblemHighlightType
import com.intellij.codeInspection.ProblemsHolder
import com.intellij.codeInspection.util.InspectionMessage
import com.intellij.docker.dockerFile.DockerFileType
import com.intellij.docker.dockerFile.DockerPsiFile
import com.intellij.lang.injection.InjectedLanguageManager
import com.intellij.openapi.fileTypes.FileTypeManager
import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiLanguageInjectionHost
import com.intellij.psi.util.PsiTreeUtil

val PsiElement.isShellElement: Boolean get() = language.id == "Shell Script"
internal fun isDockerFileName(name: String): Boolean {
  return DockerFileType.DOCKER_FILE_TYPE == FileTypeManager.getInstance().getFileTypeByFileName(name)
}

internal fun PsiElement?.findRoot(): DockerPsiFile? {
  return PsiTreeUtil.getParentOfType(this, DockerPsiFile::class.java)
}

/**
 * An injected fragment has its own PSI tree with no DockerPsiFile ancestor, so the search starts
 * from the host. For a non-injected element the host is null, and getParentOfType returns null for
 * a null start, giving false.
 */
fun PsiElement.isInjectedToDockerFile(): Boolean = findInjectionHost().findRoot() != null
fun PsiElement.findInjectionHost(): PsiLanguageInjectionHost? =
  InjectedLanguageManager.getInstance(project).getInjectionHost(this)

@Suppress("UnstableApiUsage")
fun ProblemsHolder.addProblem(
  psiElement: PsiElement,
  @InspectionMessage descriptionTemplate: String,
  highlightType: ProblemHighlightType = ProblemHighlightType.GENERIC_ERROR,
  rangeInElement: TextRange? = null,
  fixes: Array<LocalQuickFix>? = null,
  isAfterEndOfLine: Boolean = false,
) {
  // The same element is passed as both start and end of the problem. A null rangeInElement covers
  // the whole element, and isOnTheFly is taken from this holder.
  val descriptor = ProblemDescriptorBase(
    psiElement,
    psiElement,
    descriptionTemplate,
    fixes,
    highlightType,
    isAfterEndOfLine,
    rangeInElement,
    true,
    isOnTheFly
  )
  registerProblem(descriptor)
}
