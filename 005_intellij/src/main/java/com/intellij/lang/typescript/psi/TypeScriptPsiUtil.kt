package com.intellij.lang.typescript.psi

import com.intellij.lang.javascript.psi.JSParameter
import com.intellij.lang.javascript.psi.ecma6.TypeScriptFunction
import com.intellij.lang.javascript.psi.ecma6.TypeScriptSingleType
import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.util.PsiTreeUtil

/**
 * These checks read text and tokens. isTypeofImport ignores spaces, so `typeof  import (` matches,
 * and isFieldParameter needs the modifier at the very start of the parameter's text.
 */
object TypeScriptPsiUtil {
  /** Whether [place] is the key of an index signature, `key` of `[key: string]: V`. */
  @JvmStatic
  fun isTsIndexerType(place: PsiElement): Boolean =
    PsiTreeUtil.prevLeaf(place)?.text == "[" && PsiTreeUtil.nextCodeLeaf(place)?.text == ":"

  /** Whether the type is `typeof import("m")`. */
  @JvmStatic
  fun isTypeofImport(type: TypeScriptSingleType): Boolean = type.text.replace(" ", "").startsWith("typeofimport(")

  /** The `this` parameter of a function, `f(this: Window)`. */
  @JvmStatic
  fun isThisParameter(parameter: JSParameter): Boolean = parameter.name == "this"

  /** Whether the constructor parameter also declares a field, `constructor(private a: T)`. */
  @JvmStatic
  fun isFieldParameter(parameter: JSParameter): Boolean =
    Regex("^(public|private|protected|readonly)\\b").containsMatchIn(parameter.text)

  /** The signatures of an overloaded function, its implementation left out; the function itself when it has no overloads. */
  @JvmStatic
  fun getAllOverloadSignatures(function: TypeScriptFunction): List<TypeScriptFunction> =
    function.overloadDeclarations.filter { !it.isOverloadImplementation }.ifEmpty { listOf(function) }

  /** The implementation among the declarations of an overloaded function. */
  @JvmStatic
  fun getOverloadImplementation(function: TypeScriptFunction): TypeScriptFunction? =
    function.overloadDeclarations.firstOrNull { it.isOverloadImplementation }

  /** The innermost element that covers all of [range]; null when the file has no element at its start. */
  @JvmStatic
  fun getPsiElementByRange(file: PsiFile, range: TextRange): PsiElement? {
    // An offset with no element, such as one past the file's end, gives null.
    var element = file.findElementAt(range.startOffset) ?: return null
    // Climbs until the element covers the range. An element without a parent is returned as it is,
    // even when it does not cover the range.
    while (!element.textRange.contains(range)) element = element.parent ?: return element
    return element
  }
}
