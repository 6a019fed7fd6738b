// Stand-in for the host platform's module manager: a project opened on a folder has one module whose content root is
// that folder.
package com.intellij.openapi.module

import com.intellij.openapi.components.Service
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.VirtualFile

@Service(Service.Level.PROJECT)
class ModuleManager(private val project: Project) {
  private val contentRoots: Map<Module, VirtualFile> =
    listOfNotNull(project.basePath?.let { LocalFileSystem.getInstance().findFileByPath(it) }).associateBy { root ->
      object : Module {
        override val name: String get() = project.name
        override val project: Project get() = this@ModuleManager.project
        override val moduleFilePath: String get() = "${root.path}/$name.iml"
        override fun toString(): String = "Module($name)"
      }
    }

  val modules: Array<Module> get() = contentRoots.keys.toTypedArray()

  /** The module whose content root holds [file], or null. */
  fun findModuleForFile(file: VirtualFile): Module? =
    contentRoots.entries.firstOrNull { (_, root) -> file.toNioPath().startsWith(root.toNioPath()) }?.key

  companion object {
    @JvmStatic
    fun getInstance(project: Project): ModuleManager = project.getService(ModuleManager::class.java)
  }
}
