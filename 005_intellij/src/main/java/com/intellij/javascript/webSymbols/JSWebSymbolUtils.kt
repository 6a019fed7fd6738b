/*
 * Connects web symbols to the JavaScript plugin. Extension properties read a symbol's JS type and
 * kind, and web symbol references inside JS reference expressions get resolved. An API status is
 * derived from JSDoc, and completion items get type text and icons. The completion decorators keep
 * pointers rather than live PSI and compute type text lazily inside withTypeText, giving no text
 * when a pointer can no longer be restored. Type rendering for completion and for docs both apply
 * the substitutor through JSTypeUtils.applyGenericArguments before calling substitute().
 */
package com.intellij.javascript.webSymbols

import com.intellij.icons.AllIcons
import com.intellij.javascript.webSymbols.references.JSWebSymbolPsiReferenceContributor
import com.intellij.javascript.webSymbols.references.WebSymbolJSImplicitElement
import com.intellij.lang.javascript.documentation.JSDocumentationUtils
import com.intellij.lang.javascript.documentation.JSHtmlHighlightingUtil
import com.intellij.lang.javascript.evaluation.JSTypeEvaluationLocationProvider
import com.intellij.lang.javascript.psi.JSDocOwner
import com.intellij.lang.javascript.psi.JSReferenceExpression
import com.intellij.lang.javascript.psi.JSType
import com.intellij.lang.javascript.psi.JSTypeUtils
import com.intellij.lang.javascript.psi.ecmal4.impl.JSIconProvider
import com.intellij.lang.javascript.psi.impl.JSStubElementImpl
import com.intellij.lang.javascript.psi.stubs.JSImplicitElement
import com.intellij.lang.javascript.psi.types.JSTypeSubstitutor
import com.intellij.markdown.utils.doc.DocMarkdownToHtmlConverter
import com.intellij.openapi.util.NlsSafe
import com.intellij.psi.PsiElement
import com.intellij.psi.ResolveResult
import com.intellij.psi.createSmartPointer
import com.intellij.psi.impl.source.resolve.reference.ReferenceProvidersRegistry
import com.intellij.webSymbols.PsiSourcedWebSymbol
import com.intellij.webSymbols.WebSymbol
import com.intellij.webSymbols.WebSymbolApiStatus
import com.intellij.webSymbols.completion.WebSymbolCodeCompletionItem
import com.intellij.webSymbols.html.WebSymbolHtmlAttributeValue
import com.intellij.webSymbols.js.WebSymbolJsKind
import com.intellij.webSymbols.utils.WebSymbolUtils
import org.jetbrains.annotations.Nls

import icons.JavaScriptPsiIcons

/**
 * Both jsType getters share the JVM name getJSType; this compiles because their receiver types
 * differ in the JVM signature.
 */
@get:JvmName("getJSType")
inline val WebSymbol.jsType: JSType?
  get() =
    type as? JSType

/**
 * Fallback order: an explicit PROP_KIND value, then a "js-symbol-kind" string matched to an entry
 * name case-insensitively (for example "function" gives Function), then Property for JS_PROPERTIES
 * symbols and Variable otherwise. An unmatched string falls through to that default, so the result
 * is never null.
 */
@get:JvmName("getJSKind")
inline val WebSymbol.jsKind: WebSymbolJsKind
  get() =
    (properties[WebSymbol.PROP_KIND] as? WebSymbolJsKind)
    ?: (properties["js-symbol-kind"] as? String)?.let { kindStr ->
      WebSymbolJsKind.entries.firstOrNull {
        it.name.equals(kindStr, ignoreCase = true)
      }
    }
    ?: (if (WebSymbolUtils.getQualifiedKind(this) == WebSymbol.JS_PROPERTIES) WebSymbolJsKind.Property else WebSymbolJsKind.Variable)

@get:JvmName("getJSType")
inline val WebSymbolHtmlAttributeValue.jsType: JSType?
  get() =
    langType as? JSType

/**
 * Returns null when none of the provider references are web symbol references, so callers can tell
 * "not a web symbol reference" apart from an empty resolve. The return inside ifEmpty leaves the
 * whole function.
 */
fun resolveWebSymbolsInJSReferenceExpression(expression: JSReferenceExpression): Array<ResolveResult>? {
  val providers = ReferenceProvidersRegistry.getReferencesFromProviders(expression)
  return providers
    .filterIsInstance<JSWebSymbolPsiReferenceContributor.WebSymbolPsiReference>()
    .ifEmpty { return null }
    .flatMap { ref ->
      ref.multiResolve(false).asIterable()
    }
    .toTypedArray()
}

/**
 * isDeprecated picks the status. Messages are computed on each call, and a blank message becomes
 * null. They are also null when the receiver is not a PsiElement.
 */
val JSDocOwner.apiStatus: WebSymbolApiStatus
  get() =
    (this as? PsiElement)
      .let { element ->
        if (isDeprecated)
          object : WebSymbolApiStatus.Deprecated {
            // The deprecation text is converted from Markdown to HTML using the element's project.
            override fun getMessage(): @Nls String? =
              element?.let { psi ->
                JSDocumentationUtils.getDeprecationMessage(psi)
                  ?.ifBlank { null }
                  ?.let { DocMarkdownToHtmlConverter.convert(psi.project, it) }
              }
          }
        else
          object : WebSymbolApiStatus.Stable {
            override fun getSince(): String? =
              element?.let { JSDocumentationUtils.getSinceMessage(it) }
                ?.ifBlank { null }
          }
      }

fun WebSymbol.toJSImplicitElement(context: PsiElement): JSImplicitElement =
  WebSymbolJSImplicitElement.createFrom(this, context) as JSImplicitElement

fun WebSymbolCodeCompletionItem.decorateWithSymbolType(
  location: PsiElement?,
  symbol: WebSymbol?,
  substitutor: JSTypeSubstitutor? = null,
): WebSymbolCodeCompletionItem {
  // Without a symbol the item is returned unchanged.
  if (symbol == null) return this

  // Type text is computed later, so the symbol and location are held as pointers and restored at
  // that time.
  val symbolPtr = symbol.createPointer()
  val location = location?.createSmartPointer()

  return withTypeText {
    // A symbol that can no longer be restored yields no type text.
    val symbol = symbolPtr.dereference() ?: return@withTypeText null
    // A missing location is allowed, but a location that can no longer be restored yields no type text
    JSTypeEvaluationLocationProvider.withTypeEvaluationLocation(location?.let { it.dereference() ?: return@withTypeText null }) {
      renderJsTypeForCompletionItem(symbol.jsType, substitutor)
    }
  }
}

fun WebSymbolCodeCompletionItem.decorateWithJsKindIcon(): WebSymbolCodeCompletionItem {
  // jsKind is never null, so this only exits for items without a symbol; an item that already has
  // an icon is also left unchanged below.
  val kind = symbol?.jsKind ?: return this
  if (icon != null) return this
  return withIcon(when (kind) {
                    WebSymbolJsKind.Variable -> AllIcons.Nodes.Variable
                    WebSymbolJsKind.Function -> JSStubElementImpl.blendFlags(AllIcons.Nodes.Method, true, false)
                    // The icon provider is chosen from the language of the PSI source when the
                    // symbol has one, otherwise from a null source.
                    WebSymbolJsKind.Namespace, WebSymbolJsKind.Class, WebSymbolJsKind.Interface ->
                      JSIconProvider.getForLanguage((symbol as? PsiSourcedWebSymbol)?.source).let { provider ->
                        if (kind == WebSymbolJsKind.Interface) provider.interfaceIcon else provider.classIcon
                      }
                    WebSymbolJsKind.Property -> AllIcons.Nodes.Property
                    WebSymbolJsKind.Method -> AllIcons.Nodes.Method
                    WebSymbolJsKind.Enum -> JavaScriptPsiIcons.Classes.Typescript_Enum
                    WebSymbolJsKind.Alias -> JavaScriptPsiIcons.Classes.TypeScript_alias
                    WebSymbolJsKind.Module -> JavaScriptPsiIcons.Classes.Typescript_Module
                    WebSymbolJsKind.Type -> AllIcons.Nodes.Type
                    WebSymbolJsKind.ObjectLiteral -> AllIcons.Nodes.Type
                  })
}

fun WebSymbolCodeCompletionItem.decorateWithJsType(
  location: PsiElement?,
  type: JSType?,
  substitutor: JSTypeSubstitutor? = null,
): WebSymbolCodeCompletionItem {
  // Same lazy pattern as decorateWithSymbolType, but the type itself is captured directly rather
  // than through a pointer.
  if (type == null) return this

  val location = location?.createSmartPointer()

  return withTypeText {
    JSTypeEvaluationLocationProvider.withTypeEvaluationLocation(location?.let { it.dereference() ?: return@withTypeText null }) {
      renderJsTypeForCompletionItem(type, substitutor)
    }
  }
}

/**
 * When substitution changes the type, the shorter presentable text wins. For example, "Props" (5
 * chars) beats an expansion "{a: string}" (11 chars). On equal length the substituted text is
 * used.
 */
private fun renderJsTypeForCompletionItem(type: JSType?, substitutor: JSTypeSubstitutor? = null): @NlsSafe String? {
  val type = JSTypeUtils.applyGenericArguments(type, substitutor) ?: return null
  val substitutedType = type.substitute()
  return if (substitutedType != type) {
    val origTypeText = type.getTypeText(JSType.TypeTextFormat.PRESENTABLE)
    val substitutedTypeText = substitutedType.getTypeText(JSType.TypeTextFormat.PRESENTABLE)
    if (origTypeText.length < substitutedTypeText.length) origTypeText else substitutedTypeText
  }
  else {
    type.getTypeText(JSType.TypeTextFormat.PRESENTABLE)
  }
}

/**
 * Returns null when the symbol has no jsType. The source is tried as PSI source, then psiContext,
 * then the type's own source element. A non-null identifier is prefixed as "identifier:&#32;type".
 */
fun WebSymbol.renderJsTypeForDocs(
  identifier: @NlsSafe String?,
  location: PsiElement?,
  substitutor: JSTypeSubstitutor? = null,
): String? {
  // Substitution is resolved against the file containing the location, if any; a missing type ends
  // rendering with null.
  return (jsType
     ?.let { JSTypeUtils.applyGenericArguments(it, substitutor) }
     ?.substitute(location?.containingFile)
     ?: return null
  ).let { type ->
    ((this as? PsiSourcedWebSymbol)?.source
     ?: this.psiContext
     ?: type.sourceElement
    ).let { source ->
      if (source == null)
        // Without any source element, the type is highlighted on its own with links.
        JSHtmlHighlightingUtil.getTypeWithLinksHtmlHighlighting(type, null, false)
      else
        // Strip the placeholder name and the following ":&#32;" separator, keeping only the type
        JSHtmlHighlightingUtil.getElementHtmlHighlighting(source, "name", type).toString()
          .replaceFirst("name", "")
          .replaceFirst(":&#32;", "")
    }
  }
  ?.let { identifier?.let { name -> "$name:&#32;$it" } ?: it.toString() }
}
