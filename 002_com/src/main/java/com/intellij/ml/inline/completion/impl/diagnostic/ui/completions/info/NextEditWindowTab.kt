/*
 * Hosts the next-edit diagnostic side tabs (changes, model inference and target file) and routes
 * session messages to them. The class registers with the parent disposable before its panels are
 * built, and each panel receives this tab as its disposable. addMessage dispatches each message by
 * payload type and then selects the last enabled tab.
 */
package com.intellij.ml.inline.completion.impl.diagnostic.ui.completions.info

import com.intellij.ml.inline.completion.impl.diagnostic.NextEditComputed
import com.intellij.ml.inline.completion.impl.diagnostic.NextEditConsideredChange
import com.intellij.ml.inline.completion.impl.diagnostic.NextEditModelResponse
import com.intellij.ml.inline.completion.impl.diagnostic.NextEditPromptComposed
import com.intellij.ml.inline.completion.impl.diagnostic.NextEditSessionMessagePayload
import com.intellij.ml.inline.completion.impl.diagnostic.NextEditTargetFile
import com.intellij.ml.inline.completion.impl.diagnostic.ui.completions.components.SideTabs
import com.intellij.openapi.Disposable
import com.intellij.openapi.util.Disposer
import com.intellij.util.concurrency.annotations.RequiresBackgroundThread
import javax.swing.JComponent

internal class NextEditWindowTab(parentDisposable: Disposable) : WindowTab {
  init {
    // Kotlin runs init blocks and property initializers in textual order, so registration happens
    // before the panels below receive this tab as their disposable.
    Disposer.register(parentDisposable, this)
  }

  private val tabsPanel = SideTabs()
  override val component: JComponent = tabsPanel.component
  private val contextPanel = NextEditContextPanel("Changes", this)
  private val modelInferencePanel = NextEditInferencePanel("Model Inference", this)
  private val targetFilePanel = NextEditTargetFilePanel("Target file", this)

  init {
    // Tabs are inserted in this order, with the target file tab last.
    tabsPanel.insert(contextPanel)
    tabsPanel.insert(modelInferencePanel)
    tabsPanel.insert(targetFilePanel)
  }

  /**
   * Suspends rather than blocks, because addTargetFile switches to the EDT for its UI work.
   */
  @RequiresBackgroundThread
  suspend fun addMessage(message: NextEditSessionMessagePayload) {
    // NextEditComputed changes no panel, but it still reaches the tab selection below.
    when (message) {
      is NextEditConsideredChange -> contextPanel.addChange(message.path, message.text)
      is NextEditPromptComposed -> contextPanel.addPrompt(message.payload)
      is NextEditModelResponse -> modelInferencePanel.addModelResponse(message)
      is NextEditComputed -> {}
      is NextEditTargetFile -> targetFilePanel.addTargetFile(message)
    }

    // Runs after every message, including ignored ones.
    tabsPanel.selectLastEnabled()
  }

  /**
   * Left empty, since nothing is held directly; the diff panel created by targetFilePanel is
   * disposed with this tab.
   */
  override fun dispose() {

  }
}
