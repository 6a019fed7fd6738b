/*
 * Collects what ML inline completion needs from one inline completion request: editor, file, caret
 * offset, the PSI element there, and flags for comment context and model calls. buildFrom derives
 * all of these from the request, and project is read from the file on each access.
 */
package com.intellij.ml.inline.completion.impl

import com.intellij.codeInsight.inline.completion.InlineCompletionEvent
import com.intellij.codeInsight.inline.completion.InlineCompletionRequest
import com.intellij.codeInsight.lookup.LookupElement
import com.intellij.lang.Language
import com.intellij.ml.inline.completion.impl.kit.MLCompletionLanguageKit
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.util.PsiUtilCore
import com.intellij.util.concurrency.annotations.RequiresReadLock

data class MLCompletionParameters(
  val editor: Editor,
  val file: PsiFile,
  val offset: Int,
  val position: PsiElement,
  val isComment: Boolean,
  val inlineRequest: InlineCompletionRequest,
  val allowModelCall: Boolean,
  val accurateLanguage: Language,
  // None of the current UX modes support extension of lookup items
  @Deprecated("None of the current UX modes support extension of lookup items")
  val lookupItemPrefix: LookupElement?,
) {
  val project: Project
    get() = file.project

  companion object {

    /**
     * Callers must hold a read lock, because this reads the PSI tree.
     */
    @RequiresReadLock
    fun buildFrom(
      request: InlineCompletionRequest,
      languageKit: MLCompletionLanguageKit,
      lang: Language
    ): MLCompletionParameters {
      // The request's end offset serves as the completion offset, the lookup position and the
      // offset for the comment check.
      val position = PsiUtilCore.getElementAtOffset(request.file, request.endOffset)

      // The model call is allowed unless the event is SuggestionInserted, and lookupItemPrefix is
      // always null here.
      return MLCompletionParameters(
        editor = request.editor,
        file = request.file,
        offset = request.endOffset,
        position = position,
        isComment = languageKit.stringLiteralSupporter.isComment(position, request.endOffset),
        inlineRequest = request,
        allowModelCall = request.event !is InlineCompletionEvent.SuggestionInserted,
        accurateLanguage = lang,
        lookupItemPrefix = null,
      )
    }
  }
}
