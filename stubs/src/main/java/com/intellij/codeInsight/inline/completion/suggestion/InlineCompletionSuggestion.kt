// Stand-in for the host platform's answer of an inline-completion provider: its variants (none when empty).
package com.intellij.codeInsight.inline.completion.suggestion

import com.intellij.codeInsight.inline.completion.elements.InlineCompletionElement
import com.intellij.openapi.util.UserDataHolderBase
import kotlinx.coroutines.flow.Flow

interface InlineCompletionSuggestion {
  /** The variants, each its data and the elements shown for it as they arrive. */
  val variants: List<Pair<UserDataHolderBase, Flow<InlineCompletionElement>>>

  object Empty : InlineCompletionSuggestion {
    override val variants: List<Pair<UserDataHolderBase, Flow<InlineCompletionElement>>> get() = emptyList()
  }
}
