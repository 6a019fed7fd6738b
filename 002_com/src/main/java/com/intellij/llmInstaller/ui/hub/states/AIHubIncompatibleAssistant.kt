package com.intellij.llmInstaller.ui.hub.states

import com.intellij.llmInstaller.LLMInstallerBundle
import com.intellij.openapi.project.Project
import com.intellij.ui.dsl.builder.panel
import com.intellij.ui.popup.WizardPopup
import javax.swing.JComponent

/** The hub when the enabled AI plugin brings no hub of its own. */
internal class AIHubIncompatibleAssistant(project: Project, popup: WizardPopup) {
  val content: JComponent = panel {
    // Only a message; no action is offered here.
    row { text(LLMInstallerBundle.message("hub.incompatible.assistant")) }
  }
}
