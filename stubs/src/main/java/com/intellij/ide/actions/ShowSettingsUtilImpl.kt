// Stand-in for the host platform's Settings pages of a project: those the plugin descriptors register as
// `applicationConfigurable` (with the IDE settings) and `projectConfigurable`.
package com.intellij.ide.actions

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.options.Configurable
import com.intellij.openapi.options.ConfigurableGroup
import com.intellij.openapi.project.Project

object ShowSettingsUtilImpl {
  /** The id of the Settings page last asked for, with its filter; the stand-in shows no dialog of its own. */
  @Volatile var lastShown: Pair<String, String?>? = null
    private set

  @JvmStatic
  fun showSettingsDialog(project: Project?, idToSelect: String, filter: String?) {
    lastShown = idToSelect to filter
  }

  @JvmStatic
  fun getConfigurableGroups(project: Project, withIdeSettings: Boolean): Array<ConfigurableGroup> {
    val area = ApplicationManager.getApplication().extensionArea
    val points = listOfNotNull("com.intellij.applicationConfigurable".takeIf { withIdeSettings }, "com.intellij.projectConfigurable")
    // a project page is made by the project (it may take it), an IDE page by the application
    val pages = points.flatMap { point -> area.getExtensionPoint<Any>(point).attributeList.map { point to it } }.mapNotNull { (point, extension) ->
      val owner = if (point == "com.intellij.projectConfigurable") project else ApplicationManager.getApplication()
      extension.first["instance"]?.let { (owner as com.intellij.serviceContainer.ComponentManagerImpl).instantiate(Class.forName(it, true, extension.second)) as Configurable }
    }
    return arrayOf(ConfigurableGroup(project.name, pages))
  }
}
