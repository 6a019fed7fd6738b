// Stand-in for the host platform's extension that tells the kind of an editor for inline completion; null: not its own.
package com.intellij.codeInsight.inline.completion.editor

import com.intellij.openapi.editor.Editor

interface InlineCompletionEditorTypeResolver {
  fun getCustomEditorType(editor: Editor): InlineCompletionEditorType?
}
