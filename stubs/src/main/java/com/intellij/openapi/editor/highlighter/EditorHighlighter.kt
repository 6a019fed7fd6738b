// Stand-in for the host platform's editor highlighter: what colours an editor's text.
package com.intellij.openapi.editor.highlighter

interface EditorHighlighter {
  companion object {
    /** The highlighter of an editor of plain text: it colours nothing. */
    val PLAIN: EditorHighlighter = object : EditorHighlighter {}
  }
}
