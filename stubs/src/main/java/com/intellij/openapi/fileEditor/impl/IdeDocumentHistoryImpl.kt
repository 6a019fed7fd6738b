// Stand-in for the host platform's history of the places a project's editors showed; no one here goes back, so it keeps none.
package com.intellij.openapi.fileEditor.impl

import com.intellij.openapi.components.Service
import com.intellij.openapi.fileEditor.ex.IdeDocumentHistory

@Service(Service.Level.PROJECT)
class IdeDocumentHistoryImpl : IdeDocumentHistory() {
  override fun onSelectionChanged() {}
}
