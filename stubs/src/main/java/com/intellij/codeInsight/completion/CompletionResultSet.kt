// Stand-in for the host platform's completion result set: the items offered, for a prefix; sets made with another
// prefix add to the same items.
package com.intellij.codeInsight.completion

import com.intellij.codeInsight.lookup.LookupElement

class CompletionResultSet private constructor(val prefix: String, val elements: MutableList<LookupElement>) {
  constructor(prefix: String) : this(prefix, ArrayList())

  /**
   * A plain prefix match, unlike the platform's default camel-hump matcher.
   */
  val prefixMatcher: PrefixMatcher get() = PrefixMatcher(prefix)

  /** Asks for the items to be computed again once the prefix changes; the stand-in offers no live lookup that would redo them. */
  fun restartCompletionOnAnyPrefixChange() {
  }

  fun withPrefixMatcher(prefix: String): CompletionResultSet = CompletionResultSet(prefix, elements)

  /** Offers [element] when its text starts with the prefix, ignoring case. */
  fun addElement(element: LookupElement) {
    if (prefixMatcher.prefixMatches(element)) elements += element
  }
}
