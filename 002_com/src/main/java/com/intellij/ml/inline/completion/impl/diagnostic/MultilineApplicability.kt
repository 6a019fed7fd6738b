/*
 * Session payload that wraps a MultiLineApplicabilityResult so it can be sent to session
 * listeners.
 */
package com.intellij.ml.inline.completion.impl.diagnostic

import com.intellij.ml.inline.completion.impl.inline.MultiLineApplicabilityResult

internal data class MultilineApplicability(
  val result: MultiLineApplicabilityResult
) : SessionMessagePayload()
