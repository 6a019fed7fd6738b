package com.intellij.lang.javascript.service

import com.intellij.openapi.Disposable
import org.jetbrains.annotations.Nls

/** Runs a language service process: its life (starting, started, failed, disposed) and the error it failed with. */
interface JSLanguageServiceExecutor : Disposable {
  val state: State

  /** False once the service failed to start or was disposed. */
  val isValid: Boolean

  /**
   * Text shown to users; null when there is none.
   */
  fun getStartErrorMessage(): @Nls String?

  enum class State { STARTING, STARTED, ERROR_OR_TIMEOUT, DISPOSED }
}
