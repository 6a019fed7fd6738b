// Stand-in for the host platform's insert handler: what happens after a completion item went in.
package com.intellij.codeInsight.completion

import com.intellij.codeInsight.lookup.LookupElement

fun interface InsertHandler<T : LookupElement> {
  fun handleInsert(context: InsertionContext, item: T)
}
