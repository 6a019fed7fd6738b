package com.intellij.lang.typescript.compiler

import com.google.gson.JsonArray
import com.intellij.lang.javascript.service.JSLanguageServiceUtil
import com.intellij.lang.typescript.tsconfig.TypeScriptConfigUtil
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.search.GlobalSearchScope

/** How the compiler names configs and files, and where it compiles. */
object TypeScriptCompilerConfigUtil {
  /** The id of the project a config stands for: its path, as the service gets it. */
  @JvmStatic
  fun getConfigIdByConfig(config: VirtualFile): String = normalizeNameAndPath(config)

  /**
   * Null when no config covers the file.
   */
  @JvmStatic
  fun getConfigIdForFile(project: Project, file: VirtualFile): String? =
    TypeScriptConfigUtil.getConfigForFile(project, file)?.let { getConfigIdByConfig(it.configFile) }

  /**
   * Falls back to the raw VFS path, so the id is never null.
   */
  @JvmStatic
  fun normalizeNameAndPath(file: VirtualFile): String = JSLanguageServiceUtil.normalizeNameAndPath(file) ?: file.path

  /**
   * Every element must be a JSON primitive; a null, object or array element throws.
   */
  @JvmStatic
  fun jsonArrayToStringArray(array: JsonArray): List<String> = array.map { it.asString }

  /** Makes the IDE see the files a compile wrote. */
  @JvmStatic
  fun refreshFiles(project: Project, paths: Collection<String>) {
    // Refreshes synchronously, one path at a time; a path with no file yields null and is passed
    // over.
    paths.forEach { LocalFileSystem.getInstance().refreshAndFindFileByPath(it) }
  }

  @JvmStatic
  fun getCompileScope(project: Project): GlobalSearchScope = GlobalSearchScope.projectScope(project)
}
