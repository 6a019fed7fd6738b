// Stand-in for the host platform's insert handler that puts a space after the inserted item (unless one is there).
package com.intellij.codeInsight.completion

import com.intellij.codeInsight.lookup.LookupElement

class AddSpaceInsertHandler : InsertHandler<LookupElement> {
  override fun handleInsert(context: InsertionContext, item: LookupElement) {
    val document = context.document
    if (document.text.getOrNull(context.tailOffset) != ' ') document.insertString(context.tailOffset, " ")
    context.editor.caretModel.moveToOffset(context.tailOffset + 1)
  }

  companion object {
    @JvmField val INSTANCE = AddSpaceInsertHandler()
  }
}
