// Stand-in for the host platform's web-symbols query executor: the element a query is made at.
package com.intellij.webSymbols.query

import com.intellij.psi.PsiElement

interface WebSymbolsQueryExecutor {
  val location: PsiElement?
}
