/*
 * Supplies the AI hub with its action group, popup content and toolbar text. When the LLM plugin
 * state is ENABLED, the popup shows an incompatible-assistant panel. Otherwise it shows a
 * not-installed panel that embeds the action list and can launch auto-enable for the project.
 */
package com.intellij.llmInstaller.ui.hub

import com.intellij.llmInstaller.AiAutoEnableManager
import com.intellij.llmInstaller.InstallationState
import com.intellij.llmInstaller.LLMInstallerBundle
import com.intellij.llmInstaller.getLLMPluginInstallationState
import com.intellij.llmInstaller.ui.hub.states.AIHubIncompatibleAssistant
import com.intellij.llmInstaller.ui.hub.states.AIHubNotInstalled
import com.intellij.openapi.actionSystem.ActionGroup
import com.intellij.openapi.actionSystem.Presentation
import com.intellij.openapi.actionSystem.ex.ActionUtil
import com.intellij.openapi.project.Project
import com.intellij.ui.popup.WizardPopup
import javax.swing.JComponent

private class DefaultAIAssistantHubExtension : AIAssistantHubExtension {
  override fun getContentActionGroup(project: Project): ActionGroup {
    val groupId = AIHubUtils.AI_HUB_NOT_INSTALLED_GROUP_ID
    // Throws an IllegalStateException if the group is not registered, so the popup cannot be built
    // without it.
    return ActionUtil.getActionGroup(groupId)
           ?: error("Action group $groupId not found")
  }

  override fun getContent(project: Project,
                          popup: WizardPopup,
                          actionGroupContent: JComponent): JComponent {
    return if (getLLMPluginInstallationState() == InstallationState.ENABLED) {
      AIHubIncompatibleAssistant(project, popup).content
    } else {
      val enableAction = Runnable {
        AiAutoEnableManager.getInstance(project).launchAutoEnable()
      }
      AIHubNotInstalled(project, popup, enableAction, actionGroupContent).content
    }
  }

  override fun updatePresentation(project: Project, presentation: Presentation) {
    presentation.text = LLMInstallerBundle.message("ai.hub.tooltip.text")
    presentation.description = LLMInstallerBundle.message("ai.hub.tooltip.description")

    // Fetching the service creates it on first use, and its init starts the first activation
    // check; the instance is not otherwise used here.
    AIHubNotInstalledManager.getInstance()
  }
}
