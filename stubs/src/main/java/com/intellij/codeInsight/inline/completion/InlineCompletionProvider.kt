// Stand-in for the host platform's inline-completion provider, registered as `com.intellij.inline.completion.provider`:
// the editor asks each enabled provider for a suggestion at the caret.
package com.intellij.codeInsight.inline.completion

import com.intellij.codeInsight.inline.completion.suggestion.InlineCompletionSuggestion
import com.intellij.openapi.extensions.ExtensionPointName

interface InlineCompletionProvider {
  val id: InlineCompletionProviderID

  fun isEnabled(event: InlineCompletionEvent): Boolean

  suspend fun getSuggestion(request: InlineCompletionRequest): InlineCompletionSuggestion

  companion object {
    @JvmField
    val EP_NAME: ExtensionPointName<InlineCompletionProvider> = ExtensionPointName("com.intellij.inline.completion.provider")
  }
}
