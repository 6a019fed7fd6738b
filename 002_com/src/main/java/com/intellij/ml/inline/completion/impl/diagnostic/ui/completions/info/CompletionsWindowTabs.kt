/*
 * Shows diagnostics from an inline completion session as side tabs, with one panel for each
 * pipeline stage from model context to the final result. The class builds ten panels once and
 * inserts them in stage order. addMessage then sends each session message to the panel for its
 * stage; message types with nothing to show fall through as Unit. After every message, the last
 * enabled tab is selected, so the view follows the latest stage that has data. The class registers
 * itself with a parent Disposable and passes itself to every panel constructor.
 */
package com.intellij.ml.inline.completion.impl.diagnostic.ui.completions.info

import com.intellij.ml.inline.completion.impl.diagnostic.AddCachedProposals
import com.intellij.ml.inline.completion.impl.diagnostic.Analyzed
import com.intellij.ml.inline.completion.impl.diagnostic.AnalyzedFilteringCompleted
import com.intellij.ml.inline.completion.impl.diagnostic.ClientSelected
import com.intellij.ml.inline.completion.impl.diagnostic.CompletionInvoked
import com.intellij.ml.inline.completion.impl.diagnostic.ContextMessage
import com.intellij.ml.inline.completion.impl.diagnostic.FilterModelMessage
import com.intellij.ml.inline.completion.impl.diagnostic.FilteredAnalyzed
import com.intellij.ml.inline.completion.impl.diagnostic.FilteredRaw
import com.intellij.ml.inline.completion.impl.diagnostic.Grouped
import com.intellij.ml.inline.completion.impl.diagnostic.IncompatibleUxMode
import com.intellij.ml.inline.completion.impl.diagnostic.MapperAnalyzed
import com.intellij.ml.inline.completion.impl.diagnostic.MapperRaw
import com.intellij.ml.inline.completion.impl.diagnostic.MappingsAnalyzed
import com.intellij.ml.inline.completion.impl.diagnostic.MappingsRaw
import com.intellij.ml.inline.completion.impl.diagnostic.ModelInferred
import com.intellij.ml.inline.completion.impl.diagnostic.MultilineApplicability
import com.intellij.ml.inline.completion.impl.diagnostic.PipelineStartsWith
import com.intellij.ml.inline.completion.impl.diagnostic.ProposalForFilterModel
import com.intellij.ml.inline.completion.impl.diagnostic.RawFilteringCompleted
import com.intellij.ml.inline.completion.impl.diagnostic.ResultProposals
import com.intellij.ml.inline.completion.impl.diagnostic.SessionMessagePayload
import com.intellij.ml.inline.completion.impl.diagnostic.SilentCompletion
import com.intellij.ml.inline.completion.impl.diagnostic.SkipReason
import com.intellij.ml.inline.completion.impl.diagnostic.ui.completions.components.SideTabs
import com.intellij.openapi.Disposable
import com.intellij.openapi.util.Disposer
import com.intellij.util.concurrency.annotations.RequiresBackgroundThread
import javax.swing.JComponent
import kotlin.time.DurationUnit
import kotlin.time.toDuration

class CompletionsWindowTabs(parentDisposable: Disposable) : WindowTab {
  init {
    // Kotlin runs init blocks and property initializers in declaration order, so this registration
    // happens before any panel below receives this.
    Disposer.register(parentDisposable, this)
  }

  private val tabsPanel = SideTabs()
  /**
   * The window shows nothing of its own; its whole visible content is the SideTabs component that
   * holds the panels.
   */
  override val component: JComponent = tabsPanel.component

  /**
   * Each panel's string is the tab title. Panels are created once and reused for every message.
   */
  private val composedContext = MLCompletionContextPanel(
    "Model context", this
  )
  private val modelInference = MLCompletionProposalsList(
    "Model inference", this
  )
  private val rawMappingStep = MLCompletionMappersPanel(
    "Transform raw proposals", this
  )
  private val grouping = MLCompletionProposalsList(
    "Group similar proposal", this
  )
  private val filteredRaw = MLCompletionProposalsList(
    "Simple filters", this
  )
  private val analyzed = MLCompletionProposalsList(
    "Advanced analysis", this
  )
  private val analyzedMappingStep = MLCompletionMappersPanel(
    "Transform analyzed proposals", this
  )
  private val filteredAnalyzed = MLCompletionProposalsList(
    "Advanced filters", this
  )
  private val filterModelProcessing = MLCompletionProposalsList(
    "Local filter model", this
  )
  private val resultProposals = MLCompletionProposalsList(
    "Result", this
  )

  /**
   * Insertion order sets the tab order and follows the pipeline order, so selecting the last
   * enabled tab shows the furthest stage reached.
   */
  init {
    tabsPanel.insert(composedContext)
    tabsPanel.insert(modelInference)
    tabsPanel.insert(rawMappingStep)
    tabsPanel.insert(grouping)
    tabsPanel.insert(filteredRaw)
    tabsPanel.insert(analyzed)
    tabsPanel.insert(analyzedMappingStep)
    tabsPanel.insert(filteredAnalyzed)
    tabsPanel.insert(filterModelProcessing)
    tabsPanel.insert(resultProposals)
  }

  /**
   * The annotation marks this for use off the UI thread.
   */
  @RequiresBackgroundThread
  suspend fun addMessage(message: SessionMessagePayload) {
    // Every branch names its message type, including the types that are ignored.
    when (message) {
      is CompletionInvoked -> Unit // no diagnostic information
      is ClientSelected -> Unit // no diagnostic info

      is ContextMessage -> composedContext.addContext(message)
      is ModelInferred -> modelInference.addWholeStepTime(message.duration)
      is PipelineStartsWith -> modelInference.add(message.proposals, message.previewContext)
      is MappingsRaw -> {
        // One mapping message holds the proposals before and after the transforms and the duration
        // of the step, so it fills both the comparison and the timing.
        rawMappingStep.afterTransformations(message.before, message.after)
        rawMappingStep.addWholeStepTime(message.duration)
      }
      is MapperRaw -> rawMappingStep.addMapper(message.mapperDiagnostics)
      is Grouped -> {
        grouping.addGroups(message.groups)
        grouping.addWholeStepTime(message.duration)
      }

      is FilteredRaw -> filteredRaw.addFiltered(message.items)
      is RawFilteringCompleted -> filteredRaw.addWholeStepTime(message.duration)

      is Analyzed -> {
        analyzed.addAnalyzed(message.proposals)
        // This message holds a plain number of milliseconds, not a Duration, so it is converted
        // first; for example, 250 becomes 250ms. The other branches pass their duration as it is.
        analyzed.addWholeStepTime(message.duration.toDuration(DurationUnit.MILLISECONDS))
      }
      is MappingsAnalyzed -> {
        analyzedMappingStep.afterTransformations(message.before, message.after)
        analyzedMappingStep.addWholeStepTime(message.duration)
      }

      is MapperAnalyzed -> analyzedMappingStep.addMapper(message.mapperDiagnostics)

      is FilteredAnalyzed -> filteredAnalyzed.addFiltered(message.items)
      is AnalyzedFilteringCompleted -> filteredAnalyzed.addWholeStepTime(message.duration)
      is ResultProposals -> if (message.proposals.isNotEmpty()) {
        // An empty result list is skipped, so the Result tab only ever gets non-empty lists.
        resultProposals.add(message.proposals)
      }
      is AddCachedProposals -> Unit
      is FilterModelMessage -> {
        // The filter-model message holds both the response and the time taken, so one message
        // fills both.
        filterModelProcessing.addFilterModelResponse(message)
        filterModelProcessing.addWholeStepTime(message.duration)
      }
      is SkipReason -> Unit
      is SilentCompletion -> Unit
      is ProposalForFilterModel -> Unit
      is IncompatibleUxMode -> Unit
      is MultilineApplicability -> modelInference.addMultiLineResult(message.result)
    }

    // This runs for every message, including ignored ones, so the selection may move even when no
    // panel changed.
    tabsPanel.selectLastEnabled()
  }

  /**
   * There is nothing to release here; the object only serves as a Disposable registered under
   * parentDisposable.
   */
  override fun dispose() {}
}
