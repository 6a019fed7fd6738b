// Stand-in for the web symbols framework's query configurator (extension webSymbols.queryConfigurator): the scopes
// of symbols at a location.
package com.intellij.webSymbols.query

import com.intellij.psi.PsiElement
import com.intellij.webSymbols.WebSymbolsScope

interface WebSymbolsQueryConfigurator {
  fun getScope(location: PsiElement?, allowResolve: Boolean): List<WebSymbolsScope>
}
