// Stand-in for the host platform's document: holds the text and counts its changes.
package com.intellij.openapi.editor.impl

import com.intellij.openapi.editor.ex.DocumentEx

/**
 * Keeps the text in a buffer that is locked for reads and edits, and adds one to the stamp for
 * each replacement.
 */
class DocumentImpl(text: CharSequence) : DocumentEx {
  private val buffer = StringBuilder(text)
  override var modificationStamp: Long = 0L
    private set

  override val text: String get() = synchronized(buffer) { buffer.toString() }
  override val lineCount: Int get() = text.count { it == '\n' } + 1

  override fun setText(text: CharSequence) = replaceString(0, textLength, text)
  override fun insertString(offset: Int, s: CharSequence) = replaceString(offset, offset, s)
  override fun deleteString(startOffset: Int, endOffset: Int) = replaceString(startOffset, endOffset, "")

  /**
   * Unlike the platform's document, this needs no write action and accepts '\r' line separators
   * without complaint.
   */
  override fun replaceString(startOffset: Int, endOffset: Int, s: CharSequence) {
    synchronized(buffer) { buffer.replace(startOffset, endOffset, s.toString()); modificationStamp++ }
    com.intellij.openapi.editor.EditorFactory.getInstance().eventMulticaster.documentChanged(
      com.intellij.openapi.editor.event.DocumentEvent(this, startOffset, s))
  }

  override fun getLineNumber(offset: Int): Int = text.substring(0, offset).count { it == '\n' }

  override fun getLineStartOffset(line: Int): Int =
    if (line == 0) 0 else text.withIndex().filter { it.value == '\n' }.elementAt(line - 1).index + 1

  override fun getLineEndOffset(line: Int): Int = text.indexOf('\n', getLineStartOffset(line)).let { if (it < 0) textLength else it }
}
