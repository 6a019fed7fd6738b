package com.intellij.lang.javascript.completion

import com.intellij.codeInsight.completion.InsertionContext

/** Puts text after a completed keyword, the caret after it. */
object JSKeywordInsertHandlerBase {
  @JvmStatic
  fun insertString(context: InsertionContext, text: String) {
    context.document.insertString(context.tailOffset, text)
    // The caret lands right after the inserted text, e.g. one past the tail for a single space.
    context.editor.caretModel.moveToOffset(context.tailOffset + text.length)
  }

  @JvmStatic
  fun insertWhitespace(context: InsertionContext) = insertString(context, " ")
}
