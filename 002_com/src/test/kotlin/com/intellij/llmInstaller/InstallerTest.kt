/*
 * Tests the installer inside a running IDE, opening a fresh project in a temporary directory where
 * needed. The tests check which panel the assistant's tool window shows as the AI plugin's
 * extension and enabled state change, and that a disabled plugin blocks the promo. They also check
 * that accepted AI terms are cleared when a project opens, how many feature buttons the short
 * guide shows on each platform, and that the AI hub action stays hidden. Tests that disable the
 * plugin or set a system property undo it in finally, so the next test sees the plugin enabled and
 * no property set.
 */
package com.intellij.llmInstaller

import com.intellij.ide.Prefs
import com.intellij.ide.plugins.PluginManagerCore
import com.intellij.llmInstaller.api.AiPluginCoreConstants
import com.intellij.llmInstaller.ui.promo2.PromoForbiddenVerdict
import com.intellij.llmInstaller.ui.promo2.isPromoForbiddenGlobal
import com.intellij.llmInstaller.ui.welcome.createShortDiscoverAI
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.project.Project
import com.intellij.openapi.project.ProjectManager
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.wm.ToolWindowManager
import com.intellij.openapi.wm.ex.ToolWindowEx
import com.intellij.ui.components.DisclosureButton
import java.awt.Component
import java.awt.Container
import java.nio.file.Files
import javax.swing.JLabel
import javax.swing.JPanel
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Test

class InstallerTest {
  /**
   * The non-null assertion makes a failed open fail the test at once.
   */
  private fun openProject(): Project = ProjectManager.getInstance().loadAndOpenProject(Files.createTempDirectory("ai").toString())!!

  @Test
  fun `the assistant's window shows the wizard, an installed assistant, or the disabled panel`() {
    val window = ToolWindowManager.getInstance(openProject()).getToolWindow("AIAssistant")!!
    // Reads the class name of the single content each time it is called, so each assertion sees
    // the window after the step before it; single fails if the window holds no content or several.
    fun content() = window.contentManager.contents.single().component.javaClass.simpleName
    assertEquals("LLMInstallerWizardPanel", content())
    val installed = Disposer.newDisposable()
    // The extension stays registered until installed is disposed.
    AIAssistantContentExtension.EP_NAME.point.registerExtension(object : AIAssistantContentExtension {
      override fun getContent(project: Project, toolWindow: ToolWindowEx) = JLabel()
    }, installed)
    assertEquals("JLabel", content())
    PluginManagerCore.disablePlugin(AiPluginCoreConstants.LLM_PLUGIN_ID)
    try {
      // With the plugin disabled when the extension is removed, the window is expected to show the
      // disabled panel rather than the wizard.
      Disposer.dispose(installed)
      assertEquals("LLMInstallerPluginDisabledPanel", content())
    }
    finally {
      PluginManagerCore.enablePlugin(AiPluginCoreConstants.LLM_PLUGIN_ID)
    }
  }

  @Test
  fun `a disabled AI plugin keeps the promo away`() {
    PluginManagerCore.disablePlugin(AiPluginCoreConstants.LLM_PLUGIN_ID)
    try {
      assertEquals(PromoForbiddenVerdict.AI_PLUGIN_DISABLED, isPromoForbiddenGlobal(0))
    }
    finally {
      PluginManagerCore.enablePlugin(AiPluginCoreConstants.LLM_PLUGIN_ID)
    }
  }

  @Test
  fun `accepted AI terms make one project enable the assistant, not the next`() {
    val key = LicenseAiNonCommercialUtil.getAiTermsAcceptedKey()
    Prefs.putBoolean(key, true)
    openProject()
    // Opening one project is expected to reset the key, so a second project would not enable the
    // assistant again.
    assertFalse(Prefs.getBoolean(key, false))
  }

  @Test
  fun `the feature guide shows four SQL features in the database IDE, five elsewhere`() {
    // Counts DisclosureButtons in the whole component tree, depth first.
    fun buttons(c: Component): Int = (if (c is DisclosureButton) 1 else 0) + ((c as? Container)?.components?.sumOf { buttons(it) } ?: 0)
    val project = openProject()
    assertEquals(5, buttons(createShortDiscoverAI(JPanel(), project, { _, _, _, _ -> }, {}, true)))
    // With the platform prefix set to DataGrip, the same guide is expected to show one button
    // fewer.
    System.setProperty("idea.platform.prefix", "DataGrip")
    try {
      assertEquals(4, buttons(createShortDiscoverAI(JPanel(), project, { _, _, _, _ -> }, {}, true)))
    }
    finally {
      System.clearProperty("idea.platform.prefix")
    }
  }

  @Test
  fun `the AI hub stays hidden without an AI licence`() {
    val project = openProject()
    val action = ActionManager.getInstance().getAction("AIHub.Popup")!!
    System.setProperty("llm.support.llm.14631", "true")
    try {
      // The data context answers only the project key.
      val event = AnActionEvent.createFromAnAction(action, null, "", DataContext { if (it == CommonDataKeys.PROJECT.name) project else null })
      action.update(event)
      assertFalse(event.presentation.isVisible)
    }
    finally {
      System.clearProperty("llm.support.llm.14631")
    }
  }
}
