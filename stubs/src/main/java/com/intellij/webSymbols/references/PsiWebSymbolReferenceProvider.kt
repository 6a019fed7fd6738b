// Stand-in for the web symbols framework's reference provider (extension webSymbols.psiReferenceProvider): the symbol
// an element of the host's type names, and where the name starts in it.
package com.intellij.webSymbols.references

import com.intellij.psi.PsiElement
import com.intellij.webSymbols.WebSymbol

interface PsiWebSymbolReferenceProvider<T : PsiElement> {
  fun getReferencedSymbolNameOffset(psiElement: T): Int = 0
  fun getReferencedSymbol(psiElement: T): WebSymbol?
}
