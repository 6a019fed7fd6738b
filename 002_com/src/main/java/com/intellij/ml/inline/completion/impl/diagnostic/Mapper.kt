/*
 * Sealed base for session payloads that carry MapperDiagnostics, as MapperRaw and MapperAnalyzed
 * do.
 */
package com.intellij.ml.inline.completion.impl.diagnostic

import com.intellij.ml.inline.completion.impl.postprocessing.transformer.DiagnosableProposalTransformer

internal sealed class Mapper : SessionMessagePayload() {
  abstract val mapperDiagnostics: DiagnosableProposalTransformer.MapperDiagnostics
}
