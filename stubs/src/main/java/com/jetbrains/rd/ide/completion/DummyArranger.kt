// Stand-in for the remote-development client's lookup arranger that keeps the items in the order they came.
package com.jetbrains.rd.ide.completion

import com.intellij.codeInsight.lookup.Lookup
import com.intellij.codeInsight.lookup.LookupElement
import com.intellij.openapi.util.Pair

open class DummyArranger {
  protected val myItems = ArrayList<LookupElement>()

  fun addElement(element: LookupElement) {
    myItems.add(element)
  }

  /** The items as they came, the first one selected (-1 when there are none). */
  open fun arrangeItems(lookup: Lookup, onExplicitAction: Boolean): Pair<List<LookupElement>, Int> =
    Pair(myItems.toList(), if (myItems.isEmpty()) -1 else 0)
}
