// Stand-in for the host platform's insert handler that puts parentheses (or other brackets) after the inserted item,
// with the spaces asked for, and the caret inside them or after them.
package com.intellij.codeInsight.completion.util

import com.intellij.codeInsight.completion.InsertHandler
import com.intellij.codeInsight.completion.InsertionContext
import com.intellij.codeInsight.lookup.LookupElement

abstract class ParenthesesInsertHandler<T : LookupElement> @JvmOverloads constructor(
  private val spaceBeforeParentheses: Boolean, private val spaceBetweenParentheses: Boolean,
  private val mayInsertRightParenthesis: Boolean, private val allowParametersOnNextLine: Boolean = false,
  private val leftParenthesis: Char = '(', private val rightParenthesis: Char = ')',
) : InsertHandler<T> {

  /** Whether the caret goes between the brackets (the item takes parameters) or after them. */
  protected abstract fun placeCaretInsideParentheses(context: InsertionContext, item: T): Boolean

  override fun handleInsert(context: InsertionContext, item: T) {
    val inside = placeCaretInsideParentheses(context, item)
    val before = (if (spaceBeforeParentheses) " " else "") + leftParenthesis + (if (inside && spaceBetweenParentheses) " " else "")
    val after = if (!mayInsertRightParenthesis) "" else (if (inside && spaceBetweenParentheses) " " else "") + rightParenthesis
    // Always inserts brackets, even when one already follows, and ignores
    // allowParametersOnNextLine. The platform reuses an existing bracket, also on the next line.
    context.document.insertString(context.tailOffset, before + after)
    context.editor.caretModel.moveToOffset(context.tailOffset + before.length + if (inside) 0 else after.length)
  }

  companion object {
    @JvmStatic
    fun getInstance(hasParameters: Boolean, spaceBeforeParentheses: Boolean, spaceBetweenParentheses: Boolean,
                    insertRightParenthesis: Boolean, allowParametersOnNextLine: Boolean): ParenthesesInsertHandler<LookupElement> =
      object : ParenthesesInsertHandler<LookupElement>(spaceBeforeParentheses, spaceBetweenParentheses, insertRightParenthesis,
                                                       allowParametersOnNextLine) {
        override fun placeCaretInsideParentheses(context: InsertionContext, item: LookupElement) = hasParameters
      }
  }
}
