package com.intellij.javascript.webSymbols.documentation

import com.intellij.codeInsight.documentation.DocumentationManager
import com.intellij.lang.documentation.DocumentationProvider
import com.intellij.lang.javascript.documentation.JSDocumentationUtils
import com.intellij.lang.javascript.psi.JSElement
import com.intellij.lang.javascript.psi.JSTypeOwner
import com.intellij.markdown.utils.doc.DocMarkdownToHtmlConverter
import com.intellij.openapi.util.text.Strings
import com.intellij.psi.PsiElement

/** The documentation of the JS declarations web symbols stand on. */
class JSWebSymbolDocumentationCustomizer {
  /** Prints the documentation of [element] (asked about at [location]): its definition line and its doc comment. */
  class JSWebSymbolDeclarationDocPrinter(private val element: JSElement, location: PsiElement?) {
    /**
     * Read once when the printer is made, so location doesn't see later edits of the comment; null
     * without a doc comment, which makes location null too.
     */
    private val comment: String? = JSDocumentationUtils.findDocComment(element)?.text

    /** The definition, `name: type` as HTML, with the rendered doc comment as details. */
    val definitionDocWithDetails: Pair<String?, String?>?
      get() = element.name?.let { name ->
        val type = (element as? JSTypeOwner)?.jsType?.getTypeText()
        "<div class='definition'><pre>" + Strings.escapeXmlEntities(name + (type?.let { ": $it" } ?: "")) + "</pre></div>" to
          renderDocComment(element.getJSDocumentationProviderFor(), element)
      }

    /** The web page the doc comment points to with `@see`; null without one. */
    val location: String? get() = comment?.let { Regex("@see\\s+(https?://\\S+)").find(it)?.groupValues?.get(1) }
  }
}

/** The documentation providers registered for the element's language. */
fun JSElement.getJSDocumentationProviderFor(): DocumentationProvider = DocumentationManager.getProviderFromElement(this, null)

/** The element's documentation as HTML: what [provider] gives, else its doc comment's text (tags aside) as Markdown. */
fun renderDocComment(provider: DocumentationProvider, element: PsiElement): String? =
  provider.generateDoc(element, null)
  ?: JSDocumentationUtils.findDocComment(element)?.text
    ?.removePrefix("/**")?.removeSuffix("*/")?.lines()?.map { it.trim().removePrefix("*").trim() }
    ?.takeWhile { !it.startsWith("@") }?.joinToString("\n")?.trim()?.ifEmpty { null }
    ?.let { DocMarkdownToHtmlConverter.convert(element.project, it) }
