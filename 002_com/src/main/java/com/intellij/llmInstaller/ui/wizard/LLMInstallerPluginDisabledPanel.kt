package com.intellij.llmInstaller.ui.wizard

import com.intellij.llmInstaller.LLMInstallerBundle
import com.intellij.openapi.project.Project
import com.intellij.ui.dsl.builder.panel
import java.awt.BorderLayout
import javax.swing.JPanel

/** The assistant's tool window while the AI plugin is disabled. */
class LLMInstallerPluginDisabledPanel(project: Project) : JPanel(BorderLayout()) {
  /**
   * Shows one fixed message from the bundle and has no state or actions.
   */
  init {
    add(panel { row { text(LLMInstallerBundle.message("wizard.plugin.disabled")) } }, BorderLayout.CENTER)
  }
}
