/*
 * Describes one TypeScript language service as an entry in the language services widget. The popup
 * section is worked out once, on first access, by checking whether the service chosen for the
 * current file is this one. The presentable text comes from the running server's status or a
 * default name, and feeds both the tooltip and the main settings action. The inline actions are a
 * compile action offered only for the plain service class, a restart action that logs usage before
 * restarting, and a settings shortcut.
 */
package com.intellij.lang.typescript.compiler.languageService

import com.intellij.lang.javascript.JavaScriptBundle
import com.intellij.lang.typescript.compiler.TypeScriptServiceHolder
import com.intellij.lang.typescript.compiler.action.TypeScriptRestartServiceAction
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.Presentation
import com.intellij.openapi.options.Configurable
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.platform.lang.lsWidget.LanguageServicePopupSection
import com.intellij.platform.lang.lsWidget.LanguageServiceWidgetItem
import com.intellij.platform.lang.lsWidget.OpenSettingsAction
import com.intellij.platform.lang.lsWidget.impl.fus.LanguageServiceWidgetActionKind
import com.intellij.platform.lang.lsWidget.impl.fus.LanguageServiceWidgetUsagesCollector
import icons.JavaScriptLanguageIcons
import javax.swing.Icon

class TypeScriptServiceWidgetItem(
  private val service: TypeScriptServerServiceImpl,
  private val currentFile: VirtualFile?,
  private val itemIcon: Icon,
  override val statusBarIcon: Icon,
  private val settingsPageClass: Class<out Configurable>,
) : LanguageServiceWidgetItem() {
  /**
   * Lazy, so the holder lookup runs only when the popup asks for it; a null current file always
   * gives Other.
   */
  override val widgetActionLocation: LanguageServicePopupSection by lazy {
    if (service == currentFile?.let { TypeScriptServiceHolder.getForFile(service.project, it) }) LanguageServicePopupSection.ForCurrentFile else LanguageServicePopupSection.Other
  }

  /**
   * Read once at construction, so a later status change does not update this text or the tooltip.
   */
  private val presentableText = service.getServerStateIfStarted()?.status ?: JavaScriptBundle.message("typescript.language.simple.name")

  override val statusBarTooltip: String = presentableText

  override fun createWidgetMainAction(): AnAction {
    return OpenSettingsAction(settingsPageClass, presentableText, itemIcon)
  }

  @Suppress("UnstableApiUsage")
  override fun createWidgetInlineActions(): List<AnAction> = listOfNotNull(
    // the compile action is offered only for the plain TypeScript service, not its subclasses
    service.takeIf { it::class.java == TypeScriptServerServiceImpl::class.java }
      ?.let {
        createCompileTypeScriptAction(it.project, currentFile)
      },
    object : TypeScriptRestartServiceAction(service.getName()) {
      // Only sets enablement and leaves visibility as it is, so an unavailable restart stays
      // listed but disabled.
      override fun setEnableAndVisible(presentation: Presentation, isEnabled: Boolean) {
        presentation.isEnabled = isEnabled
      }

      // With no project it does nothing; otherwise it records the restart with the service class
      // before the base action runs.
      override fun actionPerformed(e: AnActionEvent) {
        val project = e.project ?: return
        LanguageServiceWidgetUsagesCollector.actionInvoked(
          project,
          LanguageServiceWidgetActionKind.RestartService,
          service::class.java
        )
        super.actionPerformed(e)
      }
    },
    OpenSettingsAction(settingsPageClass)
  )

  private fun createCompileTypeScriptAction(project: Project, currentFile: VirtualFile?): AnAction {
    val text = JavaScriptBundle.message("typescript.compiler.action.compile.with.ellipsis")
    val icon = JavaScriptLanguageIcons.Typescript.CompileTypeScript
    return CompileTypeScriptAction(project, currentFile, text, icon)
  }
}
