// Stand-in for the web symbols framework's highlighting customizer (extension webSymbols.highlightingCustomizer):
// the colour of a symbol referenced from a host element.
package com.intellij.webSymbols.highlighting

import com.intellij.model.psi.PsiExternalReferenceHost
import com.intellij.openapi.editor.colors.TextAttributesKey
import com.intellij.webSymbols.WebSymbol

interface WebSymbolHighlightingCustomizer {
  fun getSymbolTextAttributes(host: PsiExternalReferenceHost, symbol: WebSymbol, level: Int): TextAttributesKey? = null
}
