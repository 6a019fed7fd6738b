/*
 * Sealed base for session payloads recording proposal lists before and after a mapping step, plus
 * that step's duration.
 */
package com.intellij.ml.inline.completion.impl.diagnostic

import com.intellij.ml.inline.completion.impl.MLCompletionProposal
import kotlin.time.Duration

internal sealed class Mappings : SessionMessagePayload() {
  abstract val before: List<MLCompletionProposal>
  abstract val after: List<MLCompletionProposal>
  abstract val duration: Duration
}
