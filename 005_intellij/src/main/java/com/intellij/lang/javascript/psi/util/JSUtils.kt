package com.intellij.lang.javascript.psi.util

import com.intellij.lang.javascript.JSElementTypes
import com.intellij.lang.javascript.psi.JSCallLikeExpression
import com.intellij.lang.javascript.psi.JSExpression
import com.intellij.lang.javascript.psi.ecmal4.JSClass
import com.intellij.psi.PsiElement

object JSUtils {
  /** The expression inside parentheses, `a` of `((a))`; the expression itself when it has none. */
  @JvmStatic
  fun unparenthesize(expression: JSExpression?): JSExpression? {
    var current = expression
    // Stops at a call, at any node but a parenthesized expression, and at parentheses holding
    // other than one expression, giving the outer one.
    while (current != null && current.text.startsWith("(") && current.text.endsWith(")") && current !is JSCallLikeExpression && current.node?.elementType == JSElementTypes.PARENTHESIZED_EXPRESSION) {
      current = current.children.filterIsInstance<JSExpression>().singleOrNull() ?: break
    }
    return current
  }

  /** The class that declares [element] as a member; null for an element outside any class. */
  @JvmStatic
  fun getMemberContainingClass(element: PsiElement?): JSClass? {
    var parent = element?.parent
    // Only ancestors are searched, not the element itself, so a class given as element yields the
    // class around it.
    while (parent != null && parent !is JSClass) parent = parent.parent
    return parent as? JSClass
  }
}
