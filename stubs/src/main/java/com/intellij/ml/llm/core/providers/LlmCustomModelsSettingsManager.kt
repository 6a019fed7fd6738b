// Stand-in for the AI plugin's settings of custom models: it tells when they change.
package com.intellij.ml.llm.core.providers

import com.intellij.openapi.components.Service
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow

@Service
class LlmCustomModelsSettingsManager {
  private val updates = MutableSharedFlow<Unit>(extraBufferCapacity = 16)
  val settingsUpdatedFlow: SharedFlow<Unit> get() = updates

  fun settingsUpdated() { updates.tryEmit(Unit) }
}
