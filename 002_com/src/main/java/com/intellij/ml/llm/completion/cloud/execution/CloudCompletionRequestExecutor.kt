/*
 * Adapts a CloudCompletionClient to the generic ML completion request executor. Context is
 * composed through CloudCompletionContextAssembler with its debounce wait, and each execution
 * becomes a CloudCompletionTask over the same client. Caches come from the project's cloud
 * completion cache, and the pipeline provider is built from the request.
 */
package com.intellij.ml.llm.completion.cloud.execution

import com.intellij.ml.inline.completion.execution.MLCompletionContext
import com.intellij.ml.inline.completion.execution.MLCompletionRequestExecutor
import com.intellij.ml.inline.completion.impl.cache.LightweightCacheKey
import com.intellij.ml.llm.completion.cloud.CloudCompletionRequest
import com.intellij.ml.llm.completion.cloud.client.CloudCompletionClient

internal class CloudCompletionRequestExecutor<Context : MLCompletionContext, Client : CloudCompletionClient<Context>>(
  private val client: Client,
) : MLCompletionRequestExecutor<Context, CloudCompletionRequest>() {
  /**
   * The streaming policy is read from the request's language settings when the task is created,
   * and the task keeps that policy.
   */
  override suspend fun createExecutionTask(
    request: CloudCompletionRequest,
    context: Context,
    cacheKey: LightweightCacheKey,
  ) = CloudCompletionTask(client, context, cacheKey, request.languageKit.languageSettings.streamingPolicy)

  override suspend fun getCaches(request: CloudCompletionRequest) = CloudCompletionCache.getInstance(request.project)
  override suspend fun getPipelineProvider(request: CloudCompletionRequest) = CloudCompletionPipelineProvider(request)
  /**
   * Returns null whenever the client composes no context.
   */
  override suspend fun composeContext(request: CloudCompletionRequest): Context? = CloudCompletionContextAssembler.assembleContextWithDelay(request, client)
}
