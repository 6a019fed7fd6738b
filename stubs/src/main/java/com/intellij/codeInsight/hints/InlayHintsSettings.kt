// Stand-in for the host platform's inlay hints settings: whether hints are shown at all.
package com.intellij.codeInsight.hints

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.components.Service

@Service
class InlayHintsSettings {
  @Volatile private var enabledGlobally = true

  fun hintsEnabledGlobally(): Boolean = enabledGlobally

  fun setEnabledGlobally(enabled: Boolean) {
    enabledGlobally = enabled
  }

  companion object {
    @JvmStatic
    fun instance(): InlayHintsSettings = ApplicationManager.getApplication().getService(InlayHintsSettings::class.java)
  }
}
