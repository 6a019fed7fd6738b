// Stand-in for the host platform's kinds of editor inline completion runs in.
package com.intellij.codeInsight.inline.completion.editor

enum class InlineCompletionEditorType {
  MAIN_EDITOR, XDEBUGGER, COMMIT_MESSAGES, UNKNOWN;

  companion object {
    private val marked = java.util.WeakHashMap<com.intellij.openapi.editor.Editor, InlineCompletionEditorType>()

    /** The kind an editor was marked as by the part of the host that made it (the debugger marks its expression editors); else a main editor. */
    fun get(editor: com.intellij.openapi.editor.Editor): InlineCompletionEditorType = synchronized(marked) { marked[editor] } ?: MAIN_EDITOR

    fun mark(editor: com.intellij.openapi.editor.Editor, type: InlineCompletionEditorType) = synchronized(marked) { marked[editor] = type }
  }
}
