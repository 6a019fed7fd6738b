package com.intellij.ml.inline.completion.execution

import com.intellij.ml.inline.completion.impl.MLCompletionRequest

/**
 * What a client composed for the model from one request.
 */
interface MLCompletionContext {
  /**
   * What the client read of the request before leaving the read action.
   */
  val requestSnapshot: MLCompletionRequest.Snapshot
}
