/*
 * Declares shared bounds for the SQL context code (a token count, a level and two durations) and
 * its logger. It also turns a reference into what it resolves to: every variant of a poly-variant
 * reference, otherwise the single target or nothing.
 */
package com.intellij.ml.llm.sql.completion.cloud.context

import com.intellij.openapi.diagnostic.logger
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiPolyVariantReference
import com.intellij.psi.PsiReference
import kotlin.time.Duration.Companion.milliseconds

internal const val MAX_TOKENS = 2048
internal const val MAX_LEVEL = 5
internal val MAX_TIME = 1000.milliseconds
internal val MAX_RESOLVE_TIME = 500.milliseconds

internal val logger = logger<InlineCompletionContextCollector>()

/** The elements [ref] resolves to. */
internal fun getPsiElements(ref: PsiReference): Sequence<PsiElement> = when (ref) {
  is PsiPolyVariantReference -> ref.multiResolve(false).asSequence().mapNotNull { it.element }
  else -> sequenceOf(ref.resolve()).filterNotNull()
}
