/*
 * Models one JSDoc tag name as a web symbol, resolving which dialects accept that name, whether it
 * is the definition's main name or one of its synonyms. ASDoc is kept apart: an ASDoc preference
 * keeps only ASDoc, and any other preference drops it. From the kept dialects one dialect is
 * chosen, preferred first, and that choice drives origin, description, doc URL and the dialect
 * section. Priority and the "supported also by" section use the whole kept list, and the aliases
 * section lists the other names of the same definition.
 */
package com.intellij.lang.javascript.psi.jsdoc.impl

import com.intellij.lang.documentation.QuickDocHighlightingHelper
import com.intellij.lang.documentation.QuickDocHighlightingHelper.appendStyledSignatureFragment
import com.intellij.lang.javascript.JavaScriptBundle
import com.intellij.lang.javascript.highlighting.JSHighlighter
import com.intellij.lang.javascript.psi.jsdoc.JSDOC_BLOCK_TAGS
import com.intellij.lang.javascript.psi.jsdoc.JSDocBlockTags.JSDocDialect
import com.intellij.lang.javascript.psi.jsdoc.impl.JSDocTagInternalDefinition.JSDocTagDocumentation
import com.intellij.markdown.utils.doc.DocMarkdownToHtmlConverter
import com.intellij.model.Pointer
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import com.intellij.webSymbols.WebSymbol
import com.intellij.webSymbols.WebSymbolOrigin
import com.intellij.webSymbols.documentation.WebSymbolDocumentation
import com.intellij.webSymbols.utils.qualifiedKind
import org.jetbrains.annotations.ApiStatus

@ApiStatus.Internal
class JSDocTagSymbol internal constructor(
  private val project: Project,
  override val name: String,
  private val definition: JSDocTagInternalDefinition,
  private val preferredDialect: JSDocDialect) : WebSymbol {

  /**
   * An unknown synonym yields an empty list, which later gives a null dialect, an empty origin and
   * LOWEST priority.
   */
  private val dialects = if (definition.name == name)
    definition.dialects.filter { it.selected() }
  else
    definition.synonyms[name]?.filter { it.selected() } ?: emptyList()

  /**
   * Tries the preferred dialect, then every enum entry in declaration order, so a preferred
   * dialect that is not kept falls back to the first kept entry.
   */
  private val dialect: JSDocDialect? = sequenceOf(preferredDialect)
    .plus(JSDocDialect.entries)
    .firstOrNull { dialects.contains(it) }

  override val namespace: String
    get() = definition.qualifiedKind.namespace

  override val kind: String
    get() = definition.qualifiedKind.kind

  override val origin: WebSymbolOrigin
    get() = dialect?.origin ?: WebSymbolOrigin.empty()

  private fun JSDocDialect.selected() =
    when (preferredDialect) {
      JSDocDialect.ASDoc -> this == JSDocDialect.ASDoc
      else -> this != JSDocDialect.ASDoc
    }

  /**
   * Ranks the symbol HIGH when the preferred dialect accepts this name, LOW when only other
   * dialects do, and LOWEST when none do.
   */
  override val priority: WebSymbol.Priority
    get() = if (dialects.isEmpty())
      WebSymbol.Priority.LOWEST
    else if (dialects.contains(preferredDialect))
      WebSymbol.Priority.HIGH
    else
      WebSymbol.Priority.LOW

  override fun createDocumentation(location: PsiElement?): WebSymbolDocumentation? =
    super.createDocumentation(location)?.let {
      val type = StringBuilder()
      type.appendStyledSignatureFragment(
        if (qualifiedKind == JSDOC_BLOCK_TAGS) "block tag" else "inline tag",
        JSHighlighter.JS_KEYWORD
      ).append(" ")
      type.appendStyledSignatureFragment("@$name",
                                         JSHighlighter.JS_DOC_TAG)

      it.withDefinition(type.toString())
    }

  private val tagDocumentation: JSDocTagDocumentation?
    get() = definition.documentation[dialect]

  override val description: String?
    get() = tagDocumentation?.description
      ?.let { DocMarkdownToHtmlConverter.convert(project, it) }

  override val docUrl: String?
    get() = tagDocumentation?.docUrl

  /**
   * When this symbol is a synonym, its own entry is swapped for the main name and its dialects, so
   * the aliases never include the shown name. Entries whose dialects are all filtered out are
   * dropped. PUBLICATION mode may compute this more than once under contention, but only one
   * result is kept.
   */
  private val synonyms: Map<String, Set<JSDocDialect>> by lazy(LazyThreadSafetyMode.PUBLICATION) {
    (if (definition.name == name)
      definition.synonyms
    else
      definition.synonyms - name + (definition.name to definition.dialects))
      .asSequence()
      .mapNotNull { entry ->
        entry.value.filter { it.selected() }
          .toSet().takeIf { it.isNotEmpty() }
          ?.let { entry.key to it }
      }.toMap()
  }

  override val descriptionSections: Map<String, String>
    get() {
      val result = mutableMapOf<String, String>()
      dialect?.let {
        result[JavaScriptBundle.message("js.documentation.jsdoc.dialect")] = "<icon src='${it.iconPath}'/>&nbsp;${it.displayName}"
      }
      // Each alias renders as the styled "@name" followed by its dialect icons in parentheses.
      synonyms.entries.takeIf { it.isNotEmpty() }?.let {
        result[JavaScriptBundle.message("js.documentation.jsdoc.aliases")] = it.joinToString(", <wbr>") { e ->
          e.key.let { QuickDocHighlightingHelper.getStyledFragment("@$it", JSHighlighter.JS_DOC_TAG) } + "&nbsp;(" +
          e.value.joinToString(",&nbsp;") { "<icon src='${it.iconPath}'/>" } + ")"
        }
      }
      if (preferredDialect != JSDocDialect.ASDoc) {
        // The sort key is the enum ordinal difference, so the remaining dialects appear in
        // declaration order.
        dialects.filter { it != dialect }
          .sortedBy { it.compareTo(preferredDialect) }
          .takeIf { it.isNotEmpty() }?.let {
            result[JavaScriptBundle.message("js.documentation.jsdoc.supported-also-by")] = it.joinToString(", <wbr>") {
              "<icon src='${it.iconPath}'/>&nbsp;${it.displayName}"
            }
          }
      }
      return result
    }

  override fun createPointer(): Pointer<out WebSymbol> {
    // The pointer holds this instance directly rather than re-resolving it.
    return Pointer.hardPointer(this)
  }
}
