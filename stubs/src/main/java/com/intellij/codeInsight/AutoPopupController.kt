// Stand-in for the host platform's completion auto-popup: the editors a popup was asked for, in order.
package com.intellij.codeInsight

import com.intellij.openapi.components.Service
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project

@Service(Service.Level.PROJECT)
class AutoPopupController {
  val scheduled = mutableListOf<Editor>()

  /**
   * Only records the editor, unlike the platform, which shows the completion popup.
   */
  fun scheduleAutoPopup(editor: Editor) {
    scheduled += editor
  }

  companion object {
    @JvmStatic
    fun getInstance(project: Project): AutoPopupController = project.getService(AutoPopupController::class.java)
  }
}
