// Stand-in for the host platform's completion lookup: the item now selected in it.
package com.intellij.codeInsight.lookup

interface Lookup {
  val currentItem: LookupElement?
}
