package com.intellij.ml.inline.completion.impl.configuration

import com.intellij.openapi.components.PersistentStateComponent
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.State
import com.intellij.openapi.components.Storage
import com.intellij.openapi.components.service

/** The user's settings of ML completion in every language. */
@Service(Service.Level.APP)
@State(name = "MLCompletionSettings", storages = [Storage("mlCompletion.xml")])
class MLCompletionSettings : PersistentStateComponent<MLCompletionSettings.State> {
  /** Whether the hint of the accepting shortcut follows a suggestion. */
  enum class InlineHintState(val isEnabled: Boolean) { SHOWN(true), HIDDEN(false) }

  class State {
    /** Colour suggestions as the editor colours code, instead of all grey. */
    @JvmField var useHighlighter: Boolean = true
    @JvmField var multiLineAllowed: Boolean = true
    @JvmField var inlineHintState: InlineHintState = InlineHintState.SHOWN
  }

  /**
   * Replaced wholesale by loadState. getState hands out this same object, so edits made through
   * state are what gets persisted.
   */
  private var current = State()

  val state: State
    /**
     * The JVM name differs so that this getter does not clash with getState().
     */
    @JvmName("currentState") get() = current

  override fun getState(): State = current

  override fun loadState(state: State) {
    current = state
  }

  companion object {
    fun getInstance(): MLCompletionSettings = service()
  }
}
