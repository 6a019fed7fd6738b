/*
 * Lets the name of a JSDoc block or inline tag act as a reference to a web symbol. The offset
 * method marks where that reference starts inside the tag, and the lookup method finds the symbol
 * the tag name refers to.
 */
package com.intellij.lang.javascript.psi.jsdoc.impl

import com.intellij.lang.javascript.JSDocTokenTypes
import com.intellij.lang.javascript.psi.jsdoc.JSDOC_BLOCK_TAGS
import com.intellij.lang.javascript.psi.jsdoc.JSDOC_INLINE_TAGS
import com.intellij.lang.javascript.psi.jsdoc.JSDocInlineTag
import com.intellij.lang.javascript.psi.jsdoc.JSDocTag
import com.intellij.model.psi.PsiExternalReferenceHost
import com.intellij.psi.util.childLeafs
import com.intellij.psi.util.elementType
import com.intellij.webSymbols.WebSymbol
import com.intellij.webSymbols.query.WebSymbolsQueryExecutorFactory
import com.intellij.webSymbols.references.PsiWebSymbolReferenceProvider
import com.intellij.webSymbols.utils.asSingleSymbol
import com.intellij.webSymbols.utils.hasOnlyExtensions

internal class JSDocTagWebSymbolsReferenceProvider : PsiWebSymbolReferenceProvider<PsiExternalReferenceHost> {

  /**
   * If no DOC_TAG_NAME leaf is found, the offset falls back to 0, so the result is 1. A name leaf
   * at offset 0 also gives 1.
   */
  override fun getReferencedSymbolNameOffset(psiElement: PsiExternalReferenceHost): Int {
    // Add 1 to skip the '@' in the tag name
    return 1 + (psiElement.childLeafs()
      .firstOrNull { it.elementType == JSDocTokenTypes.DOC_TAG_NAME }
      ?.startOffsetInParent
    ?: 0)
  }

  override fun getReferencedSymbol(psiElement: PsiExternalReferenceHost): WebSymbol? {
    // The tag's type decides which namespace, block or inline, its name is looked up in. Any other
    // host has no symbol.
    val symbolName = when (psiElement) {
      is JSDocTag -> JSDOC_BLOCK_TAGS.withName(psiElement.name)
      is JSDocInlineTag -> JSDOC_INLINE_TAGS.withName(psiElement.name)
      else -> return null
    }

    // A result made only of extensions is rejected like an empty one, so such tags resolve to
    // null. Otherwise asSingleSymbol reduces the matches to one symbol.
    return WebSymbolsQueryExecutorFactory.create(psiElement)
      .runNameMatchQuery(symbolName)
      .takeIf { it.isNotEmpty() && !it.hasOnlyExtensions() }
      ?.asSingleSymbol()
  }
}
