// Stand-in for the JavaScript plugin's insert handler of completion items: the item's text, as it went in.
package com.intellij.lang.javascript.completion

import com.intellij.codeInsight.completion.InsertHandler
import com.intellij.codeInsight.completion.InsertionContext
import com.intellij.codeInsight.lookup.LookupElement

open class JSInsertHandler : InsertHandler<LookupElement> {
  /**
   * The body is empty, so the document stays as completion left it; the plugin's handler can
   * change the inserted text.
   */
  override fun handleInsert(context: InsertionContext, item: LookupElement) {}

  companion object {
    @JvmField val DEFAULT: JSInsertHandler = JSInsertHandler()

    /** Completes [item] at each caret as the default handler does. */
    @JvmStatic
    fun handleInsertForAllCarets(context: InsertionContext, item: LookupElement) = DEFAULT.handleInsert(context, item)
  }
}
