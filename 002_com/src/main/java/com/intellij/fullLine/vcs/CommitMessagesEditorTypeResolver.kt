/*
 * Provides an inline completion editor type resolver that returns null for every editor, so it
 * never assigns a custom type.
 */
package com.intellij.fullLine.vcs

import com.intellij.codeInsight.inline.completion.editor.InlineCompletionEditorType
import com.intellij.codeInsight.inline.completion.editor.InlineCompletionEditorTypeResolver
import com.intellij.openapi.editor.Editor

class CommitMessagesEditorTypeResolver : InlineCompletionEditorTypeResolver {

  override fun getCustomEditorType(editor: Editor): InlineCompletionEditorType? {
    return null
  }
}
