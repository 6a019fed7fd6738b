/*
 * Session payload pairing a generation id with a duration.
 */
package com.intellij.ml.inline.completion.impl.diagnostic

import kotlin.time.Duration

internal data class ModelInferred(
  val generationId: Long,
  val duration: Duration
) : SessionMessagePayload()
