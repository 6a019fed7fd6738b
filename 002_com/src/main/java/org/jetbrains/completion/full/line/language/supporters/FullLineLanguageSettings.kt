package org.jetbrains.completion.full.line.language.supporters

import com.intellij.ml.inline.completion.impl.kit.MLCompletionLanguageSettings
import com.intellij.ml.inline.completion.impl.kit.MidLineInvocationPolicy
import com.intellij.ml.inline.completion.impl.kit.MultilinePolicyType
import com.intellij.ml.inline.completion.impl.relevance.FilterModelState

/** The settings of full-line completion for one language. */
data class FullLineLanguageSettings(
  override var multilinePolicy: MultilinePolicyType = MultilinePolicyType.DISABLED,
  override var midLineInvocationPolicy: MidLineInvocationPolicy = MidLineInvocationPolicy.RELAXED_V1,
  override var filterModelState: FilterModelState = FilterModelState.UseDefault,
  override var muteFilters: Boolean = false,
  override val minLengthForNotValuableFilter: Int = 3,
  var inlineDebouncePolicy: InlineDebouncePolicy = InlineDebouncePolicy(),
  /** Whether a newer request may interrupt a task that is still building the model's context. */
  var interruptContextInitialization: Boolean = false,
) : MLCompletionLanguageSettings {
  /** The wait after typing before the model is asked, and the least time before a suggestion is shown. */
  data class InlineDebouncePolicy(val delayBeforeInvocationMs: Long = 50, val minTimeToShowMs: Long = 150)
}
