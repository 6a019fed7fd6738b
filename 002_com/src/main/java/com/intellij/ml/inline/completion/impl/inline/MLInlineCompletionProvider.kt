package com.intellij.ml.inline.completion.impl.inline

import com.intellij.codeInsight.inline.completion.InlineCompletionEvent
import com.intellij.codeInsight.inline.completion.InlineCompletionProvider
import com.intellij.codeInsight.inline.completion.InlineCompletionRequest
import com.intellij.codeInsight.inline.completion.suggestion.InlineCompletionSuggestion
import com.intellij.ml.inline.completion.impl.AnalyzedMLCompletionProposal
import com.intellij.ml.inline.completion.impl.MLCompletionRequest
import com.intellij.ml.inline.completion.impl.diagnostic.IncompatibleUxMode
import com.intellij.ml.inline.completion.impl.inline.MLCompletionInlineCompletionUtils.toSuggestion
import com.intellij.ml.inline.completion.impl.session.MLCompletionSession
import com.intellij.openapi.application.readAction
import com.intellij.openapi.editor.Editor
import kotlinx.coroutines.delay

/**
 * The base of the ML inline-completion providers: the debounce before [getSuggestionDebounced], the ML completion
 * session of each request, and the suggestion built from the chosen proposal.
 */
abstract class MLInlineCompletionProvider : InlineCompletionProvider {
  abstract val providerPresentation: Any
  abstract val insertHandler: MLCompletionInsertHandler
  abstract val suggestionUpdateManager: MLCompletionSuggestionUpdateManager
  abstract val debounce: MLCompletionDebounce

  abstract suspend fun getSuggestionDebounced(request: InlineCompletionRequest): InlineCompletionSuggestion

  override suspend fun getSuggestion(request: InlineCompletionRequest): InlineCompletionSuggestion {
    // The debounce is computed under a read lock, but the wait happens outside it, so the lock
    // isn't held while delaying. A cancelled request stops in the delay before any model call.
    delay(readAction { debounce.providerDebounce(request) })
    return getSuggestionDebounced(request)
  }

  /** Whether the provider also completes in the debugger's expression editors. */
  open fun allowForXDebugger(): Boolean = false

  /** The editor the provider completes in for [event]; null when it doesn't complete there. */
  open fun getEditorIfApplicable(event: InlineCompletionEvent): Editor? = event.editor

  /** Inline completion runs on typing, a direct call, a change of the popup item, and after an inserted suggestion. */
  protected fun isApplicableEvent(event: InlineCompletionEvent): Boolean = when (event) {
    is InlineCompletionEvent.DocumentChange,
    is InlineCompletionEvent.DirectCall,
    is InlineCompletionEvent.LookupChange,
    is InlineCompletionEvent.SuggestionInserted -> getEditorIfApplicable(event) != null
    else -> false
  }

  /** Starts the ML completion session of the request, bound to the host's inline-completion session. */
  protected suspend fun onStarted(request: InlineCompletionRequest) {
    // May create no session; the later calls then find none and do nothing.
    readAction { MLCompletionSession.createIfPossible(request.editor) }
  }

  /** Pins the session to the element at the caret, so it ends when that element changes. */
  protected suspend fun onRequestInitialized(request: MLCompletionRequest) {
    // Does nothing when no session exists for the editor.
    readAction { MLCompletionSession.getOrNull(request.parameters.editor)?.initializePosition(request.parameters.position) }
  }

  /**
   * The suggestion of [completion], or none when it can't be shown as asked: a multi-line proposal while the popup
   * item changes would cover the popup.
   */
  protected suspend fun checkUxCompatibilityAndGetSuggestion(completion: AnalyzedMLCompletionProposal, request: MLCompletionRequest): InlineCompletionSuggestion {
    // A multi-line text while the popup item changes is refused, and IncompatibleUxMode is logged
    // for the request.
    if (request.parameters.inlineRequest.event is InlineCompletionEvent.LookupChange && '\n' in completion.suggestion) {
      request.sessionLogger.fire { IncompatibleUxMode }
      return InlineCompletionSuggestion.Empty
    }
    // Whether multiple lines may be shown is decided by the language's multiline policy at the
    // time the suggestion is built.
    return completion.toSuggestion(request) { it.multiLinePolicy(it.languageKit.languageSettings.multilinePolicy).check().isApplicable }
  }
}
