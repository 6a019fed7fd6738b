/*
 * Builds a diagnostics panel that lists ML inline completion and next-edit requests on the left
 * and shows a detail tab for the selected request on the right. Event callbacks never touch the UI
 * directly. Each session message becomes a suspend lambda sent into a bounded channel, and one
 * coroutine in the diagnostics scope drains it, switching to the EDT for list model changes. Each
 * request id maps to one list item and one detail tab. As payloads arrive, the item is replaced by
 * an updated copy, and eviction removes the id from both maps and from the model together.
 */
package com.intellij.ml.inline.completion.impl.diagnostic.ui.completions

import com.intellij.icons.AllIcons
import com.intellij.ml.inline.completion.MessageBundle
import com.intellij.ml.inline.completion.impl.diagnostic.AddCachedProposals
import com.intellij.ml.inline.completion.impl.diagnostic.ClientSelected
import com.intellij.ml.inline.completion.impl.diagnostic.CompletionInvoked
import com.intellij.ml.inline.completion.impl.diagnostic.FilterModelMessage
import com.intellij.ml.inline.completion.impl.diagnostic.IncompatibleUxMode
import com.intellij.ml.inline.completion.impl.diagnostic.MLCompletionEvent
import com.intellij.ml.inline.completion.impl.diagnostic.MLCompletionEventListener
import com.intellij.ml.inline.completion.impl.diagnostic.NextEditComputed
import com.intellij.ml.inline.completion.impl.diagnostic.NextEditSessionMessage
import com.intellij.ml.inline.completion.impl.diagnostic.NextEditSessionMessagePayload
import com.intellij.ml.inline.completion.impl.diagnostic.PipelineStartsWith
import com.intellij.ml.inline.completion.impl.diagnostic.ResultProposals
import com.intellij.ml.inline.completion.impl.diagnostic.SessionMessage
import com.intellij.ml.inline.completion.impl.diagnostic.SessionMessagePayload
import com.intellij.ml.inline.completion.impl.diagnostic.SilentCompletion
import com.intellij.ml.inline.completion.impl.diagnostic.SkipReason
import com.intellij.ml.inline.completion.impl.diagnostic.addMLCompletionEventsListener
import com.intellij.ml.inline.completion.impl.diagnostic.ui.DiagnosticsUpdateService
import com.intellij.ml.inline.completion.impl.diagnostic.ui.isMLCompletionDiagnosticsEnabled
import com.intellij.ml.inline.completion.impl.diagnostic.ui.completions.components.CompletionLogsListItemRenderer
import com.intellij.ml.inline.completion.impl.diagnostic.ui.completions.info.CompletionsWindowTabs
import com.intellij.ml.inline.completion.impl.diagnostic.ui.completions.info.NextEditWindowTab
import com.intellij.ml.inline.completion.impl.diagnostic.ui.completions.info.WindowTab
import com.intellij.ml.inline.completion.impl.relevance.RelevanceModelResponse
import com.intellij.openapi.Disposable
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.ToggleAction
import com.intellij.openapi.application.EDT
import com.intellij.openapi.util.Disposer
import com.intellij.ui.CollectionListModel
import com.intellij.ui.OnePixelSplitter
import com.intellij.ui.components.JBList
import com.intellij.ui.components.JBScrollPane
import com.intellij.ui.dsl.builder.Align
import com.intellij.ui.dsl.builder.actionButton
import com.intellij.ui.dsl.builder.panel
import com.intellij.ui.speedSearch.FilteringListModel
import com.intellij.util.concurrency.annotations.RequiresEdt
import com.intellij.util.ui.components.BorderLayoutPanel
import java.awt.BorderLayout
import java.util.concurrent.atomic.AtomicBoolean
import javax.swing.JComponent
import javax.swing.ListSelectionModel
import kotlin.time.Duration.Companion.milliseconds
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.channels.Channel

class MLCompletionsLogTabs(
  private val disposable: Disposable
) : Disposable {

  /*RequestId to windowTab*/
  private val requestIdToTab = mutableMapOf<Long, WindowTab>()
  /**
   * Holds the latest copy of each item. Items are immutable and replaced via copy, so lookups by
   * id must go through this map rather than an older reference.
   */
  private val requestIdToItem = mutableMapOf<Long, MLCompletionLogItem>()
  /**
   * Unfiltered list with the newest request at index 0; eviction and in-place updates index into
   * this model, never into the filtered view.
   */
  private val originalModel = CollectionListModel<MLCompletionLogItem>()
  /**
   * Read by the filter below; the toggle that sets it hides every FAILED item, which covers skips
   * and empty results as well as cancellations.
   */
  private var hideCanceled = false
  /**
   * Atomic because the event callback reads it as well as the toggle action that sets it.
   */
  private val diagnosticsOnHidden: AtomicBoolean = AtomicBoolean(false)
  /**
   * With the toggle off every item passes; with it on, an item whose final ResultProposals had
   * zero proposals, and so became FAILED, drops out of the view.
   */
  private val filteringModel: FilteringListModel<MLCompletionLogItem> = FilteringListModel(originalModel).apply {
    setFilter {
      if (!hideCanceled) {
        return@setFilter true
      }
      it.state != MLCompletionLogItem.State.FAILED
    }
  }

  private val completionsListView = JBList(filteringModel).apply {
    cellRenderer = CompletionLogsListItemRenderer
    selectionMode = ListSelectionModel.SINGLE_SELECTION
    // Empties the detail panel first, so a cleared selection or an id with no tab leaves the right
    // side blank.
    addListSelectionListener {
      completionCurrentPanel.removeAll()
      val id = selectedValue?.id ?: return@addListSelectionListener
      val windowTab = requestIdToTab[id] ?: return@addListSelectionListener
      completionCurrentPanel.add(windowTab.component, BorderLayout.CENTER)
      completionCurrentPanel.revalidate()
      completionCurrentPanel.repaint()
    }
  }
  /**
   * With DROP_OLDEST, a full buffer discards the oldest pending update instead of failing the
   * send. For example, if 301 updates queue up before the consumer runs, the first is lost and its
   * payload never reaches the item or tab.
   */
  private val updateQueue = Channel<suspend () -> Unit>(capacity = MAX_QUEUE_SIZE, onBufferOverflow = BufferOverflow.DROP_OLDEST)

  /**
   * Used by the list's selection listener declared above; that lambda only runs after
   * construction, so the later initialization is fine.
   */
  private val completionCurrentPanel = BorderLayoutPanel()

  /**
   * Horizontal split with the request list taking a quarter of the width.
   */
  val component: JComponent = object : OnePixelSplitter(false, 0.25f) {
    init {
      firstComponent = panel {
        row(MessageBundle.message("ml.completion.diagnostics.buttons.row.title")) {
          actionButton(object : ToggleAction(MessageBundle.message("ml.completion.diagnostics.hide.failed"), null, AllIcons.Run.ShowIgnored) {
            override fun isSelected(e: AnActionEvent): Boolean = hideCanceled

            override fun setSelected(e: AnActionEvent, state: Boolean) {
              hideCanceled = state
              filteringModel.refilter()
            }
          })
          actionButton(object : ToggleAction(MessageBundle.message("ml.completion.diagnostics.on.hidden"), null, AllIcons.Debugger.Db_field_breakpoint) {
            override fun isSelected(e: AnActionEvent): Boolean = diagnosticsOnHidden.get()

            override fun setSelected(e: AnActionEvent, state: Boolean) {
              diagnosticsOnHidden.set(state)
            }
          })
          actionButton(object : AnAction(MessageBundle.message("ml.completion.diagnostics.clear"), null, AllIcons.General.Delete) {
            override fun actionPerformed(e: AnActionEvent) {
              // Clearing goes through the queue, so it runs in order with pending updates instead
              // of racing them.
              updateQueue.trySend {
                withContext(Dispatchers.EDT) {
                  removeAndDisposeAllTabs()
                }
              }
            }
          })
        }
        separator()
        row {
          cell(JBScrollPane(completionsListView).apply { border = null })
            .resizableColumn()
            .align(Align.FILL)
        }.resizableRow()
      }
      secondComponent = completionCurrentPanel
    }
  }


  init {
    // When diagnostics are disabled, no listener is registered and no consumer runs, so nothing is
    // ever queued or drained.
    if (isMLCompletionDiagnosticsEnabled()) {
      addMLCompletionEventsListener(object : MLCompletionEventListener {
        override fun onEvent(event: MLCompletionEvent) {
          when (event) {
            is SessionMessage -> addCompletionMessage(event)
            is NextEditSessionMessage -> addNextEditMessage(event)
          }
        }
      }, this)
      DiagnosticsUpdateService.getInstance().diagnosticsScope.launch {
        while (isActive) {
          // While the panel is not displayable, the consumer sleeps in one-second steps and leaves
          // queued updates in the buffer.
          if (!completionsListView.isDisplayable) {
            delay(1.seconds)
            continue
          }
          // Suspends for one update, then drains whatever else is already queued as a batch, so a
          // burst of messages is applied together before the pause.
          var update = updateQueue.receive()
          while (true) {
            update.invoke()
            update = updateQueue.tryReceive().getOrNull() ?: break
          }
          delay(300.milliseconds) // not instant rerender
        }
      }
    }
  }


  private fun addCompletionMessage(message: SessionMessage) {
    // Completion messages are dropped while the panel is hidden unless the on-hidden toggle is
    // set.
    if (!completionsListView.isDisplayable && !diagnosticsOnHidden.get()) {
      return
    }
    updateQueue.trySend {
      val item = getOrCreateItem(message.requestId, DiagnosticItemType.COMPLETION)
      updateCompletionItemRepresentation(item, message.payload)
      (requestIdToTab[item.id] as? CompletionsWindowTabs)?.addMessage(message.payload)
    }.getOrThrow()
  }

  private fun addNextEditMessage(message: NextEditSessionMessage) {
    // Unlike completion messages, next-edit messages are queued even when the panel is hidden.
    updateQueue.trySend {
      val item = getOrCreateItem(message.requestId, DiagnosticItemType.NEXT_EDIT)
      updateNextEditItemRepresentation(item, message.payload)
      (requestIdToTab[item.id] as? NextEditWindowTab)?.addMessage(message.payload)
    }.getOrThrow()
  }

  /**
   * Runs inside the consumer coroutine, and only the list model work below is moved to the EDT.
   */
  private suspend fun getOrCreateItem(id: Long, itemType: DiagnosticItemType): MLCompletionLogItem {
    requestIdToItem[id]?.let { return it }
    // Caps the log at MAX_TABS entries; the entry at the end of the model (the oldest, as new ones
    // go first) is evicted before a new one is created.
    if (requestIdToItem.size >= MAX_TABS) {
      removeAndDisposeLastTab()
    }
    // The first message's type fixes the tab type for an id. A later payload of the other kind
    // fails the safe cast at the call site and is not added to the tab.
    val windowTab = when (itemType) {
      DiagnosticItemType.COMPLETION -> CompletionsWindowTabs(disposable)
      DiagnosticItemType.NEXT_EDIT -> NextEditWindowTab(disposable)
    }
    requestIdToTab[id] = windowTab
    val item = MLCompletionLogItem(id, MLCompletionLogItem.State.IN_PROGRESS, itemType)
    requestIdToItem[id] = item
    withContext(Dispatchers.EDT) {
      // Inserting at the top keeps the newest first, which is what makes the last element the
      // eviction candidate.
      originalModel.add(0, item)
      completionsListView.ensureIndexIsVisible(0)
    }
    return item
  }

  // suspend context for disposing in EDT
  private suspend fun removeAndDisposeLastTab() {
    withContext(Dispatchers.EDT) {
      // last() would throw on an empty model, but this only runs when the item map holds MAX_TABS
      // entries, and map and model grow and shrink together.
      val lastRequestId = originalModel.items.last().id
      // Removed from the map before disposal, so the selection listener can no longer find a
      // disposed tab.
      requestIdToTab.remove(lastRequestId)?.let { Disposer.dispose(it as Disposable) }
      requestIdToItem.remove(lastRequestId)
      originalModel.remove(originalModel.size - 1)
      completionsListView.updateUI()
    }
  }

  /**
   * Queued by the clear action and run on the EDT from the consumer coroutine, so it does not
   * overlap other updates of the same maps.
   */
  @RequiresEdt
  private fun removeAndDisposeAllTabs() {
    // Clearing the item map too means later messages for an old id start a fresh item and tab.
    requestIdToTab.values.forEach {
      Disposer.dispose(it as Disposable)
    }
    requestIdToTab.clear()
    requestIdToItem.clear()
    originalModel.removeAll()
  }

  /**
   * Maps a payload to a new item or to null. For example, PipelineStartsWith with 5 proposals sets
   * results to (5, old second value). A later ResultProposals with 2 gives Results(5, 2),
   * SUCCEEDED and its timestamp. With 0 proposals it gives FAILED and a null results timestamp.
   */
  private suspend fun updateCompletionItemRepresentation(item: MLCompletionLogItem, payload: SessionMessagePayload) {
    val updatedItem = when (payload) {
      is CompletionInvoked -> item.copy(invokedTimestamp = payload.timestamp)
      is ClientSelected -> item.copy(name = payload.name)
      is AddCachedProposals -> item.copy(pluginCacheType = payload.pluginCacheType)
      is PipelineStartsWith -> item.copy(results = item.results.copy(proposals = payload.proposals.size))
      is ResultProposals -> {
        item.copy(
          state = if (payload.proposals.isEmpty()) MLCompletionLogItem.State.FAILED else MLCompletionLogItem.State.SUCCEEDED,
          results = MLCompletionLogItem.Results(item.results.proposals, payload.proposals.size),
          resultsTimestamp = if (payload.proposals.isEmpty()) null else payload.timestamp
        )
      }
      is SilentCompletion,
      IncompatibleUxMode -> {
        item.copy(state = MLCompletionLogItem.State.FAILED)
      }
      is SkipReason -> item.copy(state = MLCompletionLogItem.State.FAILED)
      is FilterModelMessage -> {
        // Only a SKIP decision marks the item failed; any other decision yields null and leaves
        // the item as it is.
        if (payload.response.decision == RelevanceModelResponse.Decision.SKIP) {
          item.copy(state = MLCompletionLogItem.State.FAILED)
        }
        else null
      }
      else -> null
    }
    // The old item is found in the model by equality and swapped for the copy. Selecting the copy
    // fires the selection listener, so the detail pane follows the most recently updated request.
    if (updatedItem != null) {
      withContext(Dispatchers.EDT) {
        val index = originalModel.getElementIndex(item)
        originalModel.setElementAt(updatedItem, index)
        completionsListView.setSelectedValue(updatedItem, false)
      }
      // Updated after the EDT block so the next getOrCreateItem for this id returns the new copy
      // rather than the replaced one.
      requestIdToItem[item.id] = updatedItem
    }
  }


  private suspend fun updateNextEditItemRepresentation(item: MLCompletionLogItem, payload: NextEditSessionMessagePayload) {
    val updatedItem = when (payload) {
      is NextEditComputed -> {
        // A computed next edit counts as success, with the diff count used for both fields of
        // Results.
        item.copy(
          state = MLCompletionLogItem.State.SUCCEEDED,
          results = MLCompletionLogItem.Results(payload.diffs, payload.diffs)
        )
      }
      else -> null
    }
    if (updatedItem != null) {
      withContext(Dispatchers.EDT) {
        val index = originalModel.getElementIndex(item)
        originalModel.setElementAt(updatedItem, index)
        completionsListView.setSelectedValue(updatedItem, false)
      }
      requestIdToItem[item.id] = updatedItem
    }
  }

  /**
   * Caps the log at 50 requests and the pending update buffer at 300 entries.
   */
  private companion object {
    @Deprecated("Move to settings")
    const val MAX_TABS = 50
    @Deprecated("Move to settings")
    const val MAX_QUEUE_SIZE = 300
  }

  /**
   * Holds no cleanup of its own; tabs are released only by eviction, the clear action, or the
   * disposable they were created with.
   */
  override fun dispose() {
    // nothing
  }
}
