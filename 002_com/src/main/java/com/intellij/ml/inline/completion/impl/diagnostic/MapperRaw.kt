/*
 * Mapper payload with a single diagnostics field. Equality, hashing and toString follow that
 * field.
 */
package com.intellij.ml.inline.completion.impl.diagnostic

import com.intellij.ml.inline.completion.impl.postprocessing.transformer.DiagnosableProposalTransformer

internal data class MapperRaw(
  override val mapperDiagnostics: DiagnosableProposalTransformer.MapperDiagnostics
) : Mapper()
