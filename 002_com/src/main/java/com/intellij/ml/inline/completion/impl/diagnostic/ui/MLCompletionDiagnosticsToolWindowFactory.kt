/*
 * Builds the diagnostics tool window of a project as four tabs, each backed by a view of its own.
 * Three of the views are tied to the project's lifetime, so they are disposed when the project
 * closes. Each view's component becomes one tab.
 */
package com.intellij.ml.inline.completion.impl.diagnostic.ui

import com.intellij.ml.inline.completion.impl.diagnostic.ui.caches.CachesWindow
import com.intellij.ml.inline.completion.impl.diagnostic.ui.completions.MLCompletionsLogTabs
import com.intellij.ml.inline.completion.impl.diagnostic.ui.logs.MLCompletionFullLogsWindow
import com.intellij.ml.inline.completion.impl.diagnostic.ui.mock.MockWindow
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.wm.ToolWindow
import com.intellij.openapi.wm.ToolWindowFactory
import com.intellij.ui.content.ContentFactory

/** The diagnostics tool window of ML completion: each request's steps, the log of all events, the providers' caches, mocked responses. */
internal class MLCompletionDiagnosticsToolWindowFactory : ToolWindowFactory {
  override fun createToolWindowContent(project: Project, toolWindow: ToolWindow) {
    // Registering with the project makes Disposer release the view, and whatever it attached, when
    // the project is disposed.
    val completions = MLCompletionsLogTabs(project).also { Disposer.register(project, it) }
    val logs = MLCompletionFullLogsWindow(project)
    val caches = CachesWindow().also { Disposer.register(project, it) }
    val mock = MockWindow().also { Disposer.register(project, it) }
    val factory = ContentFactory.getInstance()
    // Tabs appear in the order they are added. The last argument of createContent leaves the tab
    // unlockable.
    toolWindow.contentManager.addContent(factory.createContent(completions.component, "Completions", false))
    toolWindow.contentManager.addContent(factory.createContent(logs.component, "Logs", false))
    toolWindow.contentManager.addContent(factory.createContent(caches.component, "Caches", false))
    toolWindow.contentManager.addContent(factory.createContent(mock.component, "Mock", false))
  }
}
