// Stand-in for the host platform's Settings dialog: a window with the pages it is given.
package com.intellij.openapi.options

import com.intellij.openapi.project.Project
import javax.swing.JDialog
import javax.swing.JTabbedPane

open class ShowSettingsUtil {
  fun showSettingsDialog(project: Project?, vararg groups: ConfigurableGroup) = show(groups.flatMap { it.configurables })

  fun editConfigurable(project: Project?, configurable: Configurable): Boolean = show(listOf(configurable))

  /** Opens the pages in a dialog; true once it shows. */
  private fun show(pages: List<Configurable>): Boolean {
    val tabs = JTabbedPane()
    pages.forEach { page -> page.createComponent()?.let { tabs.addTab(page.getDisplayName(), it) } }
    JDialog().apply { title = "Settings"; contentPane.add(tabs); pack(); isVisible = true }
    // Always true; the platform's dialog waits and returns whether OK was pressed.
    return true
  }

  companion object {
    private val instance = ShowSettingsUtil()

    @JvmStatic fun getInstance(): ShowSettingsUtil = instance
  }
}
