package com.intellij.lang.javascript.service

import com.intellij.openapi.editor.Document
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.roots.ProjectFileIndex
import com.intellij.openapi.vfs.VirtualFile
import java.util.function.Predicate

/** Collects what the services must be told: the files open in editors and the documents not yet saved. */
object JSHighlightingInfoBuilder {
  /** The paths of [file]'s content root and source root, for the "$ContentRoot$" and "$SourceRoot$" macros of an output folder. */
  @JvmStatic
  fun getModuleInfo(project: Project, file: VirtualFile): Pair<String?, String?> {
    val index = ProjectFileIndex.getInstance(project)
    // Either path is null when the file lies outside that kind of root.
    return index.getContentRootForFile(file)?.path to index.getSourceRootForFile(file)?.path
  }

  /** The open files that [condition] accepts, with their documents. */
  @JvmStatic
  fun getFilteredOpenedFiles(project: Project, condition: Predicate<VirtualFile>): Map<VirtualFile, Document> =
    withDocuments(FileEditorManager.getInstance(project).openFiles.filter { condition.test(it) })

  /**
   * A file that the document manager gives no document for is left out.
   */
  private fun withDocuments(files: List<VirtualFile>): Map<VirtualFile, Document> =
    files.mapNotNull { file -> FileDocumentManager.getInstance().getDocument(file)?.let { file to it } }.toMap()

  /** The open files that [condition] accepts (and [contextFile]), with their documents and modification stamps. */
  @JvmStatic
  fun createUpdateContext(project: Project, condition: Predicate<VirtualFile>, contextFile: VirtualFile?): JSLanguageServiceUpdateContext {
    val documents = FileDocumentManager.getInstance()
    // contextFile joins only when condition accepts it, and an already open one is simply mapped
    // again.
    val open = getFilteredOpenedFiles(project, condition) + withDocuments(listOfNotNull(contextFile?.takeIf { condition.test(it) }))
    // An unsaved document with no file, or whose file condition rejects, is dropped.
    val unsaved = documents.unsavedDocuments.mapNotNull { document -> documents.getFile(document)?.takeIf { condition.test(it) }?.let { it to document } }.toMap()
    // A file both open and unsaved gets one stamp.
    val timestamps = (open + unsaved).mapValues { it.value.modificationStamp }
    // Unsaved files that are already open are passed only among the open ones.
    return JSLanguageServiceUpdateContext(timestamps, open, unsaved - open.keys)
  }
}
