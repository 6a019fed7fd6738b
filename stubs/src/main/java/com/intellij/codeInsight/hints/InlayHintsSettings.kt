// Stand-in for the host platform's inlay hints settings: whether hints are shown at all.
// No user here turns them off, so they are on.
package com.intellij.codeInsight.hints

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.components.Service

@Service
class InlayHintsSettings {
  fun hintsEnabledGlobally(): Boolean = true

  companion object {
    @JvmStatic
    fun instance(): InlayHintsSettings = ApplicationManager.getApplication().getService(InlayHintsSettings::class.java)
  }
}
