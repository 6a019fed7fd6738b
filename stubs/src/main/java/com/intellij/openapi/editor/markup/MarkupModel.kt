// Stand-in for the host platform's markup model: the highlighters laid over a document.
package com.intellij.openapi.editor.markup

import com.intellij.openapi.editor.Document

interface MarkupModel {
  val document: Document
  val allHighlighters: Array<RangeHighlighter>
}
