package com.intellij.ml.inline.completion.impl.diagnostic.ui

import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import kotlinx.coroutines.CoroutineScope

/** The scope the diagnostics windows update themselves in; it ends with the application. */
@Service(Service.Level.APP)
internal class DiagnosticsUpdateService(val diagnosticsScope: CoroutineScope) {
  /**
   * One per application. The injected scope is cancelled when the service is disposed.
   */
  companion object {
    fun getInstance(): DiagnosticsUpdateService = service()
  }
}
