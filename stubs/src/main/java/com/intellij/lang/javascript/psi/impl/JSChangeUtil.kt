// Stand-in for the JavaScript plugin's helpers that edit its PSI: commas between list items, replaced expressions.
package com.intellij.lang.javascript.psi.impl

import com.intellij.lang.javascript.psi.JSExpression
import com.intellij.psi.PsiElement
import com.intellij.psi.impl.PsiElementBase
import com.intellij.psi.tree.IElementType

object JSChangeUtil {
  /**
   * Puts a comma before [element] unless it follows [open] or a comma, and one after it unless [close] or a comma follows,
   * through [addBefore] and [addAfter] of its parent.
   */
  @JvmStatic
  fun addCommaIfNeeded(element: PsiElement, open: IElementType, close: IElementType,
                       addBefore: (PsiElement, PsiElement?) -> PsiElement, addAfter: (PsiElement, PsiElement?) -> PsiElement) {
    val previous = generateSequence(element.prevSibling) { it.prevSibling }.firstOrNull { it.text.isNotBlank() }
    if (previous != null && !isToken(previous, open, "{") && previous.text != ",") addBefore(PsiElementBase(","), element)
    val next = generateSequence(element.nextSibling) { it.nextSibling }.firstOrNull { it.text.isNotBlank() }
    if (next != null && !isToken(next, close, "}") && next.text != ",") addAfter(PsiElementBase(","), element)
  }

  private fun isToken(element: PsiElement, type: IElementType, text: String) = element.node?.elementType == type || element.text == text

  /** Whether [name] is one of the best-known globals of the browser and Node (window, console, JSON, ...). */
  @JvmStatic
  fun isExactWellKnownPredefined(name: String): Boolean = name in WELL_KNOWN_PREDEFINED

  private val WELL_KNOWN_PREDEFINED = setOf("window", "document", "console", "navigator", "location", "JSON", "Math", "Object", "Array",
                                            "String", "Number", "Boolean", "Promise", "Date", "Error", "process", "require", "module")

  /** Puts [newExpression] in [old]'s place; returns the expression now in the tree. */
  @JvmStatic
  fun replaceExpression(old: JSExpression, newExpression: JSExpression): PsiElement = old.replace(newExpression as PsiElement)
}
