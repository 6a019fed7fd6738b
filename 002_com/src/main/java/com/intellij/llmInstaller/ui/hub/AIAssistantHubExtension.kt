package com.intellij.llmInstaller.ui.hub

import com.intellij.openapi.actionSystem.ActionGroup
import com.intellij.openapi.actionSystem.Presentation
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.project.Project
import com.intellij.ui.popup.WizardPopup
import javax.swing.JComponent

/** What the AI hub's popup shows; the AI plugin registers its own, the installer a default one. */
interface AIAssistantHubExtension {
  /**
   * The actions listed in the hub's popup for [project].
   */
  fun getContentActionGroup(project: Project): ActionGroup
  /**
   * [actionGroupContent] is the component already built from the action group; the result is shown
   * in [popup].
   */
  fun getContent(project: Project, popup: WizardPopup, actionGroupContent: JComponent): JComponent
  /**
   * Called to refresh the hub's [presentation] for [project].
   */
  fun updatePresentation(project: Project, presentation: Presentation)

  companion object {
    // extensionList keeps the registration order. getExtension throws when nothing is registered.
    val EP_NAME: ExtensionPointName<AIAssistantHubExtension> = ExtensionPointName("com.intellij.llmInstaller.aiAssistantHub")

    /** The first one registered: the AI plugin's when it is there (it is registered first), else the installer's. */
    fun getExtension(): AIAssistantHubExtension = EP_NAME.extensionList.first()
  }
}
