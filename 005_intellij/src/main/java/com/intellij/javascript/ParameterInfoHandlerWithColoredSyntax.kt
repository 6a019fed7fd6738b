package com.intellij.javascript

import com.intellij.lang.parameterInfo.ParameterInfoContext
import com.intellij.lang.parameterInfo.ParameterInfoHandlerWithTabActionSupport
import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile

/**
 * A parameter-info handler that shows signatures as coloured text: the owner of the arguments at the caret, the
 * signatures it may call, which of them fit the arguments, and the parameter the caret stands at.
 */
abstract class ParameterInfoHandlerWithColoredSyntax<O : PsiElement, S : ParameterInfoHandlerWithColoredSyntax.SignaturePresentation> {
  interface ParameterPresentation {
    val text: String
    /** Where the parameter stands in the signature's text. */
    val range: TextRange?
    val defaultValue: String?
  }

  interface SignaturePresentation {
    val parameters: List<ParameterPresentation>
    val deprecated: Boolean
  }

  /** What the popup shows: the signatures, those the arguments fit, and the index of the parameter at the caret. */
  class ParameterInfoHandlerWithColoredSyntaxData(val signatures: List<SignaturePresentation>, val enabled: List<Boolean>,
                                                  val currentParameterIndex: Int)

  abstract fun findParameterOwner(file: PsiFile, offset: Int): O?
  abstract fun buildSignaturePresentations(parameterOwner: O): List<S>
  abstract fun isSignatureEnabled(signature: S, parameterOwner: O, context: ParameterInfoContext): Boolean
  abstract fun isSignatureFullyMatched(signature: S, parameterOwner: O): Boolean
  abstract fun getParameterListSeparator(): String

  /** The parameter info at [offset] of [file], as the host's popup asks for it; null where no argument list is. */
  fun collectParameterInfo(file: PsiFile, offset: Int): ParameterInfoHandlerWithColoredSyntaxData? {
    // No owner at the caret means there is no popup data.
    val owner = findParameterOwner(file, offset) ?: return null
    val context = object : ParameterInfoContext {
      override val file: PsiFile = file
      override val offset: Int = offset
    }
    // Built once and used for both lists, so each enabled flag matches its signature by index.
    val signatures = buildSignaturePresentations(owner)
    // the owner's own separators before the caret count the arguments before the one the caret is in
    val current = owner.children.count { it.text == getParameterListSeparator() && it.textRange.endOffset <= offset }
    // In f(a, g(b, c), |) the two commas of f count and the one inside g does not, giving index 2.
    return ParameterInfoHandlerWithColoredSyntaxData(signatures, signatures.map { isSignatureEnabled(it, owner, context) }, current)
  }
}
