// Stand-in for the host platform's insertion context: the file and the offsets of the inserted item, the character
// that completed it and the editor it went into.
package com.intellij.codeInsight.completion

import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.impl.DocumentImpl
import com.intellij.openapi.editor.impl.EditorImpl
import com.intellij.psi.PsiDocumentManager
import com.intellij.psi.PsiFile

/**
 * tailOffset stays fixed when the document changes, unlike the platform, which tracks it with a
 * range marker.
 */
class InsertionContext @JvmOverloads constructor(
  val file: PsiFile, val startOffset: Int, val tailOffset: Int, val completionChar: Char = '\n',
  val editor: Editor = EditorImpl(DocumentImpl(file.text), file.project),
) {
  val project get() = file.project
  val document get() = editor.document

  fun commitDocument() = PsiDocumentManager.getInstance(project).commitDocument(document)
}
