// Stand-in for the JavaScript debugger core's place in a source file (a source position of the host debugger).
package org.jetbrains.debugger

import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.xdebugger.XSourcePosition

class SourceInfo(override val file: VirtualFile, private val line: Int, val column: Int = -1) : XSourcePosition {
  override fun getLine(): Int = line

  /** The offset of the line and column in the file's document; -1 when there is no document or line. */
  override val offset: Int
    get() {
      val document = FileDocumentManager.getInstance().getDocument(file) ?: return -1
      return if (line < document.lineCount) document.getLineStartOffset(line) + column.coerceAtLeast(0) else -1
    }

  override fun toString(): String = "${file.name}:${line + 1}"
}
