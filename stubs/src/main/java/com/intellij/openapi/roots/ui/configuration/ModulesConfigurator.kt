// Stand-in for the host platform's configurator of a project's modules: the root model of each module.
package com.intellij.openapi.roots.ui.configuration

import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project
import com.intellij.openapi.roots.ModuleRootModel

class ModulesConfigurator(val project: Project) {
  private val models = HashMap<Module, ModuleRootModel>()

  fun getRootModel(module: Module): ModuleRootModel = synchronized(models) { models.getOrPut(module) { ModuleRootModel(module) } }

  /** Forgets the root models read, so they are read again. */
  fun resetModuleEditors() = synchronized(models) { models.clear() }
}
