// Stand-in for the host's diagram settings (an application service): whether a layout is followed by fitting the view.
package com.intellij.diagram.settings

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.components.Service

@Service
class DiagramConfiguration {
  var isFitContentAfterLayout: Boolean = true

  fun doFitContentAfterLayout(): Boolean = isFitContentAfterLayout

  companion object {
    @JvmStatic fun getInstance(): DiagramConfiguration = ApplicationManager.getApplication().getService(DiagramConfiguration::class.java)
  }
}
