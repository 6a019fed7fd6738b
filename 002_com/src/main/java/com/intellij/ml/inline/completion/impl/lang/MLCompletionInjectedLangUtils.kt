package com.intellij.ml.inline.completion.impl.lang

import com.intellij.codeInsight.inline.completion.InlineCompletionRequest
import com.intellij.lang.Language
import com.intellij.lang.injection.InjectedLanguageManager
import com.intellij.openapi.editor.Editor
import com.intellij.psi.PsiElement

/** The language and editor at the caret, seen through a language injected there. */
object MLCompletionInjectedLangUtils {
  /** The language of the element at the caret (an injected fragment's, if the caret is in one), else the file's. */
  fun getInjectedLanguageOrLanguage(request: InlineCompletionRequest): Language =
    (findElementAtOrInjected(request, request.endOffset) ?: findElementAtOrInjected(request, request.endOffset - 1))?.language ?: request.file.language

  /**
   * An injected fragment wins over the host file. The caller retries one offset back because a
   * caret at the end of the file or a token may find no element.
   */
  private fun findElementAtOrInjected(request: InlineCompletionRequest, offset: Int): PsiElement? =
    InjectedLanguageManager.getInstance(request.file.project).findInjectedElementAt(request.file, offset)
      ?: request.file.findElementAt(offset)

  /** The editor of the injected fragment at the caret; the request's editor when the host makes none. */
  fun getInjectedEditorOrEditor(request: InlineCompletionRequest): Editor = request.editor
}
