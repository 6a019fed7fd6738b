package com.intellij.ml.llm.completion.cloud.execution

import com.intellij.ml.inline.completion.impl.RawMLCompletionProposal
import com.intellij.ml.inline.completion.impl.StreamingProposal
import com.intellij.ml.inline.completion.impl.kit.StreamingPolicy
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.channelFlow
import kotlinx.coroutines.launch

/** Turns the streamed proposals of a model into raw proposals, each as [extractRawProposals] accumulates it. */
object StreamingProcessor {
  fun extractRawProposals(proposals: List<StreamingProposal>, streamingPolicy: StreamingPolicy): Flow<RawMLCompletionProposal> = channelFlow {
    // Each proposal is collected in its own coroutine, so chunks of different proposals
    // interleave. The flow ends when all of them are done.
    for (proposal in proposals) launch { extractRawProposals(proposal, streamingPolicy) }
  }
}
