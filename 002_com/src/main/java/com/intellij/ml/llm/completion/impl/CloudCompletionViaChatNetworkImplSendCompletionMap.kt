package com.intellij.ml.llm.completion.impl

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Wraps the upstream flow so each element passes through a mapping collector; it holds no state
 * and starts nothing until collected.
 */
class `CloudCompletionViaChatNetworkImpl$sendCompletion$$inlined$map$1`(
  private val upstream: Flow<String>
) : Flow<String> {
  override suspend fun collect(collector: FlowCollector<String>) {
    // The mapping collector transforms each upstream value before handing it to the downstream collector
    upstream.collect(`CloudCompletionViaChatNetworkImpl$sendCompletion$$inlined$map$1$2`(collector))
  }
}
