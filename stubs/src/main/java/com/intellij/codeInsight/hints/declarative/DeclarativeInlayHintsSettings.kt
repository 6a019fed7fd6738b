// Stand-in for the host platform's settings of the declarative inlay providers: which the user turned on or off.
// No user here turns a provider on or off, so every provider is left at its default.
package com.intellij.codeInsight.hints.declarative

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.components.Service

@Service
class DeclarativeInlayHintsSettings {
  /** Whether the user turned the provider on or off; null if the user never did. */
  fun isProviderEnabled(providerId: String): Boolean? = null

  companion object {
    @JvmStatic
    fun getInstance(): DeclarativeInlayHintsSettings = ApplicationManager.getApplication().getService(DeclarativeInlayHintsSettings::class.java)
  }
}
