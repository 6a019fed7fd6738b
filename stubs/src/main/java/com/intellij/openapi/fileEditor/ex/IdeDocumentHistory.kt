// Stand-in for the host platform's history of the places a project's editors showed, for going back and forward.
package com.intellij.openapi.fileEditor.ex

import com.intellij.openapi.fileEditor.impl.IdeDocumentHistoryImpl
import com.intellij.openapi.project.Project

abstract class IdeDocumentHistory {
  /** Records the editor now selected as a place to go back to. */
  abstract fun onSelectionChanged()

  companion object {
    @JvmStatic fun getInstance(project: Project): IdeDocumentHistory = project.getService(IdeDocumentHistoryImpl::class.java)
  }
}
