// Stand-in for the web symbols framework's documentation of a symbol: its definition line, description, link and
// sections, as HTML pieces.
package com.intellij.webSymbols.documentation

import com.intellij.psi.PsiElement
import com.intellij.webSymbols.WebSymbol

data class WebSymbolDocumentation(
  val definition: String, val description: String?, val docUrl: String?, val descriptionSections: Map<String, String>,
) {
  fun withDefinition(definition: String): WebSymbolDocumentation = copy(definition = definition)

  /** The documentation as it is: the stand-in shows no header. */
  fun withHeader(header: String?): WebSymbolDocumentation = this

  companion object {
    /** The documentation of [symbol] shown at [location], with [documentation] as its description. */
    @JvmStatic
    fun create(symbol: WebSymbol, location: PsiElement?, definition: String, documentation: String?, docUrl: String?): WebSymbolDocumentation =
      WebSymbolDocumentation(definition, documentation, docUrl, symbol.descriptionSections)
  }
}
