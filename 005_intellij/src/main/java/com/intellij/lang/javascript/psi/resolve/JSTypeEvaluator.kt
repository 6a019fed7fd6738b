package com.intellij.lang.javascript.psi.resolve

import com.intellij.lang.javascript.psi.JSLiteralExpression
import com.intellij.lang.javascript.psi.JSType
import com.intellij.lang.javascript.psi.types.JSStringLiteralTypeImpl
import com.intellij.lang.javascript.psi.types.JSTypeSource
import com.intellij.lang.javascript.psi.types.primitives.JSBooleanType
import com.intellij.lang.javascript.psi.types.primitives.JSNumberType
import com.intellij.psi.PsiElement

/** Evaluates the types of JavaScript expressions. */
object JSTypeEvaluator {
  /** The type of a constant: a string literal's own value, a number, `true` or `false`; null for any other element. */
  @JvmStatic
  fun getTypeFromConstant(element: PsiElement): JSType? {
    val source = JSTypeSource(element, false)
    val text = element.text
    return when {
      // A string literal whose value is null gives null, without trying the cases below.
      element is JSLiteralExpression && element.isStringLiteral -> element.stringValue?.let { JSStringLiteralTypeImpl(it, source) }
      // The literal's text as a double: `1.5` and `1e3` pass, while `0x10` and `1_000` do not.
      element is JSLiteralExpression && text.toDoubleOrNull() != null -> JSNumberType(source)
      // Checked on any element, not only on literals.
      text == "true" || text == "false" -> JSBooleanType(source)
      else -> null
    }
  }
}
