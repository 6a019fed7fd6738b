package com.intellij.ml.llm.completion.cloud.client.mainEditor

import ai.grazie.nlp.langs.Language
import com.intellij.ml.inline.completion.impl.StreamingProposal
import com.intellij.ml.inline.completion.impl.StreamingProposal.Data
import com.intellij.ml.llm.completion.cloud.CloudCompletionRequest
import com.intellij.ml.llm.completion.cloud.context.mainEditor.CloudCompletionContext
import com.intellij.ml.llm.completion.cloud.privacy.PString
import com.intellij.ml.llm.completion.impl.CloudCompletionTextNetworkImpl
import kotlinx.coroutines.flow.flowOf

/**
 * Client which using two-stages cloud completion.
 * First, we collect a lightweight context from the current file.
 * Second, we call for text completion with the received context
 *
 * */
object GrazieProCompletionClient : MainEditorCloudCompletionClient {
    override val name: String = "Grazie Pro"

    /**
     * Overrides the default context so that no extra text or related files are collected for this
     * client.
     */
    override suspend fun composeContext(request: CloudCompletionRequest) =
        CloudCompletionContext.composeLightweightFrom(request)

    override suspend fun getVariants(context: CloudCompletionContext): List<StreamingProposal> {
        val completions = CloudCompletionTextNetworkImpl.sendTextCompletionsTask(
            context.requestSnapshot.project,
            CloudTextCompletionData(context.prefix.string, Language.ENGLISH))
        // Each text completion is already complete, so each becomes its own proposal with a
        // one-element flow; an empty result gives no variants.
        return completions.map { StreamingProposal(flowOf(Data(it))) }
    }
}

/**
 * Simplified context: only the prefix and suffix from the file collector, with no extra text and no related files.
 * */
private suspend fun CloudCompletionContext.Companion.composeLightweightFrom(request: CloudCompletionRequest): CloudCompletionContext {
    val context = request.languageKit.fileCollector.collect(request)
    // Empty extra text and an empty related-file list keep the request to prefix and suffix only.
    return CloudCompletionContext(
        context.prefix,
        context.suffix,
        PString.EMPTY,
        emptyList(),
        request.snapshot()
    )
}
