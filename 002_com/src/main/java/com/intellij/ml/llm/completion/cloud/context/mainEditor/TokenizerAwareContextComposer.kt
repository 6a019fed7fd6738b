/*
 * Builds the completion context for a request by giving a TokenCounter the request snapshot, token
 * budget, file cap and tokenizer, plus the file context, project file path and context items
 * gathered by the request's language kit.
 */
package com.intellij.ml.llm.completion.cloud.context.mainEditor

import com.intellij.ml.llm.completion.cloud.CloudCompletionRequest
import com.intellij.ml.llm.completion.cloud.projectFilePath

class TokenizerAwareContextComposer(
  private val tokenizer: CloudCompletionTokenizer = SimpleCloudCompletionTokenizer(),
  private val budget: Int = 8_000,
  private val maxContextFiles: Int = 1_00,
) {
  suspend fun compose(request: CloudCompletionRequest): CloudCompletionContext {
    // The snapshot is taken once, before any of the collector lambdas below can run.
    val snapshot = request.snapshot()
    return TokenCounter(budget, maxContextFiles, tokenizer, snapshot)
      .withFileContext { request.languageKit.fileCollector.collect(request) }
      .withFilePath { request.parameters.file.projectFilePath() }
      .withContextItems { request.languageKit.contextCollector.collect(request) }
      .build()
  }
}
