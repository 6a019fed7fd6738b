// Stand-in for the host debugger's position in a source file: the file, the offset, and the line (0-based) it is on.
package com.intellij.xdebugger

import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.vfs.VirtualFile

interface XSourcePosition {
  val file: VirtualFile
  val offset: Int

  /** The line of [offset] in the file's document; -1 without a document. */
  fun getLine(): Int = FileDocumentManager.getInstance().getDocument(file)?.getLineNumber(offset) ?: -1
}
