/*
 * Builds the hub's panel for an AI plugin that is not enabled; whether the free-trial line appears
 * is decided once, when the panel is built, from the shared manager's flag.
 */
package com.intellij.llmInstaller.ui.hub.states

import com.intellij.llmInstaller.LLMInstallerAIAssistantBranding
import com.intellij.llmInstaller.LLMInstallerBundle
import com.intellij.llmInstaller.ui.hub.AIHubNotInstalledManager
import com.intellij.openapi.project.Project
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.panel
import com.intellij.ui.popup.WizardPopup
import javax.swing.JComponent

/** The hub when the AI plugin is not enabled: an offer to enable it, above the group's actions. */
internal class AIHubNotInstalled(project: Project, popup: WizardPopup, enableAction: Runnable, actionGroupContent: JComponent) {
  val content: JComponent = panel {
    row { text(LLMInstallerBundle.message("toolwindow.install.title", LLMInstallerAIAssistantBranding.Name)) }
    // Read once: a later change of the flag neither adds nor removes this row.
    if (AIHubNotInstalledManager.getInstance().aifActivationAvailable.value) {
      row { text(LLMInstallerBundle.message("panel.activate.free.trial.available")) }
    }
    // The button only runs enableAction; what enabling does is left to the caller.
    row { button(LLMInstallerBundle.message("wizard.install")) { enableAction.run() } }
    // Stretches the hub's action group across the row's full width.
    row { cell(actionGroupContent).align(AlignX.FILL) }
  }
}
