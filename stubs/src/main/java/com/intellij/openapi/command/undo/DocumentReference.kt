// Stand-in for the host platform's reference to a document for undo: the file it belongs to.
package com.intellij.openapi.command.undo

import com.intellij.openapi.editor.Document
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.vfs.VirtualFile

interface DocumentReference {
  fun getFile(): VirtualFile?

  /** The document of the file, if it has one. */
  fun getDocument(): Document? = getFile()?.let { FileDocumentManager.getInstance().getDocument(it) }
}
