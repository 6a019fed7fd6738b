package com.intellij.lang.javascript.service

import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import java.util.function.Predicate

/** Collects what the services must be told: the files open in editors and the documents not yet saved. */
object JSHighlightingInfoBuilder {
  @JvmStatic
  fun getFilteredOpenedFiles(project: Project, condition: Predicate<VirtualFile>): List<VirtualFile> =
    FileEditorManager.getInstance(project).openFiles.filter { condition.test(it) }

  /** The open files that [condition] accepts (and [contextFile]), with their documents and modification stamps. */
  @JvmStatic
  fun createUpdateContext(project: Project, condition: Predicate<VirtualFile>, contextFile: VirtualFile?): JSLanguageServiceUpdateContext {
    val documents = FileDocumentManager.getInstance()
    val open = (getFilteredOpenedFiles(project, condition) + listOfNotNull(contextFile?.takeIf { condition.test(it) })).distinct()
      .mapNotNull { file -> documents.getDocument(file)?.let { file to it } }.toMap()
    val unsaved = documents.unsavedDocuments.mapNotNull { document -> documents.getFile(document)?.takeIf { condition.test(it) }?.let { it to document } }.toMap()
    val timestamps = (open + unsaved).mapValues { it.value.modificationStamp }
    return JSLanguageServiceUpdateContext(timestamps, open, unsaved - open.keys)
  }
}
