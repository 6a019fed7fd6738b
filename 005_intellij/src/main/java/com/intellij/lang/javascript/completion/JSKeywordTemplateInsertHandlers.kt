package com.intellij.lang.javascript.completion

import com.intellij.codeInsight.completion.InsertHandler
import com.intellij.codeInsight.lookup.LookupElement

/** Insert handlers that put a statement's fixed text after its keyword. */
object JSKeywordTemplateInsertHandlers {
  /** `do`, `try`, `finally`: a block follows, the caret inside it. */
  @JvmField
  val STATEMENT_WITH_BLOCK_INSERT_HANDLER = InsertHandler<LookupElement> { context, _ ->
    context.document.insertString(context.tailOffset, " {}")
    // Two past the tail skips the space and the opening brace: `do|` becomes `do {|}`.
    context.editor.caretModel.moveToOffset(context.tailOffset + 2)
  }
}
