package com.intellij.ml.llm.completion.cloud.client

import com.intellij.ml.inline.completion.impl.DetailsHolder
import com.intellij.ml.inline.completion.impl.StreamingProposal
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/** Each part as a chunk of a streamed proposal, all with the same [details]. */
fun Flow<StreamingParts>.mapStreamingProposal(details: DetailsHolder): Flow<StreamingProposal.Data> =
  map { StreamingProposal.Data(it.content, details) }
