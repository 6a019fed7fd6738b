/*
 * Turns a streamed proposal into raw completion proposals on this producer channel. A
 * RawProposalCollector consumes the stream while sharing three holders with this function: the
 * accumulated text, the last details and a delayed job. After the stream ends, one final proposal
 * is built from what those holders contain.
 */
package com.intellij.ml.llm.completion.cloud.execution

import com.intellij.ml.inline.completion.impl.DetailsHolder
import com.intellij.ml.inline.completion.impl.RawMLCompletionProposal
import com.intellij.ml.inline.completion.impl.StreamingProposal
import com.intellij.ml.inline.completion.impl.kit.StreamingPolicy
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.channels.ProducerScope

internal suspend fun ProducerScope<RawMLCompletionProposal>.extractRawProposals(
  streamingProposal: StreamingProposal,
  streamingPolicy: StreamingPolicy,
) {
  val accumulatedProposal = StringBuilder()
  val lastDetails = AtomicReference<DetailsHolder?>(null)
  val delayedJob = AtomicReference<Job?>(null)
  streamingProposal.data.collect(
    RawProposalCollector(
      lastDetails = lastDetails,
      accumulatedProposal = accumulatedProposal,
      delayedJob = delayedJob,
      channel = this,
      streamingPolicy = streamingPolicy,
    ),
  )
  // If the collector stored no details, the function returns without sending a final proposal.
  val details = lastDetails.get() ?: return
  // Stored details are expected to come with a stored job, which is cancelled and awaited so it
  // has finished before the final proposal is sent.
  val job = checkNotNull(delayedJob.get())
  job.cancelAndJoin()
  send(
    RawMLCompletionProposal(
      suggestion = accumulatedProposal.toString(),
      score = 0.99,
      details = details.clone(),
    ),
  )
}
