// Stand-in for the host platform's project: a project opened on a folder, sharing the application's extensions.
package com.intellij.openapi.project.impl

import com.intellij.openapi.util.UserDataHolder
import com.intellij.openapi.util.UserDataHolderBase
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.components.Service
import com.intellij.openapi.extensions.ExtensionsArea
import com.intellij.openapi.project.Project
import com.intellij.serviceContainer.ComponentManagerImpl
import java.nio.file.Path

class ProjectImpl(private val base: Path) : ComponentManagerImpl(Service.Level.PROJECT), Project,
  UserDataHolder by UserDataHolderBase() {
  /**
   * The application's extension area, unlike the host, where each project keeps an extension area
   * of its own.
   */
  override val area: ExtensionsArea get() = ApplicationManager.getApplication().extensionArea
  @Volatile var opened = false

  override val name: String get() = base.fileName?.toString() ?: base.toString()
  override val basePath: String get() = base.toString().replace('\\', '/')
  override val isOpen: Boolean get() = opened && !isDisposed
  override val isDefault: Boolean get() = false

  override fun toString(): String = "Project(name=$name, basePath=$basePath)"
}
