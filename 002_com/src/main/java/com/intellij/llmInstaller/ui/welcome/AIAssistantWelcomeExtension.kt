package com.intellij.llmInstaller.ui.welcome

import com.intellij.llmInstaller.LLMInstallerBundle
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.project.Project
import com.intellij.ui.dsl.builder.panel
import java.awt.BorderLayout

/** The welcome guide of the AI features; the AI plugin may register its own, else the installer's list is used. */
interface AIAssistantWelcomeExtension {
  val isAvailable: Boolean

  fun createDiscoverAI(project: Project): BaseWelcomePanel

  /** The installer's guide: the features it knows, each a button to its page. */
  class Default : AIAssistantWelcomeExtension {
    override val isAvailable: Boolean get() = true

    /**
     * A new panel is made on each call.
     */
    override fun createDiscoverAI(project: Project): BaseWelcomePanel = object : BaseWelcomePanel() {
      init {
        // Inside the panel builder, this means the builder, so the page is kept under its own
        // name.
        val page = this
        add(panel {
          // backAction is read at click time, not when the panel is built.
          row { link(LLMInstallerBundle.message("welcome.back")) { backAction.run() } }
          row { text(LLMInstallerBundle.message("welcome.discover.all.title")) }
          row {
            // The lambda reads featureSelectedAction when a feature is picked, so a handler set
            // after construction is still used.
            cell(createShortDiscoverAI(page, project, { f, i, l, n -> featureSelectedAction.onFeatureSelected(f, i, l, n) }, {}, true))
          }
        }, BorderLayout.CENTER)
      }
    }
  }

  companion object {
    val EP_NAME: ExtensionPointName<AIAssistantWelcomeExtension> = ExtensionPointName("com.intellij.llmInstaller.aiAssistantWelcome")

    /**
     * When no guide is registered, a new Default is made on each call.
     */
    fun getExtension(): AIAssistantWelcomeExtension = EP_NAME.extensionList.firstOrNull() ?: Default()
  }
}
