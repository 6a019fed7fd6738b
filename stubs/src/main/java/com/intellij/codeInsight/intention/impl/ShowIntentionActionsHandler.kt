// Stand-in for the host platform's handler that invokes an intention chosen from the menu.
package com.intellij.codeInsight.intention.impl

import com.intellij.codeInsight.intention.IntentionAction
import com.intellij.openapi.editor.Editor
import com.intellij.psi.PsiFile

object ShowIntentionActionsHandler {
  /** Invokes [action] in [file] if it is still available there; false if it is not. */
  @JvmStatic
  fun chooseActionAndInvoke(file: PsiFile, editor: Editor?, action: IntentionAction, text: String): Boolean {
    val project = file.project
    if (!action.isAvailable(project, editor, file)) return false
    action.invoke(project, editor, file)
    return true
  }
}
