// Stand-in for the host platform's settings of the declarative inlay providers: which the user turned on or off.
package com.intellij.codeInsight.hints.declarative

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.components.Service
import java.util.concurrent.ConcurrentHashMap

@Service
class DeclarativeInlayHintsSettings {
  private val enabled = ConcurrentHashMap<String, Boolean>()

  /** Whether the user turned the provider on or off; null if the user never did. */
  fun isProviderEnabled(providerId: String): Boolean? = enabled[providerId]

  fun setProviderEnabled(providerId: String, isEnabled: Boolean) {
    enabled[providerId] = isEnabled
  }

  companion object {
    @JvmStatic
    fun getInstance(): DeclarativeInlayHintsSettings = ApplicationManager.getApplication().getService(DeclarativeInlayHintsSettings::class.java)
  }
}
