// Stand-in for the host platform's action that opens an inspection's settings in a profile: the pages opened are
// kept in order.
package com.intellij.codeInspection.ex

import com.intellij.codeInsight.daemon.HighlightDisplayKey
import com.intellij.openapi.project.Project

class EditInspectionToolsSettingsAction(private val key: HighlightDisplayKey?) {
  fun editToolSettings(project: Project, profile: InspectionProfileImpl): Boolean {
    opened += key
    return true
  }

  companion object {
    val opened = java.util.concurrent.CopyOnWriteArrayList<HighlightDisplayKey?>()
  }
}
