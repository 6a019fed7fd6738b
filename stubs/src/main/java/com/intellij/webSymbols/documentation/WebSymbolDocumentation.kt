// Stand-in for the web symbols framework's documentation of a symbol: its definition line, description, link and
// sections, as HTML pieces.
package com.intellij.webSymbols.documentation

data class WebSymbolDocumentation(
  val definition: String, val description: String?, val docUrl: String?, val descriptionSections: Map<String, String>,
) {
  fun withDefinition(definition: String): WebSymbolDocumentation = copy(definition = definition)
}
