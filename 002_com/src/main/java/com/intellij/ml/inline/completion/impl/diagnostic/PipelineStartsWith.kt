/*
 * Session payload holding the raw proposals and their preview context at the point a pipeline
 * starts.
 */
package com.intellij.ml.inline.completion.impl.diagnostic

import com.intellij.ml.inline.completion.impl.RawMLCompletionProposal

internal data class PipelineStartsWith(val proposals: List<RawMLCompletionProposal>, val previewContext: PreviewContext) : SessionMessagePayload()
