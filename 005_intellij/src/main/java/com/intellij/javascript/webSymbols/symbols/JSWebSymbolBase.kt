/*
 * Base for web symbols backed by an optional JS PSI element, in the js namespace with an empty
 * origin. Description, API status and type are derived from the source when it exists. The JS
 * properties of the symbol's type are exposed as child symbols through the helpers in the
 * property-symbol file, and they are matched by name through those same helpers. Equality uses the
 * concrete class, source and name. Documentation comes from a declaration doc printer, and its
 * HTML is split into a header and a definition.
 */
package com.intellij.javascript.webSymbols.symbols

import com.intellij.javascript.webSymbols.apiStatus
import com.intellij.javascript.webSymbols.documentation.JSWebSymbolDocumentationCustomizer
import com.intellij.javascript.webSymbols.documentation.getJSDocumentationProviderFor
import com.intellij.javascript.webSymbols.documentation.renderDocComment
import com.intellij.javascript.webSymbols.renderJsTypeForDocs
import com.intellij.lang.javascript.psi.JSDocOwner
import com.intellij.lang.javascript.psi.JSElement
import com.intellij.lang.javascript.psi.JSElementBase
import com.intellij.lang.javascript.psi.JSType
import com.intellij.lang.javascript.psi.JSTypeOwner
import com.intellij.model.Pointer
import com.intellij.navigation.NavigationItem
import com.intellij.openapi.util.text.Strings
import com.intellij.psi.PsiElement
import com.intellij.util.containers.Stack
import com.intellij.webSymbols.PsiSourcedWebSymbol
import com.intellij.webSymbols.WebSymbol
import com.intellij.webSymbols.WebSymbolApiStatus
import com.intellij.webSymbols.WebSymbolOrigin
import com.intellij.webSymbols.WebSymbolQualifiedKind
import com.intellij.webSymbols.WebSymbolQualifiedName
import com.intellij.webSymbols.WebSymbolsScope
import com.intellij.webSymbols.documentation.WebSymbolDocumentation
import com.intellij.webSymbols.js.WebSymbolJsKind
import com.intellij.webSymbols.query.WebSymbolsListSymbolsQueryParams
import com.intellij.webSymbols.query.WebSymbolsNameMatchQueryParams
import com.intellij.webSymbols.refactoring.WebSymbolRenameTarget
import com.intellij.webSymbols.search.WebSymbolSearchTarget
import java.util.Objects

abstract class JSWebSymbolBase<T : JSElement>(override val source: T?)
  : PsiSourcedWebSymbol {

  override val origin: WebSymbolOrigin get() = WebSymbolOrigin.empty()

  override val namespace: String get() = "js"

  override val description: String? get() = source?.let { element -> renderDocComment(element.getJSDocumentationProviderFor(), element) }

  /**
   * Only a JSElementBase source is consulted, through its doc-owner API status; any other source,
   * a null source or a missing status yields Stable.
   */
  override val apiStatus: WebSymbolApiStatus get() {
    (source as? JSElementBase)?.let {
      (it as JSDocOwner).apiStatus?.let { return it }
    }
    return WebSymbolApiStatus.Stable
  }

  /**
   * Null when there is no source or the source has no JS type; subclasses may override this.
   */
  override val type: Any? get() =
    (source as? JSTypeOwner)?.jsType

  abstract val jsKind: WebSymbolJsKind

  override val properties: Map<String, Any> get() =
    mapOf("kind" to jsKind)

  /**
   * Only the JS_PROPERTIES kind has children here; params and scope do not affect the result.
   */
  override fun getSymbols(qualifiedKind: WebSymbolQualifiedKind, params: WebSymbolsListSymbolsQueryParams, scope: Stack<WebSymbolsScope>): List<WebSymbolsScope> =
    if (qualifiedKind == WebSymbol.JS_PROPERTIES) getJSPropertySymbols()
    else emptyList()

  override fun getMatchingSymbols(qualifiedName: WebSymbolQualifiedName, params: WebSymbolsNameMatchQueryParams, scope: Stack<WebSymbolsScope>): List<WebSymbol> =
    if (qualifiedName.qualifiedKind == WebSymbol.JS_PROPERTIES)
      /**
       * Passing the executor's names provider lets alternate spellings of the name find the same
       * property.
       */
      getMatchingJSPropertySymbols(qualifiedName, params.queryExecutor.namesProvider)
    else emptyList()

  /**
   * True only for JS_PROPERTIES when the type is a JSType marked source-strict; a null or non-JS
   * type gives false.
   */
  override fun isExclusiveFor(qualifiedKind: WebSymbolQualifiedKind): Boolean =
    if (qualifiedKind == WebSymbol.JS_PROPERTIES)
      (type as? JSType)?.isSourceStrict == true
    else false

  override val searchTarget: WebSymbolSearchTarget? get() =
    WebSymbolSearchTarget.create(this)

  override val renameTarget: WebSymbolRenameTarget? get() =
    WebSymbolRenameTarget.create(this)

  /**
   * Comparing the concrete class keeps symbols of different subclasses with the same source and
   * name unequal; hashCode uses the same source and name, so it stays consistent with this.
   */
  override fun equals(other: Any?): Boolean =
    other === this || other is JSWebSymbolBase<*>
    && other.javaClass == this.javaClass
    && other.source == this.source
    && other.name == this.name

  override fun hashCode(): Int = Objects.hash(source, name)

  abstract override fun createPointer(): Pointer<out JSWebSymbolBase<T>>

  /**
   * The definition falls back in turn to the printer's definition, then the JS type rendered for
   * the source's navigation name or the symbol name, then the escaped symbol name.
   */
  override fun createDocumentation(location: PsiElement?): WebSymbolDocumentation? {
    val source = source
    val printer = source?.let { JSWebSymbolDocumentationCustomizer.JSWebSymbolDeclarationDocPrinter(it, location) }
    val definitionDocWithDetails = printer?.definitionDocWithDetails
    // With no source there is no printer, so the header and the definition are both null.
    val (header, definition) = splitHeaderAndDefinition(definitionDocWithDetails?.first)
    return WebSymbolDocumentation.create(
      symbol = this,
      location = location,
      definition = definition ?: renderJsTypeForDocs((source as NavigationItem?)?.name ?: name, location)
                   ?: Strings.escapeXmlEntities(name),
      documentation = definitionDocWithDetails?.second,
      docUrl = printer?.location
    ).withHeader(header)
  }

  /**
   * Needs both markers; otherwise the whole text becomes the definition with no header. The header
   * runs from the bottom marker to the first closing div, and the definition runs from its marker
   * to the last closing pre/div pair. Example: a bottom div holding H followed by a definition div
   * holding D splits into header H and definition D.
   */
  private fun splitHeaderAndDefinition(text: String?): Pair<String?, String?> {
    if (text == null) return null to null
    val bottomStart = text.indexOf("<div class=\"bottom\">")
    val definitionStart = text.indexOf("<div class='definition'><pre>")
    if (bottomStart < 0 || definitionStart < 0) {
      return null to text
    }
    // 20 and 29 are the lengths of the opening markers searched above
    return text.substring(bottomStart + 20, text.indexOf("</div>")) to
           text.substring(definitionStart + 29, text.lastIndexOf("</pre></div>"))
  }
}
