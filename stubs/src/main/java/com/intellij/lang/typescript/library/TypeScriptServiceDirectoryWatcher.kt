// Stand-in for the TypeScript plugin's watcher of the TypeScript package the service runs: the folder the system property
// "typescript.service.path" names, else the project's node_modules/typescript/lib.
package com.intellij.lang.typescript.library

import com.intellij.openapi.components.Service
import com.intellij.openapi.project.Project
import java.io.File

@Service(Service.Level.PROJECT)
class TypeScriptServiceDirectoryWatcher(private val project: Project) {
  val defaultServicePath: String
    get() = System.getProperty("typescript.service.path") ?: File(project.basePath ?: ".", "node_modules/typescript/lib").path

  fun calcServiceDirectoryAndRefresh(): String = defaultServicePath

  companion object {
    @JvmStatic
    fun getService(project: Project): TypeScriptServiceDirectoryWatcher = project.getService(TypeScriptServiceDirectoryWatcher::class.java)
  }
}
