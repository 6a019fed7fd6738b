// Stand-in for the host's diagram editor: a file editor showing a diagram, with the documents its undo covers.
package com.intellij.diagram

import com.intellij.openapi.command.undo.DocumentReference
import com.intellij.openapi.fileEditor.FileEditor
import com.intellij.openapi.util.UserDataHolder
import com.intellij.openapi.vfs.VirtualFile

interface DiagramFileEditor : FileEditor, UserDataHolder {
  fun getDocumentReferences(): Collection<DocumentReference>

  /** Whether the editor shows its diagram for the first time (so the view is fitted to the content). */
  fun isOpenedForTheFirstTime(): Boolean

  /** The file the diagram was opened from. */
  fun getOriginalVirtualFile(): VirtualFile
}
