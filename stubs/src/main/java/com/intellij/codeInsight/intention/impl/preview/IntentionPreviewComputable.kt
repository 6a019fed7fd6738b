// Stand-in for the host platform's computation of an intention's preview: this stand-in describes the action in HTML.
package com.intellij.codeInsight.intention.impl.preview

import com.intellij.codeInsight.intention.IntentionAction
import com.intellij.codeInsight.intention.preview.IntentionPreviewInfo
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiFile
import java.util.concurrent.Callable

class IntentionPreviewComputable(
  private val project: Project, private val action: IntentionAction, private val file: PsiFile, private val editor: Editor, private val fixOffset: Int,
) : Callable<IntentionPreviewInfo> {
  /** Empty where the action is not available. */
  override fun call(): IntentionPreviewInfo =
    if (!action.isAvailable(project, editor, file)) IntentionPreviewInfo.EMPTY else IntentionPreviewInfo.Html("<p>${action.text}</p>")
}
