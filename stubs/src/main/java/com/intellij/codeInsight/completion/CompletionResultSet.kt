// Stand-in for the host platform's completion result set: the items offered, for a prefix; sets made with another
// prefix add to the same items.
package com.intellij.codeInsight.completion

import com.intellij.codeInsight.lookup.LookupElement

class CompletionResultSet private constructor(val prefix: String, val elements: MutableList<LookupElement>) {
  constructor(prefix: String) : this(prefix, ArrayList())

  val prefixMatcher: PrefixMatcher get() = PrefixMatcher(prefix)

  /** Whether the items must be computed again once the prefix changes (they were cut off, or made for an empty prefix). */
  var restartsOnPrefixChange: Boolean = false
    private set

  fun restartCompletionOnAnyPrefixChange() {
    restartsOnPrefixChange = true
  }

  fun withPrefixMatcher(prefix: String): CompletionResultSet = CompletionResultSet(prefix, elements)

  /** Offers [element] when its text starts with the prefix, ignoring case. */
  fun addElement(element: LookupElement) {
    if (element.lookupString.startsWith(prefix, ignoreCase = true)) elements += element
  }
}
