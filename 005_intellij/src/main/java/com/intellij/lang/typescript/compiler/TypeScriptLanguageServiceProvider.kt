/*
 * Provides this project's single TypeScript server service as its JavaScript language service.
 * getService offers that service for a file only if the service accepts that file. Whether a file
 * is a highlighting candidate depends on its file type alone, and the companion keeps a deprecated
 * delegate for the same check.
 */
package com.intellij.lang.typescript.compiler

import com.intellij.lang.javascript.service.JSLanguageService
import com.intellij.lang.javascript.service.JSLanguageServiceProvider
import com.intellij.lang.typescript.compiler.languageService.TypeScriptLanguageServiceUtil
import com.intellij.lang.typescript.compiler.languageService.TypeScriptServerServiceImpl
import com.intellij.openapi.fileTypes.FileType
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import org.jetbrains.annotations.ApiStatus

class TypeScriptLanguageServiceProvider(private val project: Project): JSLanguageServiceProvider {

  override fun getAllServices(): List<JSLanguageService> {
    return listOf(project.getService(TypeScriptServerServiceImpl::class.java))
  }

  override fun getService(file: VirtualFile): JSLanguageService? {
    // allServices calls getAllServices again on each use, and that list always holds exactly one
    // element.
    val service = allServices[0]
    return if (service.isAcceptable(file)) service else null
  }

  override fun isHighlightingCandidate(file: VirtualFile): Boolean {
    return TypeScriptLanguageServiceUtil.isJavaScriptOrTypeScriptFileType(file.fileType)
  }

  @Deprecated("Use TypeScriptLanguageServiceUtil.isJavaScriptOrTypeScriptFileType()")
  @ApiStatus.ScheduledForRemoval
  companion object {
    /**
     * Only forwards to TypeScriptLanguageServiceUtil, so both give the same answer for any file
     * type.
     */
    @Deprecated("Use TypeScriptLanguageServiceUtil.isJavaScriptOrTypeScriptFileType()")
    @ApiStatus.ScheduledForRemoval
    fun isJavaScriptOrTypeScriptFileType(type: FileType) : Boolean {
      return TypeScriptLanguageServiceUtil.isJavaScriptOrTypeScriptFileType(type)
    }
  }
}
