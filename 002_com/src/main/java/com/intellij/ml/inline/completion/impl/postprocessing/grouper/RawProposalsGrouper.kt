package com.intellij.ml.inline.completion.impl.postprocessing.grouper

import com.intellij.ml.inline.completion.impl.RawMLCompletionProposal

/** Groups similar proposals: each group under the proposal that stands for it, the group holding it too. */
fun interface RawProposalsGrouper {
  fun groupSimilar(proposals: List<RawMLCompletionProposal>): Map<RawMLCompletionProposal, List<RawMLCompletionProposal>>
}

/** Proposals of the same text form a group, under the best scored of them; groups keep the order of their first member. */
object SameTextGrouper : RawProposalsGrouper {
  override fun groupSimilar(proposals: List<RawMLCompletionProposal>): Map<RawMLCompletionProposal, List<RawMLCompletionProposal>> =
    proposals.groupBy { it.suggestion }.values.associateBy { group -> group.maxBy { it.score } }
}
