/*
 * Builds a settings page from its id by reflection. It searches the attributes of the configurable
 * extension points for a matching id, loads the class its instance attribute names and creates an
 * instance.
 */
package com.jetbrains.thinclient.options

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.client.ClientAppSession
import com.intellij.openapi.options.Configurable
import com.intellij.openapi.project.Project

/** Finds the settings page registered under an id: a project page when a project is given, else an application page. */
class ThinClientRemoteSettingsConfigurationGroupsHelper private constructor() {
  fun getConfigurableFromId(project: Project?, id: String): Configurable? {
    val area = ApplicationManager.getApplication().extensionArea
    // Without a project only application pages are searched; with one, project pages come first.
    val points = listOfNotNull("com.intellij.projectConfigurable".takeIf { project != null }, "com.intellij.applicationConfigurable")
    val (attributes, loader) = points.flatMap { area.getExtensionPoint<Any>(it).attributeList }.firstOrNull { it.first["id"] == id } ?: return null
    val cls = Class.forName(attributes.getValue("instance"), true, loader)
    val withProject = cls.declaredConstructors.firstOrNull { it.parameterTypes.contentEquals(arrayOf(Project::class.java)) }
    // A constructor taking just a Project is used when there is one and a project is given;
    // otherwise the no-argument constructor is used.
    return (if (withProject != null && project != null) withProject.newInstance(project) else cls.getDeclaredConstructor().newInstance()) as Configurable
  }

  companion object {
    private val instance = ThinClientRemoteSettingsConfigurationGroupsHelper()

    fun getInstance(session: ClientAppSession): ThinClientRemoteSettingsConfigurationGroupsHelper = instance
  }
}
