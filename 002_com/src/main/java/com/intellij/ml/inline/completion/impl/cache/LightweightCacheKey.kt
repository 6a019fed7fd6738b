package com.intellij.ml.inline.completion.impl.cache

import com.intellij.openapi.editor.Editor
import com.intellij.openapi.fileEditor.FileDocumentManager

/**
 * Where a proposal was asked for, cheap to compare: hashes of the text before the caret and of the rest of the file
 * (blanks left out), the rest of the caret's line, and the file.
 */
data class LightweightCacheKey(
  val hashBeforeOffset: Int,
  val postfixHashRelaxed: Int,
  val lineSuffix: String,
  val filePath: FileId,
) {
  sealed interface FileId {
    data class FilePath(val path: String) : FileId
    /** An editor over a document of no file: told apart by the document's identity. */
    data class NoFileEditor(val id: Int) : FileId
    data object Unknown : FileId
  }

  companion object {
    fun of(editor: Editor, offset: Int): LightweightCacheKey {
      val document = editor.document
      val text = document.text
      // lineSuffix runs from offset to the end of the caret's line.
      val lineEnd = document.getLineEndOffset(document.getLineNumber(offset))
      val file = FileDocumentManager.getInstance().getFile(document)
      val fileId = when {
        file != null -> FileId.FilePath(file.path)
        // Used only when the editor has a project; otherwise every such editor gets Unknown and
        // they share keys.
        editor.project != null -> FileId.NoFileEditor(System.identityHashCode(document))
        else -> FileId.Unknown
      }
      return LightweightCacheKey(
        text.substring(0, offset).hashCode(),
        text.substring(offset).filterNot { it.isWhitespace() }.hashCode(),
        text.substring(offset, lineEnd),
        fileId,
      )
    }
  }
}
