// Stand-in for the host platform's file editor provider manager: the providers registered as
// com.intellij.fileEditorProvider extensions.
package com.intellij.openapi.fileEditor.ex

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.fileEditor.FileEditorPolicy
import com.intellij.openapi.fileEditor.FileEditorProvider
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile

class FileEditorProviderManager private constructor() {
  private val providers get() = ExtensionPointName<FileEditorProvider>("com.intellij.fileEditorProvider").extensionList

  fun getProvider(editorTypeId: String): FileEditorProvider? = providers.firstOrNull { it.getEditorTypeId() == editorTypeId }

  /** The providers that accept [file], those placed before the default editor first, those after it last. */
  fun getProviderList(project: Project, file: VirtualFile): List<FileEditorProvider> =
    providers.filter {
      if (it.acceptRequiresReadAction()) ApplicationManager.getApplication().runReadAction<Boolean> { it.accept(project, file) }
      else it.accept(project, file)
    }.sortedBy { if (it.getPolicy() == FileEditorPolicy.PLACE_AFTER_DEFAULT_EDITOR) 1 else 0 }

  suspend fun getProvidersAsync(project: Project, file: VirtualFile): List<FileEditorProvider> = getProviderList(project, file)

  companion object {
    private val instance = FileEditorProviderManager()

    @JvmStatic
    fun getInstance(): FileEditorProviderManager = instance
  }
}
