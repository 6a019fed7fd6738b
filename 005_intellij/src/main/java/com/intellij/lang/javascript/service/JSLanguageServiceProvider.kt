package com.intellij.lang.javascript.service

import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile

/** Gives the language services of a project; registered under "JavaScript.languageServiceProvider" in plugin.xml. */
interface JSLanguageServiceProvider {
  fun getAllServices(): List<JSLanguageService>

  fun getService(file: VirtualFile): JSLanguageService?

  fun isHighlightingCandidate(file: VirtualFile): Boolean

  companion object {
    private val EP_NAME = ExtensionPointName<JSLanguageServiceProvider>("JavaScript.languageServiceProvider")

    @JvmStatic
    fun getProviders(project: Project): List<JSLanguageServiceProvider> = EP_NAME.getExtensions(project)

    @JvmStatic
    fun getLanguageServices(project: Project): List<JSLanguageService> = getProviders(project).flatMap { it.getAllServices() }
  }
}
