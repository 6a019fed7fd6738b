package com.intellij.javascript

import com.intellij.lang.javascript.psi.JSArgumentsHolder
import com.intellij.lang.javascript.psi.JSCallLikeExpression
import com.intellij.lang.javascript.psi.JSExpression
import com.intellij.lang.javascript.psi.JSFunction
import com.intellij.lang.javascript.psi.JSFunctionItem
import com.intellij.lang.javascript.psi.JSFunctionType
import com.intellij.lang.javascript.psi.JSParameter
import com.intellij.lang.javascript.psi.types.JSParameterTypeDecoratorImpl
import com.intellij.lang.javascript.psi.types.JSTypeSubstitutor
import com.intellij.lang.javascript.psi.types.TypeScriptJSFunctionTypeImpl
import com.intellij.lang.javascript.psi.util.JSUtils
import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile

/** The argument lists are looked for up to the function that holds the caret. */
internal val ourStopSearch: Set<Class<*>> = setOf(JSFunction::class.java)

internal val ourArgumentListAllowedParentClassesSet: Set<Class<*>> = setOf(JSCallLikeExpression::class.java)

/** A function with the substitution of its generic parameters. */
class JSFunctionWithSubstitutor(@JvmField val myFunctionItem: JSFunctionItem, val substitutor: JSTypeSubstitutor) {
  val function: JSFunctionItem get() = myFunctionItem
}

/** The argument list that holds [offset], up to the function holding it. */
fun PsiFile.findArgumentList(offset: Int): JSArgumentsHolder? {
  // Nothing may lie at the offset, as at the end of the file, so the element just before it is
  // tried.
  var element: PsiElement? = findElementAt(offset) ?: findElementAt(offset - 1)
  while (element != null && element !is PsiFile) {
    if (element is JSArgumentsHolder) return element
    // The search stops at the enclosing function, so an argument list around that function is not
    // found.
    if (ourStopSearch.any { it.isInstance(element) }) return null
    element = element.parent
  }
  return null
}

/** The function a callee that is no reference stands for: a function expression, in parentheses or not. */
fun getImplicitFunction(expression: JSExpression?): JSFunctionItem? = JSUtils.unparenthesize(expression) as? JSFunctionItem

/** The functions the expression stands for when nothing it refers to is one. */
val JSExpression.implicitFunctions: List<JSFunctionItem> get() = listOfNotNull(getImplicitFunction(this))

/** The function's type: its parameters, with the generic parameters substituted. */
fun mapToFunction(item: JSFunctionItem, substitutor: JSTypeSubstitutor): JSFunctionType =
  TypeScriptJSFunctionTypeImpl(item.parameters.map {
    // Only a JSParameter carries the optional and rest flags; any other parameter counts as
    // neither.
    JSParameterTypeDecoratorImpl(it.name, substitutor.substitute(it.getJSType()), (it as? JSParameter)?.isOptional == true, (it as? JSParameter)?.isRest == true)
  }, (item as? JSFunction)?.returnType, emptyList())

fun mapToFunction(function: JSFunctionWithSubstitutor): JSFunctionType = mapToFunction(function.function, function.substitutor)

/** The signature shown for a function type: `a: number, b?: string`, each parameter with its place in that text. */
fun buildSignaturePresentation(function: JSFunctionType, parameterOwner: JSArgumentsHolder): JSSignaturePresentation {
  var start = 0
  return JSSignaturePresentation(function.parameters.map {
    // A rest xs typed number[] gives "...xs: number[]". A parameter with no name and no type gives
    // an empty text.
    val text = (if (it.isRest) "..." else "") + (it.name ?: "") + (if (it.isOptional) "?" else "") + (it.simpleType?.let { type -> ": " + type.getTypeText() } ?: "")
    // The next start skips this text and the two-character ", ". "a: number" takes 0..9, so "b?:
    // string" starts at 11.
    JSParameterPresentation(text, null, TextRange(start, start + text.length), it.simpleType, it.isRest, it.isOptional).also { start += text.length + 2 }
  }, false)
}

fun buildSignature(function: JSFunctionType, substitutor: JSTypeSubstitutor, parameterOwner: JSArgumentsHolder): JSSignaturePresentation =
  buildSignaturePresentation(function, parameterOwner)
