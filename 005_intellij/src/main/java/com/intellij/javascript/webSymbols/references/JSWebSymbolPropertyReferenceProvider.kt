/*
 * Maps a JavaScript object property to the web symbol it names, through getSymbolForProperty.
 */
package com.intellij.javascript.webSymbols.references

import com.intellij.lang.javascript.JSTokenTypes
import com.intellij.lang.javascript.psi.JSProperty
import com.intellij.psi.util.elementType
import com.intellij.webSymbols.WebSymbol
import com.intellij.webSymbols.references.PsiWebSymbolReferenceProvider

class JSWebSymbolPropertyReferenceProvider : PsiWebSymbolReferenceProvider<JSProperty> {

  /**
   * A quoted name such as 'foo' starts after its quote at 1, while an identifier name starts at 0.
   */
  override fun getReferencedSymbolNameOffset(psiElement: JSProperty): Int =
    if (psiElement.nameIdentifier?.elementType == JSTokenTypes.STRING_LITERAL) 1 else 0

  override fun getReferencedSymbol(psiElement: JSProperty): WebSymbol? =
    psiElement.getSymbolForProperty()

}
