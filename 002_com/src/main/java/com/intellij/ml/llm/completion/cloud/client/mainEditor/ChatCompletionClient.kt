package com.intellij.ml.llm.completion.cloud.client.mainEditor

import ai.grazie.model.llm.profile.LLMProfileID

import com.intellij.ml.inline.completion.impl.StreamingProposal
import com.intellij.ml.llm.completion.cloud.CloudCompletionRequest
import com.intellij.ml.llm.completion.cloud.client.CompletionPromptTemplate
import com.intellij.ml.llm.completion.cloud.client.CompletionStreamingUtils
import com.intellij.ml.llm.completion.impl.to
import com.intellij.ml.llm.completion.cloud.context.mainEditor.CloudCompletionContext
import com.intellij.ml.llm.completion.cloud.settings.FeatureToggles
import com.intellij.ml.llm.completion.impl.CloudCompletionViaChatNetworkImpl
import com.intellij.openapi.project.Project

import kotlinx.coroutines.flow.Flow

/**
 * Completion client that performs completion through the chat API of its models.
 */
interface ChatCompletionClient : MainEditorCloudCompletionClient {
  /**
   * List of the models that are supported by the client.
   */
  val supportedProfiles: List<LLMProfileID>

  /**
   * The template that should be used with this model
   */
  val promptTemplate: CompletionPromptTemplate

  /**
   * The target profile for this model.
   *
   * The supported profile forced in the feature toggles is used if there is one;
   * otherwise the first supported profile is taken.
   */
  @Suppress("TestOnlyProblems")
  val profileId: LLMProfileID
    get() {
      // This is read on every access, so a change to the toggle takes effect on the next request
      // without a restart.
      val forcedModel = FeatureToggles.forcedCompletionModel
      // An empty supportedProfiles throws here, because first() has nothing to return. A forced
      // model that this client does not list is ignored.
      return supportedProfiles.firstOrNull { it.id == forcedModel } ?: supportedProfiles.first()
    }

  override suspend fun composeContext(request: CloudCompletionRequest): CloudCompletionContext? {
    return CloudCompletionContext.composeFrom(request)
  }

  override suspend fun getVariants(context: CloudCompletionContext): List<StreamingProposal> {
    val kit = context.requestSnapshot.languageKit
    val prompt = promptTemplate.compose(kit, context)

    val project = context.requestSnapshot.project
    val chat = send(project, prompt)

    val chunked = CompletionStreamingUtils.chunkByParts(chat)
    // Post-processing runs on the chunked stream, so the template sees whole parts rather than raw
    // network pieces.
    val postProcessed = prompt.postProcess(kit, chunked)

    // All post-processed chunks go into one proposal, so this client always returns exactly one
    // variant and never returns null.
    val variant = CompletionStreamingUtils.chunkToFirstAndRest(postProcessed, true)
    return listOf(StreamingProposal(variant))
  }

  /**
   * Sends a chat with this request to this model's endpoint.
   */
  suspend fun send(project: Project, message: CompletionPromptTemplate.Prompt): Flow<String> {
    // The profile is resolved on each send, so the toggle can change it from one request to the
    // next.
    return CloudCompletionViaChatNetworkImpl.sendChat(project, profileId.to(), message)
  }
}
