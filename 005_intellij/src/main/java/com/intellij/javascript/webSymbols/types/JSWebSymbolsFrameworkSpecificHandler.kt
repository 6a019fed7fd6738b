/*
 * Supplies extra JavaScript types drawn from web symbols to the JavaScript type engine. When a
 * reference or `this` is indexed with a constant string, as in `x["foo"]`, the qualifier gains one
 * additional type, kept only if that type reports a property with that name. An object-literal
 * property that maps to a symbol takes the symbol's type as its expected type. The companion
 * helper lets type evaluation turn `any` into `never` for such expressions outside plain
 * JavaScript.
 */
package com.intellij.javascript.webSymbols.types

import com.intellij.javascript.webSymbols.references.getSymbolForProperty
import com.intellij.lang.javascript.DialectDetector
import com.intellij.lang.javascript.frameworks.JSFrameworkSpecificHandler
import com.intellij.lang.javascript.psi.JSExpectedTypeKind
import com.intellij.lang.javascript.psi.JSIndexedPropertyAccessExpression
import com.intellij.lang.javascript.psi.JSProperty
import com.intellij.lang.javascript.psi.JSReferenceExpression
import com.intellij.lang.javascript.psi.JSReferenceItem
import com.intellij.lang.javascript.psi.JSThisExpression
import com.intellij.lang.javascript.psi.JSType
import com.intellij.lang.javascript.psi.resolve.JSEvaluateContext
import com.intellij.lang.javascript.psi.resolve.JSTypeEvaluator
import com.intellij.lang.javascript.psi.types.JSAnyType
import com.intellij.lang.javascript.psi.types.JSNamedTypeFactory
import com.intellij.lang.javascript.psi.types.JSStringLiteralTypeImpl
import com.intellij.lang.javascript.psi.types.JSTypeSourceFactory
import com.intellij.psi.PsiElement

class JSWebSymbolsFrameworkSpecificHandler : JSFrameworkSpecificHandler {
  override fun getAdditionalTypes(context: PsiElement, qualifier: JSReferenceItem, evaluateContext: JSEvaluateContext): List<JSType> {
    // Only the qualifier itself counts, and only when it is a reference or `this`; any other
    // pairing gets no extra type.
    if (context != qualifier || context !is JSReferenceExpression && context !is JSThisExpression) {
      return emptyList()
    }
    return getAdditionalTypes(context)
  }

  /**
   * A property whose symbol has a JSType uses that type; a missing symbol or a non-JSType type
   * falls back to the default lookup.
   */
  override fun findExpectedType(element: PsiElement, parent: PsiElement?, expectedTypeKind: JSExpectedTypeKind): JSType? {
    (parent as? JSProperty)?.getSymbolForProperty()
      ?.let { it.type as? JSType }
      ?.let { return it }
    return super.findExpectedType(element, parent, expectedTypeKind)
  }

  companion object {
    private fun getAdditionalTypes(context: PsiElement): List<JSType> {
      val expression = context.parent as? JSIndexedPropertyAccessExpression
      // The index must evaluate to a string literal constant; a numeric, computed or missing index
      // yields an empty list.
      val literal = (expression?.indexExpression?.let { JSTypeEvaluator.getTypeFromConstant(it) }
                       as? JSStringLiteralTypeImpl)?.literal
                    ?: return emptyList()
      return JSWebSymbolsAdditionalType(context, JSTypeSourceFactory.createTypeSource(context, true))
        .takeIf { it.hasProperty(literal) }
        .let { listOfNotNull(it) }
    }

    internal fun adjustTypeBeforeAdd(type: JSType, context: JSEvaluateContext): JSType {
      val refExpression = context.processedExpression
      // For `x["foo"]` outside plain JavaScript, where `x` gains an additional type, an `any`
      // result becomes `never`; any other type passes through unchanged.
      return if (type is JSAnyType
                 && refExpression != null
                 && !DialectDetector.isJavaScript(refExpression)
                 && getAdditionalTypes(refExpression).isNotEmpty()) {
        JSNamedTypeFactory.createNeverType(refExpression)
      }
      else {
        type
      }
    }
  }
}
