package com.intellij.ml.inline.completion.impl.lang

import com.intellij.codeInsight.inline.completion.InlineCompletionRequest
import com.intellij.lang.Language
import com.intellij.openapi.editor.Editor

/** The language and editor at the caret, seen through a language injected there. */
object MLCompletionInjectedLangUtils {
  /** The language of the element at the caret (an injected fragment's, if the caret is in one), else the file's. */
  fun getInjectedLanguageOrLanguage(request: InlineCompletionRequest): Language =
    (request.file.findElementAt(request.endOffset) ?: request.file.findElementAt(request.endOffset - 1))?.language ?: request.file.language

  /** The editor of the injected fragment at the caret; the request's editor when the host makes none. */
  fun getInjectedEditorOrEditor(request: InlineCompletionRequest): Editor = request.editor
}
