package com.intellij.lang.typescript.editing

import com.intellij.codeInsight.hints.InlayInfo
import com.intellij.lang.javascript.psi.JSFunction
import com.intellij.lang.javascript.psi.JSReferenceExpression
import com.intellij.lang.javascript.psi.ecma6.ES6TaggedTemplateExpression
import com.intellij.psi.PsiElement

/**
 * Parameter names before the substitutions of the tagged templates that [isHintOwner] accepts: the tag function's
 * first parameter takes the template's strings, the next ones take the substituted expressions in order.
 */
class TypeScriptInlayParameterHintsProvider(private val isHintOwner: (PsiElement) -> Boolean) {
  fun getParameterHints(element: PsiElement): List<InlayInfo> {
    if (element !is ES6TaggedTemplateExpression || !isHintOwner(element)) return emptyList()
    // There are no hints when the tag is not a plain reference or does not resolve to a function.
    val function = (element.tag as? JSReferenceExpression)?.resolve() as? JSFunction ?: return emptyList()
    // drop(1) skips the strings parameter. zip stops at the shorter list, so extra arguments or
    // parameters get no hint, and neither do unnamed parameters.
    return function.parameters.drop(1).zip(element.arguments).mapNotNull { (parameter, argument) ->
      parameter.name?.let { InlayInfo("$it:", argument.textRange.startOffset) }
    }
  }
}
