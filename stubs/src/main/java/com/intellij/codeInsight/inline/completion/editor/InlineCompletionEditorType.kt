// Stand-in for the host platform's kinds of editor inline completion runs in.
package com.intellij.codeInsight.inline.completion.editor

enum class InlineCompletionEditorType { MAIN_EDITOR, XDEBUGGER, COMMIT_MESSAGES, UNKNOWN }
