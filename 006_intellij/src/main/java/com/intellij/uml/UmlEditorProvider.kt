package com.intellij.uml

import com.intellij.openapi.fileEditor.FileEditor
import com.intellij.openapi.fileEditor.FileEditorPolicy
import com.intellij.openapi.fileEditor.FileEditorProvider
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.uml.UmlVirtualFileSystem.UmlVirtualFile

/**
 * The editor of diagrams: of a uml:// file (a diagram shown from an element or a chart), and of a diagram saved to a
 * .uml file; one in the old format, or of a kind no provider draws, opens empty.
 */
class UmlEditorProvider : FileEditorProvider {
  override fun accept(project: Project, file: VirtualFile): Boolean =
    file is UmlVirtualFile || file.extension == "uml" && (isNewUmlFormat(file) || isOldUmlFormat(file))

  override fun createEditor(project: Project, file: VirtualFile): FileEditor = when {
    file is UmlVirtualFile -> createEditorFromPsiElement(project, file)
    // A new-format file that cannot be loaded opens empty rather than failing.
    isNewUmlFormat(file) -> createEditorFromLocalFileSystem(project, file) ?: createUnknownDiagramEmptyEditor(project, file)
    else -> createUnknownDiagramEmptyEditor(project, file)
  }

  override fun getEditorTypeId(): String = "UmlEditor"

  /**
   * NONE: this editor is shown alongside the other editors of the file.
   */
  override fun getPolicy(): FileEditorPolicy = FileEditorPolicy.NONE
}
