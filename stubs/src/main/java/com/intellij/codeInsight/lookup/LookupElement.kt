// Stand-in for the host platform's item of a completion lookup.
package com.intellij.codeInsight.lookup

abstract class LookupElement : com.intellij.openapi.util.UserDataHolderBase() {
  /** The text the item inserts. */
  open val lookupString: String get() = ""

  /** Called when the user picks the item, after its text went in. */
  open fun handleInsert(context: com.intellij.codeInsight.completion.InsertionContext) {}
}
