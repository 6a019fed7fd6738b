package com.intellij.ml.llm.completion.cloud.execution

import com.intellij.ml.inline.completion.impl.DetailsHolder
import com.intellij.ml.inline.completion.impl.RawMLCompletionProposal
import com.intellij.ml.inline.completion.impl.StreamingProposal
import com.intellij.ml.inline.completion.impl.kit.StreamingPolicy
import java.util.concurrent.atomic.AtomicReference
import kotlin.time.Duration.Companion.milliseconds
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch

/**
 * Accumulates the chunks of a streamed proposal. Under [StreamingPolicy.STREAMING_V1] the text so far is sent as a
 * partial proposal once no chunk came for a while; each chunk puts that send off again.
 */
internal class RawProposalCollector(
  private val lastDetails: AtomicReference<DetailsHolder?>,
  private val accumulatedProposal: StringBuilder,
  private val delayedJob: AtomicReference<Job?>,
  private val channel: ProducerScope<RawMLCompletionProposal>,
  private val streamingPolicy: StreamingPolicy,
) : FlowCollector<StreamingProposal.Data> {
  override suspend fun emit(value: StreamingProposal.Data) {
    accumulatedProposal.append(value.text)
    lastDetails.set(value.details)
    // A partial send that has not happened yet would carry outdated text, so it is dropped.
    delayedJob.getAndSet(null)?.cancel()
    // Taken now, since the builder keeps growing while the job waits.
    val text = accumulatedProposal.toString()
    delayedJob.set(channel.launch {
      // Under other policies the job ends at once and nothing partial is sent.
      if (streamingPolicy != StreamingPolicy.STREAMING_V1) return@launch
      delay(PARTIAL_SEND_DELAY)
      channel.send(RawMLCompletionProposal(text, 0.99, value.details.clone()))
    })
  }

  private companion object {
    /**
     * The pause without chunks after which the text so far is sent.
     */
    val PARTIAL_SEND_DELAY = 300.milliseconds
  }
}
