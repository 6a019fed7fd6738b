// Stand-in for the AI plugin's settings: inline completion on or off, the fallback, the file extensions completion
// leaves out, universal completion.
package com.intellij.ml.llm.core.settings

import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.observable.properties.AtomicBooleanProperty
import com.intellij.openapi.observable.properties.MutableBooleanProperty

@Service
class LLMSettingsManager {
  class State {
    var isInlineCompletionEnabled: Boolean = true
    var isCompletionFallbackEnabled: Boolean = true
    var ignoredCompletionExtensions: String? = null
    var isUniversalCompletionEnabled: Boolean = true
  }

  /**
   * The settings are kept only in memory in this stub, unlike the AI plugin's, which are saved
   * between sessions.
   */
  val state: State = State()

  val isInlineCompletionEnabledState: MutableBooleanProperty = AtomicBooleanProperty(state.isInlineCompletionEnabled).also { property ->
    property.afterChange { state.isInlineCompletionEnabled = it }
  }

  var ignoredCompletionExtensions: String?
    get() = state.ignoredCompletionExtensions
    set(value) { state.ignoredCompletionExtensions = value }

  val isUniversalCompletionEnabled: Boolean get() = state.isUniversalCompletionEnabled

  fun setUniversalCompletionEnabled(value: Boolean) { state.isUniversalCompletionEnabled = value }

  companion object {
    fun getInstance(): LLMSettingsManager = service()
  }
}
