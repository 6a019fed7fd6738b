// Stand-in for the host platform's module manager: a project opened on a folder has one module whose content root is
// that folder, or, when its .idea/modules.xml lists module files (<module filepath="$PROJECT_DIR$/a/a.iml"/>), those
// modules, each with its file's folder as content root.
package com.intellij.openapi.module

import com.intellij.openapi.components.Service
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.VirtualFile

@Service(Service.Level.PROJECT)
class ModuleManager(private val project: Project) {
  /**
   * Read once when the service is made, so later edits to modules.xml are not seen, unlike the
   * platform's manager.
   */
  private val moduleFiles: List<java.nio.file.Path> = project.basePath?.let { java.nio.file.Path.of(it, ".idea", "modules.xml") }
    ?.takeIf { java.nio.file.Files.exists(it) }
    ?.let { Regex("filepath=\"([^\"]+)\"").findAll(java.nio.file.Files.readString(it)).map { m -> java.nio.file.Path.of(m.groupValues[1].replace("\$PROJECT_DIR\$", project.basePath!!)) }.toList() }
    ?: emptyList()

  /** The module file of each module listed in .idea/modules.xml. */
  val moduleFilesByModule: Map<Module, java.nio.file.Path> = moduleFiles.associateBy { file ->
    object : Module {
      override val name: String get() = file.fileName.toString().removeSuffix(".iml")
      override val project: Project get() = this@ModuleManager.project
      override val moduleFilePath: String get() = file.toString()
      override fun toString(): String = "Module($name)"
    }
  }

  private val contentRoots: Map<Module, VirtualFile> = if (moduleFilesByModule.isNotEmpty())
    moduleFilesByModule.mapNotNull { (module, file) -> LocalFileSystem.getInstance().findFileByNioFile(file.parent)?.let { module to it } }.toMap()
  else listOfNotNull(project.basePath?.let { LocalFileSystem.getInstance().findFileByPath(it) }).associateBy { root ->
      object : Module {
        override val name: String get() = project.name
        override val project: Project get() = this@ModuleManager.project
        override val moduleFilePath: String get() = "${root.path}/$name.iml"
        override fun toString(): String = "Module($name)"
      }
    }

  val modules: Array<Module> get() = contentRoots.keys.toTypedArray()

  fun findModuleByName(name: String): Module? = contentRoots.keys.firstOrNull { it.name == name }

  /** The module whose content root holds [file], or null. */
  fun findModuleForFile(file: VirtualFile): Module? =
    contentRoots.entries.firstOrNull { (_, root) -> file.toNioPath().startsWith(root.toNioPath()) }?.key

  companion object {
    @JvmStatic
    fun getInstance(project: Project): ModuleManager = project.getService(ModuleManager::class.java)
  }
}
