// Stand-in for the host platform's base of intention actions: named by its class, always available, doing nothing.
package com.intellij.codeInsight.intention.impl

import com.intellij.codeInsight.intention.IntentionAction
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiFile

abstract class BaseIntentionAction : IntentionAction {
  override fun getText(): String = javaClass.simpleName
  override fun getFamilyName(): String = text
  override fun isAvailable(project: Project, editor: Editor?, file: PsiFile?): Boolean = true
  override fun invoke(project: Project, editor: Editor?, file: PsiFile?) {}
  override fun startInWriteAction(): Boolean = true
}
