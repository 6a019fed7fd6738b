// Stand-in for the host platform's answer of one variant.
package com.intellij.codeInsight.inline.completion.suggestion

import com.intellij.codeInsight.inline.completion.elements.InlineCompletionElement
import com.intellij.openapi.util.UserDataHolderBase
import kotlinx.coroutines.flow.Flow

class InlineCompletionSingleSuggestion private constructor(
  val data: UserDataHolderBase,
  val elements: Flow<InlineCompletionElement>,
) : InlineCompletionSuggestion {
  override val variants get() = listOf(data to elements)

  companion object {
    @JvmStatic
    fun build(data: UserDataHolderBase = UserDataHolderBase(), elements: Flow<InlineCompletionElement>): InlineCompletionSingleSuggestion =
      InlineCompletionSingleSuggestion(data, elements)
  }
}
