/*
 * Defines the events ML completion reports to its diagnostics listeners, all sent through a single
 * dispatcher. Per-request steps are payloads wrapped in a SessionMessage, which adds the request
 * id and the editor's logs container. A listener can therefore sort the payloads by request and
 * follow one request from its invocation, through client choice, filtering, grouping and analysis,
 * to its results or cached proposals.
 */
package com.intellij.ml.inline.completion.impl.diagnostic

import com.intellij.codeInsight.inline.completion.InlineCompletionRequest
import com.intellij.codeInsight.inline.completion.logs.InlineCompletionLogsContainer
import com.intellij.ml.inline.completion.impl.AnalyzedMLCompletionProposal
import com.intellij.ml.inline.completion.impl.RawMLCompletionProposal
import com.intellij.ml.inline.completion.impl.kit.SkipLocationReason
import com.intellij.ml.inline.completion.impl.postprocessing.filter.ProposalFilter
import com.intellij.ml.inline.completion.impl.relevance.FilterModelState
import com.intellij.ml.inline.completion.impl.relevance.RelevanceModelResponse
import com.intellij.openapi.Disposable
import com.intellij.openapi.editor.Document
import com.intellij.psi.PsiFile
import com.intellij.util.EventDispatcher
import java.time.Instant
import java.util.EventListener
import kotlin.time.Duration

/** An event of ML completion that the diagnostics windows and dumps listen to. */
interface MLCompletionEvent

/**
 * Receives every event, so a listener picks the kinds it wants by type.
 */
fun interface MLCompletionEventListener : EventListener {
  fun onEvent(event: MLCompletionEvent)
}

/** The listeners of all ML completion events; reporters fire only while one listens. */
internal val dispatcher: EventDispatcher<MLCompletionEventListener> = EventDispatcher.create(MLCompletionEventListener::class.java)

/** Adds [listener] until [parentDisposable] is disposed. */
fun addMLCompletionEventsListener(listener: MLCompletionEventListener, parentDisposable: Disposable) {
  // The dispatcher removes the listener itself when parentDisposable is disposed.
  dispatcher.addListener(listener, parentDisposable)
}

data class TextMessage(val text: String, val time: Long) : MLCompletionEvent

/**
 * The requestId is what ties the separate payloads of one request together.
 */
internal data class SessionMessage(val requestId: Long, val logsContainer: InlineCompletionLogsContainer?, val payload: SessionMessagePayload) : MLCompletionEvent

/**
 * The context assembled for the model: the text around the caret, the file, each added piece with
 * its origin and token count, and how long the assembly took.
 */
internal data class ContextMessage(
  val timeToAssemble: Duration,
  val prefix: String,
  val suffix: String,
  val filepath: String,
  val items: List<Item>,
) : SessionMessagePayload() {
  data class Item(val filepath: String, val origin: String, val content: String, val tokens: Int)
}

/**
 * experimentVersion is null when no experiment version is reported.
 */
internal data class CompletionInvoked(val request: InlineCompletionRequest, val timestamp: Instant, val experimentVersion: Int?) : SessionMessagePayload()

internal data object SilentCompletion : SessionMessagePayload()

internal data object IncompatibleUxMode : SessionMessagePayload()

internal data class ClientSelected(val name: String?) : SessionMessagePayload()

internal data class SkipReason(val reason: SkipLocationReason) : SessionMessagePayload()

/**
 * Each raw proposal maps to the filters listed against it. RawFilteringCompleted sends the same
 * kind of map plus the time the filtering took.
 */
internal data class FilteredRaw(val items: Map<RawMLCompletionProposal, List<ProposalFilter>>) : SessionMessagePayload()

internal data class RawFilteringCompleted(val items: Map<RawMLCompletionProposal, List<ProposalFilter>>, val duration: Duration) : SessionMessagePayload()

/**
 * Each key proposal maps to the proposals grouped under it, with the grouping time.
 */
internal data class Grouped(val groups: Map<RawMLCompletionProposal, List<RawMLCompletionProposal>>, val duration: Duration) : SessionMessagePayload()

internal data class Analyzed(val proposals: List<AnalyzedMLCompletionProposal>, val duration: Long) : SessionMessagePayload()

internal data class FilteredAnalyzed(val items: Map<AnalyzedMLCompletionProposal, List<ProposalFilter>>) : SessionMessagePayload()

internal data class AnalyzedFilteringCompleted(val items: Map<AnalyzedMLCompletionProposal, List<ProposalFilter>>, val duration: Duration) : SessionMessagePayload()

/**
 * Carries the document, offset and file, so a listener can see the proposal in its place before
 * the filter model judges it.
 */
internal data class ProposalForFilterModel(val proposal: AnalyzedMLCompletionProposal, val document: Document, val offset: Int, val file: PsiFile) : SessionMessagePayload()

/**
 * pass tells whether the proposal got through the filter model, given its state and response.
 * Unlike its neighbours, this class is public.
 */
data class FilterModelMessage(
  val proposal: AnalyzedMLCompletionProposal,
  val state: FilterModelState,
  val response: RelevanceModelResponse,
  val pass: Boolean,
  val duration: Duration,
) : SessionMessagePayload()

internal data class ResultProposals(val proposals: List<AnalyzedMLCompletionProposal>, val timestamp: Instant) : SessionMessagePayload()

/**
 * Records proposals taken from a cache and which kind of cache served them.
 */
internal data class AddCachedProposals(val proposals: List<AnalyzedMLCompletionProposal>, val pluginCacheType: PluginCacheType) : SessionMessagePayload()

