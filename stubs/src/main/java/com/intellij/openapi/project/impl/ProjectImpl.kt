// Stand-in for the host platform's project: a project opened on a folder.
package com.intellij.openapi.project.impl

import com.intellij.openapi.components.Service
import com.intellij.openapi.project.Project
import com.intellij.serviceContainer.ComponentManagerImpl
import java.nio.file.Path

class ProjectImpl(private val base: Path) : ComponentManagerImpl(Service.Level.PROJECT), Project {
  override val basePath: String get() = base.toString().replace('\\', '/')

  override fun toString(): String = "Project(basePath=$basePath)"
}
