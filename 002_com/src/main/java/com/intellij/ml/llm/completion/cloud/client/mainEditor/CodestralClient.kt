package com.intellij.ml.llm.completion.cloud.client.mainEditor

import ai.grazie.model.llm.profile.LLMProfileID
import ai.grazie.model.llm.profile.MistralProfileIDs
import com.intellij.ml.inline.completion.impl.StreamingProposal
import com.intellij.ml.inline.completion.impl.StreamingProposal.Data
import com.intellij.ml.llm.completion.impl.to
import com.intellij.ml.llm.completion.cloud.context.mainEditor.CloudCompletionContext
import com.intellij.ml.llm.completion.impl.CloudCompletionViaChatNetworkImpl
import kotlinx.coroutines.flow.map

/**
 * Here, for example, we use CloudCompletionViaChatNetworkImpl to have the codestral model provide related completion
 * In custom client more complicated logic could appear. For example, appending reasoning traces to a chat request.
 * */
object CodestralClient : MainEditorCloudCompletionClient {

    override val name = "Codestral"

    /**
     * A getter rather than a stored value, so the profile is read from MistralProfileIDs on each
     * access.
     */
    val profileId: LLMProfileID
        get() = MistralProfileIDs.Completion.codestral

    override suspend fun getVariants(context: CloudCompletionContext): List<StreamingProposal> {
        val streamingProposalText = CloudCompletionViaChatNetworkImpl
            .sendCompletion(context.requestSnapshot.project, profileId.to(), context.prefix, context.suffix)
        // The whole response becomes a single proposal whose text arrives chunk by chunk as the
        // network flow emits, so only one variant is ever returned.
        val variant = StreamingProposal(streamingProposalText.map { Data(it) })
        return listOf(variant)
    }
}
