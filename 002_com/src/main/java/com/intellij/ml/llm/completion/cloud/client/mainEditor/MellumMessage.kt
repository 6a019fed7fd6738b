package com.intellij.ml.llm.completion.cloud.client.mainEditor

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * One message the code model streams as JSON (its kind in "type"): the first line of a completion or the rest of it,
 * the filter model's verdict on each, and the reason the generation stopped.
 */
@Serializable
sealed class MellumMessage {
  /**
   * Every field has a default, so each may be absent from the JSON.
   */
  @Serializable
  data class CompletionMeta(
    val skipReason: String? = null,
    val truncateReason: String? = null,
    val tokens: List<String> = emptyList(),
    val tokenLogProbs: List<Float> = emptyList(),
    val normalizedTokenLogProbs: List<Float> = emptyList(),
    val tokenEntropies: List<Float> = emptyList(),
    val tokenHealingPrefix: String? = null,
  )

  @Serializable
  sealed class Completion : MellumMessage() {
    abstract val completion: String
    abstract val meta: CompletionMeta

    /**
     * The serial name is the value of the "type" field that picks this class.
     */
    @Serializable
    @SerialName("completion.first")
    data class First(override val completion: String, override val meta: CompletionMeta = CompletionMeta()) : Completion()

    @Serializable
    @SerialName("completion.rest")
    data class Rest(override val completion: String, override val meta: CompletionMeta = CompletionMeta()) : Completion()
  }

  @Serializable
  sealed class Filter : MellumMessage() {
    abstract val filtered: Boolean
    /**
     * The filter model's probability that the completion passes.
     */
    abstract val filterPassProbability: Float

    @Serializable
    @SerialName("filter.first")
    data class First(override val filtered: Boolean, override val filterPassProbability: Float) : Filter()

    @Serializable
    @SerialName("filter.rest")
    data class Rest(override val filtered: Boolean, override val filterPassProbability: Float) : Filter()
  }

  /**
   * The reason may be absent.
   */
  @Serializable
  @SerialName("meta")
  data class Meta(val stopReason: String? = null) : MellumMessage()
}
