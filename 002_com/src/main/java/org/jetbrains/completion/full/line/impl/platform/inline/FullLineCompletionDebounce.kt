/*
 * Supplies debounce durations for full-line inline completion. The provider debounce comes from
 * the inline debounce policy of the supporter for the request's injected or host language, and
 * context collection is never delayed.
 */
package org.jetbrains.completion.full.line.impl.platform.inline

import com.intellij.codeInsight.inline.completion.InlineCompletionRequest
import com.intellij.ml.inline.completion.impl.inline.MLCompletionDebounce
import com.intellij.ml.inline.completion.impl.lang.MLCompletionInjectedLangUtils
import kotlin.time.Duration
import kotlin.time.Duration.Companion.milliseconds
import org.jetbrains.completion.full.line.language.supporters.FullLineLanguageSupporter

object FullLineCompletionDebounce : MLCompletionDebounce() {
    override fun getDefaultProviderDebounce(request: InlineCompletionRequest): Duration {
        val language = MLCompletionInjectedLangUtils.getInjectedLanguageOrLanguage(request)
        // A language with no full-line supporter gets no provider delay at all.
        val supporter = FullLineLanguageSupporter.getInstance(language) ?: return Duration.ZERO
        return supporter.languageSettings.inlineDebouncePolicy.delayBeforeInvocationMs.milliseconds
    }

    override fun getContextCollectionDebounce(request: InlineCompletionRequest): Duration {
        return Duration.ZERO
    }
}
