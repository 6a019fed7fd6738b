/*
 * Runs one cloud completion. Proposals come from the project's raw cache when it holds any;
 * otherwise they are streamed from the client, cached one by one and sent to the output channel.
 * Each generation gets a random id, which is logged with the inference time and stamped on every
 * proposal. A cache hit can therefore report the stored id with zero time. Failures other than
 * cancellation register a cloud failure in CloudAvailabilityService, and a generation that
 * finishes without an exception registers success.
 */
package com.intellij.ml.llm.completion.cloud.execution

import ai.grazie.model.cloud.exceptions.HTTPStatusException
import com.intellij.codeInsight.inline.completion.logs.InlineCompletionLogs
import com.intellij.ml.inline.completion.execution.MLCompletionContext
import com.intellij.ml.inline.completion.execution.MLCompletionTask
import com.intellij.ml.inline.completion.impl.MLCompletionProposalsDetails
import com.intellij.ml.inline.completion.impl.RawMLCompletionProposal
import com.intellij.ml.inline.completion.impl.cache.LightweightCacheKey
import com.intellij.ml.inline.completion.impl.diagnostic.ModelInferred
import com.intellij.ml.inline.completion.impl.kit.StreamingPolicy
import com.intellij.ml.llm.completion.cloud.client.CloudCompletionClient
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.onEach
import java.net.ConnectException
import java.util.concurrent.CancellationException
import kotlin.random.Random
import kotlin.time.Duration
import kotlin.time.Duration.Companion.seconds
import kotlin.time.measureTimedValue

class CloudCompletionTask<Context : MLCompletionContext>(
  private val client: CloudCompletionClient<Context>,
  internal val context: Context,
  internal val cacheKey: LightweightCacheKey,
  private val streamingPolicy: StreamingPolicy,
) : MLCompletionTask<List<RawMLCompletionProposal>> {
  override val abortTimeout = 10.seconds

  /**
   * Returning false means a newer task does not interrupt this one.
   */
  override fun canBeInterruptedByNewerTask(): Boolean = false

  override suspend fun execute(output: Channel<List<RawMLCompletionProposal>>) {
    val cache = CloudCompletionCache.getInstance(context.requestSnapshot.project)
    // An empty cached list becomes null, so it counts as a miss and triggers generation.
    val cached = cache.getCachedRaw(cacheKey).ifEmpty { null }

    if (cached != null) {
      // Only the first cached proposal's generation id is logged. The whole cached list is sent as
      // one batch, while the streamed path sends single-item lists.
      cached.firstOrNull()?.details?.get(MLCompletionProposalsDetails.GENERATION_ID)?.toLong()?.let { generationId ->
        context.requestSnapshot.sessionLogger.fire {
          ModelInferred(
            generationId,
            Duration.ZERO,
          )
        }
      }
      output.send(cached)
    }
    else {
      try {
        // Each proposal is cached before it is sent, so proposals received before a failure or
        // cancellation stay in the cache.
        generate().collect { proposal ->
          cache.addRaw(cacheKey, proposal)
          output.send(listOf(proposal))
        }
      }
      catch (e: Throwable) {
        // Cancellation is not counted as a cloud failure.
        if (e !is CancellationException) {
          CloudAvailabilityService.getInstance().registerFailed()
        }

        // Legal-unavailability and connection errors end the task quietly and skip
        // registerSuccess. Every other exception, cancellation included, is rethrown.
        when (e) {
          is HTTPStatusException.UnavailableForLegalReasons -> return
          is ConnectException -> return
          else -> throw e
        }
      }
      // Reached only when the whole flow was collected without an exception.
      CloudAvailabilityService.getInstance().registerSuccess()
    }
  }

  private suspend fun generate(): Flow<RawMLCompletionProposal> {
    InlineCompletionLogs.onModelRequestSent(context.requestSnapshot.project, context.requestSnapshot.sessionLogger.requestId, client::class.java)

    // The measured time covers only the getVariants call, not the proposals extracted from its
    // result afterwards.
    val (result, time) = measureTimedValue {
      client.getVariants(context)
    }

    // This id links the logged inference to every proposal tagged below, and it is the value a
    // later cache hit reads back.
    val generationId = Random.nextLong()
    context.requestSnapshot.sessionLogger.fire {
      ModelInferred(
        generationId,
        time,
      )
    }

    // Tag every emitted proposal with the id of this generation
    return StreamingProcessor.extractRawProposals(result, streamingPolicy).onEach { proposal ->
      proposal.details[MLCompletionProposalsDetails.GENERATION_ID] = generationId
    }
  }
}
