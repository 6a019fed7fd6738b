/*
 * Builds Mellum cloud completion requests from editor context and turns the streamed JSON replies
 * into completion proposals. getVariants converts a composed context into task parameters and
 * sends them. It then hands the text stream to processMessages, which decodes each chunk and emits
 * the first and the rest completion once their control filters allow it. buildDetailsHolder
 * attaches to each emitted proposal its filter results, skip, truncate and stop reasons, token
 * statistics and a length-normalized score. The stop reason is shared through one AtomicReference,
 * so a proposal emitted before the Meta message still sees the value set later.
 */
package com.intellij.ml.llm.completion.cloud.client.mainEditor

import ai.grazie.gen.tasks.code.complete.mellum.CodeCompleteMellumTaskParams
import ai.grazie.gen.tasks.code.complete.mellum.CodeCompleteMellumTaskParams.Language
import ai.grazie.gen.tasks.code.complete.mellum.CodeCompleteMellumTaskParams.UseControlModel
import ai.grazie.gen.tasks.code.complete.mellum.ContextItem
import ai.grazie.model.task.data.v3.TaskStreamText

import com.intellij.codeInsight.inline.completion.InlineCompletionEvent
import com.intellij.ml.inline.completion.impl.DetailsHolder
import com.intellij.ml.inline.completion.impl.MLCompletionProposalsDetails
import com.intellij.ml.inline.completion.impl.StreamingProposal
import com.intellij.ml.inline.completion.impl.cumulativeSum
import com.intellij.ml.inline.completion.impl.diagnostic.CloudSkipReason
import com.intellij.ml.inline.completion.impl.diagnostic.CloudStopReason
import com.intellij.ml.inline.completion.impl.diagnostic.CloudTruncateReason
import com.intellij.ml.inline.completion.impl.logs.mlApi.TokensInfo
import com.intellij.ml.llm.completion.cloud.CloudCompletionRequest
import com.intellij.ml.llm.completion.cloud.client.CompletionStreamingUtils
import com.intellij.ml.llm.completion.cloud.context.mainEditor.CloudCompletionContext
import com.intellij.ml.llm.completion.cloud.context.mainEditor.SimpleCloudCompletionTokenizer
import com.intellij.ml.llm.completion.cloud.context.mainEditor.TokenizerAwareContextComposer
import com.intellij.ml.llm.completion.impl.CloudCompletionMellumNetworkImpl

import java.util.concurrent.atomic.AtomicReference

import kotlin.math.exp
import kotlin.math.pow

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.map
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.Json

object MellumClient : MainEditorCloudCompletionClient {
  /**
   * Unknown keys are ignored so that extra fields in server messages do not make decoding fail.
   */
  private val json = Json { ignoreUnknownKeys = true }

  override val name: String = "Mellum"

  override suspend fun composeContext(
    request: CloudCompletionRequest
  ): CloudCompletionContext? {
    // The composer may return null, and then no context is passed on to getVariants.
    val composer = TokenizerAwareContextComposer(
      SimpleCloudCompletionTokenizer(),
      8000,
      12
    )
    return composer.compose(request)
  }

  /**
   * Yields ON when the language settings enable the control model and SILENT otherwise, never OFF,
   * so requests sent through getVariants always wait for filter messages.
   */
  val CloudCompletionContext.useControlModel: UseControlModel
    get() {
      val controlModel = requestSnapshot.languageKit.languageSettings.useControlModel
      return if (controlModel) UseControlModel.ON else UseControlModel.SILENT
    }

  private fun CloudCompletionContext.asTaskCall(useControlModel: UseControlModel): CodeCompleteMellumTaskParams =
    CodeCompleteMellumTaskParams(
      prefix.string,
      suffix.string,
      requestSnapshot.languageKit.languageSettings.language.id.lowercase().let {
        // The id is lowercased before matching, so "JupyterPython" maps to PYTHON, and any id not
        // listed falls back to OTHER.
        when (it) {
          "kotlin" -> Language.KOTLIN
          "python" -> Language.PYTHON
          "java" -> Language.JAVA
          "hcl-terraform" -> Language.HCL
          "jupyterpython" -> Language.PYTHON
          else -> Language.OTHER
        }
      },
      filepath.string,
      requestSnapshot.multiLine.isApplicable,
      items.map { ContextItem(it.origin, it.filepath, it.content) },
      requestSnapshot.triggerEvent is InlineCompletionEvent.DirectCall,
      useControlModel,
      false,
      false
    )

  suspend fun processMessages(useControlModel: UseControlModel, response: Flow<TaskStreamText>): StreamingProposal {
    // ON and SILENT both hold completions until their filter arrives, and only OFF emits
    // completions as soon as they are decoded.
    val waitForControl = useControlModel.let {
      when (it) {
        UseControlModel.ON -> true
        UseControlModel.SILENT -> true
        UseControlModel.OFF -> false
      }
    }

    // Each slot keeps the latest message of its kind that has not been emitted yet, so a newer
    // message of the same kind replaces an older pending one.
    var firstResult: MellumMessage.Completion.First? = null
    var rest: MellumMessage.Completion.Rest? = null
    var filter: MellumMessage.Filter? = null
    var restFilter: MellumMessage.Filter? = null
    // Every emitted proposal's details hold this same reference, so a stop reason from a Meta
    // message that arrives later is still visible to proposals emitted before it.
    val stopReasonReference = AtomicReference<CloudStopReason>()

    // A completion is emitted once its control filter has arrived, unless no filter is awaited or the completion was skipped
    fun readyForEmit(completion: MellumMessage.Completion?, filter: MellumMessage.Filter?): Boolean = when (completion) {
      null -> {
        false
      }

      else -> {
        if (waitForControl) {
          filter != null || completion.meta.skipReason != null
        } else {
          true
        }
      }
    }

    // Each chunk is stored in its slot, and then the first pair and the rest pair are checked in
    // that order. A slot is cleared after it is emitted, so every stored completion is emitted at
    // most once.
    val stream = flow {
      response.map { json.decodeFromString<MellumMessage>(it.content) }.collect {
        when (it) {
          is MellumMessage.Completion.First -> firstResult = it
          is MellumMessage.Completion.Rest -> rest = it
          is MellumMessage.Filter.First -> filter = it
          is MellumMessage.Filter.Rest -> restFilter = it
          is MellumMessage.Meta -> stopReasonReference.set(CloudStopReason.fromValue(it.stopReason))
        }

        if (readyForEmit(firstResult, filter)) {
          // For example, a First completion arrives with no filter and no skip reason and is held,
          // then Filter.First arrives, and the completion is emitted with the filter details and
          // both slots are reset.
          emit(StreamingProposal.Data(firstResult!!.completion, buildDetailsHolder(firstResult!!.completion, firstResult!!.meta, filter, stopReasonReference)))
          firstResult = null
          filter = null
        }

        if (readyForEmit(rest, restFilter)) {
          emit(StreamingProposal.Data(rest!!.completion, buildDetailsHolder(rest!!.completion, rest!!.meta, restFilter, stopReasonReference)))
          rest = null
          restFilter = null
        }
      }
    }
    return StreamingProposal(stream)
  }

  private fun buildDetailsHolder(proposal: String, meta: MellumMessage.CompletionMeta, filter: MellumMessage.Filter?, stopReasonReference: AtomicReference<CloudStopReason>): DetailsHolder {
    val details = DetailsHolder()
    // Skipped completions can be emitted without a filter, and then the filtered flag and the pass
    // probability are left unset.
    if (filter != null) {
      details.set(MLCompletionProposalsDetails.CLOUD_FILTER_MODEL_FILTERED, filter.filtered)
      details.set(MLCompletionProposalsDetails.CLOUD_COMPLETION_PROBABILITY, filter.filterPassProbability.toDouble())
    }
    details.set(MLCompletionProposalsDetails.CLOUD_SKIP_REASON, CloudSkipReason.fromValue(meta.skipReason))
    details.set(MLCompletionProposalsDetails.CLOUD_TRUNCATE_REASON, CloudTruncateReason.fromValue(meta.truncateReason))
    details.set(MLCompletionProposalsDetails.CLOUD_STOP_REASON, stopReasonReference)

    val tokens = meta.tokens
    val logProbs = meta.tokenLogProbs.map { it.toDouble() }.toDoubleArray()
    val normalizedLogProbs = meta.normalizedTokenLogProbs.map { it.toDouble() }.toDoubleArray()
    val cumulativeLogProbs = meta.tokenLogProbs.map { it.toDouble() }.toDoubleArray().cumulativeSum()
    val cumulativeNormalizedLogProbs = meta.normalizedTokenLogProbs.map { it.toDouble() }.toDoubleArray().cumulativeSum()
    val entropies = meta.tokenEntropies.map { it.toDouble() }.toDoubleArray()
    val tokensInfo = TokensInfo(proposal, tokens, logProbs, normalizedLogProbs, cumulativeLogProbs, cumulativeNormalizedLogProbs, entropies)

    details.set(MLCompletionProposalsDetails.TOKENS_INFO, tokensInfo)

    // The score is exp(sum of probabilities divided by ((n + 2) / 3)^0.7). For n = 1 the divisor
    // is 1. For n = 4 the divisor is 2^0.7, about 1.62, so a sum of -0.81 gives exp(-0.5), about
    // 0.61.
    val generationScore = exp(tokensInfo.probabilities.sum() / (tokensInfo.probabilities.size.toDouble().plus(2.0).div(3.0).pow(0.7)))
    details.set(MLCompletionProposalsDetails.NORMALIZED_GENERATION_SCORE, generationScore)

    details.set(MLCompletionProposalsDetails.ROLLBACK_PREFIX, meta.tokenHealingPrefix)

    return details
  }

  /**
   * Only TaskStreamText elements of the network stream are kept, and they are decoded by
   * processMessages with the same control-model mode that was sent in the request.
   */
  override suspend fun getVariants(context: CloudCompletionContext): List<StreamingProposal> {
    val variant = context.useControlModel.let {
      with(CompletionStreamingUtils) {
        CloudCompletionMellumNetworkImpl.sendMellumCompletionTask(context.requestSnapshot.project, context.asTaskCall(it))
          .filterIsInstance<TaskStreamText>()
          .assertCollectedOnce()
          .let { response ->
            processMessages(it, response)
          }
      }
    }
    // Mellum yields exactly one streaming variant per request.
    return listOf(variant)
  }
}
