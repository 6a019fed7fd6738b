// Stand-in for the TypeScript plugin's service of a project's tsconfig files: a file's config, and the listeners told
// when a config changes.
package com.intellij.lang.typescript.tsconfig

import com.intellij.openapi.Disposable
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile

interface TypeScriptConfigService {
  fun getPreferableConfig(file: VirtualFile?): TypeScriptConfig?
  fun getDirectIncludePreferableConfig(file: VirtualFile?): TypeScriptConfig?
  fun parseConfigFile(file: VirtualFile?): TypeScriptConfig?
  fun addConfigListener(listener: (VirtualFile) -> Unit, disposable: Disposable)

  object Provider {
    @JvmStatic
    fun get(project: Project): TypeScriptConfigService = project.getService(TypeScriptConfigServiceImpl::class.java)

    @JvmStatic
    fun parseConfigFile(project: Project, file: VirtualFile?): TypeScriptConfig? = get(project).parseConfigFile(file)
  }
}
