/*
 * Builds the AI Assistant tool window. Its single non-closable tab shows one of three things: a
 * disabled-plugin panel, an installer wizard, or content from the first registered
 * AIAssistantContentExtension. A state string stored under llm.installer.last.toolwindow.state
 * records what the window last showed. It is recomputed once per factory instance and moved off
 * LLM_INSTALLER_HIDDEN when the window is shown. Content is built through initContent, both from
 * createToolWindowContent and from the extension change listener set up in init.
 */
package com.intellij.llmInstaller

import com.intellij.ide.util.PropertiesComponent
import com.intellij.ide.util.RunOnceUtil
import com.intellij.llmInstaller.ui.wizard.LLMInstallerPluginDisabledPanel
import com.intellij.llmInstaller.ui.wizard.LLMInstallerWizardPanel
import com.intellij.openapi.application.migrations.isAIDisabledBeforeMigrated
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.DumbAware
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.registry.Registry
import com.intellij.openapi.wm.ToolWindow
import com.intellij.openapi.wm.ToolWindowFactory
import com.intellij.openapi.wm.ToolWindowManager
import com.intellij.openapi.wm.ex.ToolWindowEx
import com.intellij.openapi.wm.ex.ToolWindowManagerListener
import com.intellij.ui.content.ContentFactory
import com.intellij.util.PlatformUtils
import javax.swing.JComponent

class AIAssistantToolWindowFactory : ToolWindowFactory, DumbAware {
  /**
   * Read before lastToolWindowState below may write the property, which keeps firstRun true on a
   * run with no stored state.
   */
  private val firstRun = PropertiesComponent.getInstance().getValue("llm.installer.last.toolwindow.state") == null

  /**
   * Computing this eagerly persists the recalculated state as soon as the factory is created.
   */
  private val lastToolWindowState = calculateAndUpdateLastToolWindowState()

  override fun createToolWindowContent(project: Project, toolWindow: ToolWindow) {
    // Smart-casts toolWindow for initContent; a window that is not a ToolWindowEx throws
    // ClassCastException here.
    toolWindow as ToolWindowEx

    initContent(project, toolWindow)
  }

  override fun shouldBeAvailable(project: Project) = true

  override fun init(toolWindow: ToolWindow) {
    super.init(toolWindow)

    toolWindow.setStripeShortTitleProvider { LLMInstallerAIAssistantBranding.Name }

    // Rebuild the content whenever the AI Assistant content extensions change
    AIAssistantContentExtension.EP_NAME.addChangeListener({
      // Registered against toolWindow.disposable, so rebuilding stops once the tool window is
      // disposed.
      val project = toolWindow.project
      initContent(project, toolWindow as ToolWindowEx)
    }, toolWindow.disposable)

    toolWindow.project.messageBus.connect(toolWindow.disposable)
      .subscribe(ToolWindowManagerListener.TOPIC, object : ToolWindowManagerListener {
        override fun toolWindowShown(toolWindow: ToolWindow) {
          super.toolWindowShown(toolWindow)
          // The topic reports every tool window in the project, so other IDs are ignored.
          if (toolWindow.id != "AIAssistant") {
            return
          }

          val lastToolWindowState = getLastToolWindowState()
          // Showing the window after a hidden state moves it to LLM_INSTALLER, or to
          // LLM_INSTALLER_AIA_DISABLED if the plugin is disabled; other states stay as stored.
          if (lastToolWindowState == LastToolWindowState.LLM_INSTALLER_HIDDEN) {
            setLastToolWindowState(
              if (isLLMPluginDisabled()) LastToolWindowState.LLM_INSTALLER_AIA_DISABLED else LastToolWindowState.LLM_INSTALLER
            )
          }
        }
      })

    if(!Registry.`is`("llm.support.llm.15059")) {
      val aiAssistantAlreadySetUp = getAIAssistantContentExtension() != null
      // All six conditions must hold; for example, any stored state from an earlier run makes
      // firstRun false and skips activation.
      val activateOnFirstLaunch = firstRun &&
                                  !aiAssistantAlreadySetUp &&
                                  !isLLMPluginDisabled() &&
                                  !Agreement.isAiPrivacyPolicyAccepted(Agreement.getDocumentName()) &&
                                  !PlatformUtils.isCommunityEdition() &&
                                  Registry.`is`("llm.ai.assistant.toolwindow.activation.on.start")
      if (activateOnFirstLaunch) {
        // runOnceForApp records the key app-wide, so the activation is scheduled at most once even
        // across several projects.
        RunOnceUtil.runOnceForApp("llm.installer.activate.toolwindow")  {
          // Activation is deferred through the tool window manager instead of happening inside
          // init.
          ToolWindowManager.getInstance(toolWindow.project).invokeLater {
            toolWindow.activate(null)
          }
        }
      }
    }
  }

  private fun initContent(project: Project, toolWindow: ToolWindowEx) {
    val aiAssistantContentExtension = getAIAssistantContentExtension()
    var title = LLMInstallerBundle.message("toolwindow.stripe.AIAssistant")
    // Branches are checked in order: a disabled plugin wins even if an extension exists, and the
    // wizard is used only when no extension is registered.
    val content: JComponent = when {
      isLLMPluginDisabled() -> {
        LLMInstallerPluginDisabledPanel(project)
      }
      aiAssistantContentExtension == null -> {
        // With the registry flag off, the installer title replaces the default stripe title.
        if (!Registry.`is`("llm.support.llm.15059")) {
          title = LLMInstallerBundle.message("toolwindow.install.title", LLMInstallerAIAssistantBranding.Name)
        }
        LLMInstallerWizardPanel(project)
      }
      else -> {
        aiAssistantContentExtension.getContent(project, toolWindow)
      }
    }

    val contentManager = toolWindow.contentManager
    // Created with no display name and as not lockable.
    val tabbedContent = ContentFactory.getInstance().createContent(content, null, false).also {
      it.isCloseable = false
    }
    // Old tabs are removed and disposed first, so repeated rebuilds from the extension listener
    // leave exactly one tab.
    contentManager.removeAllContents(true)
    contentManager.addContent(tabbedContent)
    toolWindow.setStripeTitle(title)
  }

  /**
   * Only the first registered extension is used.
   */
  private fun getAIAssistantContentExtension() = AIAssistantContentExtension.EP_NAME.extensionList.firstOrNull()

  private enum class LastToolWindowState {
    LLM_INSTALLER,
    LLM_INSTALLER_AIA_DISABLED,
    LLM_INSTALLER_HIDDEN,
    AI_ASSISTANT,
  }

  /**
   * Example: a stored AI_ASSISTANT with no extension now and the plugin enabled yields
   * LLM_INSTALLER_HIDDEN, which is then written back.
   */
  private fun calculateAndUpdateLastToolWindowState(): LastToolWindowState {
    val lastToolWindowState = getLastToolWindowState()
    val isLLMPluginDisabled = isLLMPluginDisabled()

    // A registered extension wins over any stored state; the migration and plugin checks apply
    // only when nothing readable is stored.
    val result: LastToolWindowState = when {
      getAIAssistantContentExtension() != null -> {
        LastToolWindowState.AI_ASSISTANT
      }
      lastToolWindowState == LastToolWindowState.AI_ASSISTANT -> {
        if (isLLMPluginDisabled) LastToolWindowState.LLM_INSTALLER_AIA_DISABLED else LastToolWindowState.LLM_INSTALLER_HIDDEN
      }
      lastToolWindowState != null -> {
        // A stored disabled state becomes LLM_INSTALLER_HIDDEN once the plugin is enabled again.
        if (lastToolWindowState == LastToolWindowState.LLM_INSTALLER_AIA_DISABLED && !isLLMPluginDisabled) {
          LastToolWindowState.LLM_INSTALLER_HIDDEN
        }
        else {
          lastToolWindowState
        }
      }
      isAIDisabledBeforeMigrated() -> {
        LastToolWindowState.LLM_INSTALLER_HIDDEN
      }
      isLLMPluginDisabled -> {
        LastToolWindowState.LLM_INSTALLER_AIA_DISABLED
      }
      else -> LastToolWindowState.LLM_INSTALLER
    }

    // The property is written only when the state actually changes.
    if (result != lastToolWindowState) {
      setLastToolWindowState(result)
    }

    return result
  }

  /**
   * Returns null both when nothing is stored and when the stored text is not a constant name.
   */
  private fun getLastToolWindowState(): LastToolWindowState? {
    val value = PropertiesComponent.getInstance().getValue("llm.installer.last.toolwindow.state") ?: return null

    return try {
      LastToolWindowState.valueOf(value)
    }
    catch (ignored: Exception) {
      // PropertiesComponent can contain any data
      Logger.getInstance(AIAssistantToolWindowFactory::class.java).warn("Unexpected llm.installer.last.toolwindow.state: $value")
      return null
    }
  }

  /**
   * Stores the constant's name, which getLastToolWindowState parses back with valueOf, so renaming
   * a constant makes old stored values read as null.
   */
  private fun setLastToolWindowState(lastToolWindowState: LastToolWindowState) {
    PropertiesComponent.getInstance().setValue("llm.installer.last.toolwindow.state", lastToolWindowState.name)
  }
}
