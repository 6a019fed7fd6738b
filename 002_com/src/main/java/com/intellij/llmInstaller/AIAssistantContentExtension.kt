package com.intellij.llmInstaller

import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.project.Project
import com.intellij.openapi.wm.ex.ToolWindowEx
import javax.swing.JComponent

/** The content the AI plugin puts into the assistant's tool window once it is installed. */
interface AIAssistantContentExtension {
  /**
   * Builds the assistant panel for [project]; [toolWindow] is the window it is placed in.
   */
  fun getContent(project: Project, toolWindow: ToolWindowEx): JComponent

  companion object {
    val EP_NAME: ExtensionPointName<AIAssistantContentExtension> = ExtensionPointName("com.intellij.llmInstaller.aiAssistantContent")
  }
}
