// Stand-in for the host platform's code vision provider over PSI: for each accepted element of an accepted file, a
// hint shown above it, and what a click on it does.
package com.intellij.codeInsight.hints.codeVision

import com.intellij.codeInsight.codeVision.CodeVisionRelativeOrdering
import com.intellij.openapi.editor.Editor
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import java.awt.event.MouseEvent

abstract class CodeVisionProviderBase {
  class CodeVisionInfo(val text: String, val count: Int? = null)

  abstract fun acceptsFile(file: PsiFile): Boolean
  abstract fun acceptsElement(element: PsiElement): Boolean
  abstract fun getHint(element: PsiElement, file: PsiFile): String?
  open fun getVisionInfo(element: PsiElement, file: PsiFile): CodeVisionInfo? = getHint(element, file)?.let { CodeVisionInfo(it) }
  abstract fun handleClick(editor: Editor, element: PsiElement, event: MouseEvent?)
  open fun logClickToFUS(element: PsiElement, hint: String) {}
  abstract fun getRelativeOrderings(): List<CodeVisionRelativeOrdering>
  abstract fun getId(): String
}
