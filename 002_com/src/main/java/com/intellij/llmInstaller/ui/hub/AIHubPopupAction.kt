/*
 * Toolbar action that opens the AI hub popup under the clicked component. On click it logs the
 * event and asks the hub extension for the action group and the hub content. It lays that content
 * over a background image and shows the popup with its top-right corner at the component's
 * bottom-right corner. Its update runs on a background thread, decides visibility, then lets the
 * extension set text and description.
 */
package com.intellij.llmInstaller.ui.hub

import com.intellij.llmInstaller.LLMIcons
import com.intellij.llmInstaller.aILicenseState
import com.intellij.llmInstaller.api.AiDisabledProjectMarkerService
import com.intellij.llmInstaller.isAndroidStudio
import com.intellij.llmInstaller.ui.BackgroundPanel
import com.intellij.llmInstaller.ui.Images
import com.intellij.llmInstaller.ui.hub.statistics.AIHubInstallerLogger
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.ex.TooltipDescriptionProvider
import com.intellij.openapi.project.DumbAwareAction
import com.intellij.openapi.ui.popup.PopupShowOptionsBuilder
import com.intellij.openapi.ui.popup.util.PopupUtil
import com.intellij.ui.awt.AnchoredPoint
import com.intellij.util.IconUtil
import java.awt.BorderLayout
import javax.swing.JComponent
import org.jetbrains.annotations.ApiStatus

@ApiStatus.Internal
class AIHubPopupAction : DumbAwareAction(), TooltipDescriptionProvider {

  override fun actionPerformed(e: AnActionEvent) {
    val project = e.project ?: return

    val hubExtension = AIAssistantHubExtension.getExtension()

    AIHubInstallerLogger.logHubInstallerIconClicked(e.project)

    val popup = object : AIHubPopup(e.dataContext, hubExtension.getContentActionGroup(project)) {
      override fun createPopupComponent(content: JComponent): JComponent {
        val actionGroupContent = super.createPopupComponent(content)
        val aiHubContent = hubExtension.getContent(project, this, actionGroupContent)

        return BackgroundPanel(BorderLayout(), IconUtil.toImage(Images.Hub.BACKGROUND.value), this).apply {
          add(aiHubContent, BorderLayout.CENTER)
        }
      }
    }

    // Without a Swing component behind the input event, the popup is built but never shown.
    val component = e.inputEvent?.component as? JComponent ?: return

    PopupUtil.addToggledStateListener(popup, e.presentation)
    popup.show(PopupShowOptionsBuilder()
                 .withDefaultPopupAnchor(AnchoredPoint.Anchor.TOP_RIGHT)
                 .withComponentPoint(AnchoredPoint(AnchoredPoint.Anchor.BOTTOM_RIGHT, component)))
  }

  override fun update(e: AnActionEvent) {
    val project = e.project
    if (project == null) {
      e.presentation.setEnabledAndVisible(false)
      return
    }

    e.presentation.setIcon(LLMIcons.Hub.Toolbar)

    // Shown only when the hub registry switch is on, isAndroidStudio is false and the project has
    // no AI-disabled marker file. A license state with no value yet counts as AI available, so the
    // icon appears before the license is known.
    e.presentation.setEnabledAndVisible(
      AIHubUtils.isAIHubEnabled() && !isAndroidStudio() &&
      AiDisabledProjectMarkerService.getInstance().findMarkerFile(project) == null &&
      (aILicenseState.value?.aiAvailable ?: true))


    val hubExtension = AIAssistantHubExtension.getExtension()
    hubExtension.updatePresentation(project, e.presentation)
  }

  override fun getActionUpdateThread(): ActionUpdateThread = ActionUpdateThread.BGT
}
