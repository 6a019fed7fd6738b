// Stand-in for the web symbols framework's symbol declared by a PSI element.
package com.intellij.webSymbols

import com.intellij.psi.PsiElement

interface PsiSourcedWebSymbol : WebSymbol {
  /** The element that declares the symbol; null once it is gone. */
  val source: PsiElement?
}
