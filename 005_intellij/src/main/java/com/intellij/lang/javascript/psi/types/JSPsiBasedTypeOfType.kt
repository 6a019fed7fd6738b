package com.intellij.lang.javascript.psi.types

import com.intellij.lang.javascript.psi.JSExpression
import com.intellij.lang.javascript.psi.JSType
import com.intellij.lang.javascript.psi.resolve.JSEvaluateContext
import com.intellij.lang.javascript.psi.resolve.JSResolveUtil
import com.intellij.psi.PsiElement

/** The lazy type of a PSI element: the type its code gives, worked out when it is asked for (in a context, when made with one). */
class JSPsiBasedTypeOfType private constructor(val element: PsiElement, override val source: JSTypeSource, private val context: JSEvaluateContext?) : JSType {
  /**
   * Without a context, the expression's type may always be read from the syntax tree.
   */
  constructor(element: PsiElement, source: JSTypeSource) : this(element, source, null)

  /**
   * The source reads the element as TypeScript when the context forces it.
   */
  constructor(element: PsiElement, context: JSEvaluateContext) : this(element, JSTypeSource(element, context.isForcedTypeScript), context)

  /**
   * What the element declares; else, unless the context forbids reading the syntax tree, the type of the expression
   * it is; null when neither says.
   */
  fun substituteOrNull(): JSType? =
    JSResolveUtil.getElementJSType(element)
    ?: (element as? JSExpression)?.takeUnless { context?.isAstAccessForbidden == true }?.let { JSResolveUtil.getExpressionJSType(it) }

  /**
   * The element's text as written, `typeof a.b` for `a.b`.
   */
  override fun getTypeText(): String = "typeof ${element.text}"

  /**
   * The element and the context stay; only the source changes.
   */
  override fun withNewSource(source: JSTypeSource): JSType = JSPsiBasedTypeOfType(element, source, context)
}
