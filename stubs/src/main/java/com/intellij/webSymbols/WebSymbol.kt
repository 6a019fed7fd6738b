// Stand-in for the web symbols framework's symbol: a named thing of a kind in a namespace, with properties, its origin,
// rank and documentation.
package com.intellij.webSymbols

import com.intellij.model.Pointer
import com.intellij.psi.PsiElement
import com.intellij.webSymbols.documentation.WebSymbolDocumentation
import com.intellij.webSymbols.refactoring.WebSymbolRenameTarget
import com.intellij.webSymbols.search.WebSymbolSearchTarget

interface WebSymbol : WebSymbolsScope {
  val namespace: String
  val kind: String
  val name: String
  val properties: Map<String, Any> get() = emptyMap()
  /** Whether the symbol only extends others of its name. */
  val extension: Boolean get() = false
  val origin: WebSymbolOrigin get() = WebSymbolOrigin.empty()
  /** Where the symbol ranks among those of its name; null for no rank. */
  val priority: Priority? get() = null
  /** The symbol's description, as HTML; null where it has none. */
  val description: String? get() = null
  val docUrl: String? get() = null
  /** The symbol's type in the language of its namespace (a JS type for `js`); null for none. */
  val type: Any? get() = null
  /** More parts of the documentation, by their titles. */
  val descriptionSections: Map<String, String> get() = emptyMap()
  val apiStatus: WebSymbolApiStatus get() = WebSymbolApiStatus.Stable
  /** Whether the symbol must be given (false: it may be left out); null where that isn't said. */
  val required: Boolean? get() = null
  /** The element the symbol was found at, if any. */
  val psiContext: PsiElement? get() = null
  /** What find-usages searches for the symbol; null where it can't be searched. */
  val searchTarget: WebSymbolSearchTarget? get() = null
  /** What a rename of the symbol renames; null where it can't be renamed. */
  val renameTarget: WebSymbolRenameTarget? get() = null

  /** The documentation shown for the symbol at [location]: its name, description, link and sections. */
  fun createDocumentation(location: PsiElement?): WebSymbolDocumentation? =
    WebSymbolDocumentation(name, description, docUrl, descriptionSections)

  fun createPointer(): Pointer<out WebSymbol> = Pointer.hardPointer(this)

  enum class Priority { LOWEST, LOW, HIGH }

  companion object {
    /** The property that holds a JavaScript symbol's kind. */
    @JvmField val PROP_KIND = "kind"
    @JvmField val JS_SYMBOLS = WebSymbolQualifiedKind("js", "symbols")
    @JvmField val JS_PROPERTIES = WebSymbolQualifiedKind("js", "properties")
    @JvmField val JS_STRING_LITERALS = WebSymbolQualifiedKind("js", "string-literals")
  }
}
