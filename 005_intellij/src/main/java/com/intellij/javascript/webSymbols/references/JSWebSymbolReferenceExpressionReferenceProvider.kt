/*
 * Maps a JavaScript reference expression to the web symbol that its name matches.
 */
package com.intellij.javascript.webSymbols.references

import com.intellij.lang.javascript.psi.JSReferenceExpression
import com.intellij.webSymbols.WebSymbol
import com.intellij.webSymbols.references.PsiWebSymbolReferenceProvider

class JSWebSymbolReferenceExpressionReferenceProvider: PsiWebSymbolReferenceProvider<JSReferenceExpression> {
  /**
   * In a.b the name b starts at 2. With no name element the offset is 0.
   */
  override fun getReferencedSymbolNameOffset(psiElement: JSReferenceExpression): Int =
    psiElement.referenceNameElement?.startOffsetInParent ?: 0

  /**
   * matchJSSymbol yields a pair, and only its symbol is used.
   */
  override fun getReferencedSymbol(psiElement: JSReferenceExpression): WebSymbol? =
    psiElement.matchJSSymbol()?.first
}
