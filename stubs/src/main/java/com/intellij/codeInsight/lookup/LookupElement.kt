// Stand-in for the host platform's item of a completion lookup.
package com.intellij.codeInsight.lookup

/**
 * The platform's psiElement comes from the object when that is a PSI element; here the base gives
 * null.
 */
abstract class LookupElement : com.intellij.openapi.util.UserDataHolderBase() {
  /** The text the item inserts. */
  open val lookupString: String get() = ""
  /** The element the item stands for; null where it stands for none. */
  open val psiElement: com.intellij.psi.PsiElement? get() = null
  /** What the item was made from. */
  open val `object`: Any get() = this

  /** Called when the user picks the item, after its text went in. */
  open fun handleInsert(context: com.intellij.codeInsight.completion.InsertionContext) {}
}
