package com.intellij.ml.inline.completion.impl.diagnostic.ui

import com.intellij.ml.inline.completion.impl.diagnostic.ui.caches.CachesWindow
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.wm.ToolWindow
import com.intellij.openapi.wm.ToolWindowFactory
import com.intellij.ui.content.ContentFactory

/** The diagnostics tool window of ML completion: the caches of the providers. */
internal class MLCompletionDiagnosticsToolWindowFactory : ToolWindowFactory {
  override fun createToolWindowContent(project: Project, toolWindow: ToolWindow) {
    val caches = CachesWindow().also { Disposer.register(project, it) }
    toolWindow.contentManager.addContent(ContentFactory.getInstance().createContent(caches.component, "Caches", false))
  }
}
