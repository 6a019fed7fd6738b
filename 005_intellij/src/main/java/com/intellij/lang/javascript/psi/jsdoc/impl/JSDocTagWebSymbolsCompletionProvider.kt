/*
 * Supplies JSDoc tag name completion from web symbol queries. getContext accepts only a tag-name
 * token whose parent is a block or inline tag. addCompletions then queries block-tag or inline-tag
 * symbols depending on that parent, and attaches an insert handler to every item. Choosing
 * "return" or "returns" stores that spelling in application-wide properties, and returnTag reads
 * it back with "returns" as the default.
 */
package com.intellij.lang.javascript.psi.jsdoc.impl

import com.intellij.codeInsight.completion.CompletionParameters
import com.intellij.codeInsight.completion.CompletionResultSet
import com.intellij.codeInsight.completion.InsertHandler
import com.intellij.codeInsight.completion.InsertionContext
import com.intellij.codeInsight.lookup.LookupElement
import com.intellij.ide.util.PropertiesComponent
import com.intellij.lang.javascript.JSDocTokenTypes
import com.intellij.lang.javascript.psi.JSElement
import com.intellij.lang.javascript.psi.jsdoc.JSDOC_BLOCK_TAGS
import com.intellij.lang.javascript.psi.jsdoc.JSDOC_INLINE_TAGS
import com.intellij.lang.javascript.psi.jsdoc.JSDocInlineTag
import com.intellij.lang.javascript.psi.jsdoc.JSDocTag
import com.intellij.psi.PsiElement
import com.intellij.psi.util.elementType
import com.intellij.webSymbols.completion.WebSymbolCodeCompletionItem
import com.intellij.webSymbols.completion.WebSymbolsCompletionProviderBase
import com.intellij.webSymbols.query.WebSymbolsQueryExecutor
import kotlin.jvm.JvmStatic
import org.jetbrains.annotations.NonNls
import org.jetbrains.annotations.TestOnly

class JSDocTagWebSymbolsCompletionProvider
  : WebSymbolsCompletionProviderBase<JSElement>() {

  override fun addCompletions(
    parameters: CompletionParameters,
    result: CompletionResultSet,
    position: Int,
    name: String,
    queryExecutor: WebSymbolsQueryExecutor,
    context: JSElement
  ) {
    // Strips a leading "@" so that "@par" becomes "par", which matches symbol names that carry no
    // "@".
    val correctedName = name.removePrefix("@")
    val correctedResult = result.withPrefixMatcher(correctedName)

    queryExecutor
      .processCompletionQueryResults(
        correctedResult,
        if (context is JSDocTag) JSDOC_BLOCK_TAGS else JSDOC_INLINE_TAGS,
        correctedName,
        position - 1,
        context) { item: WebSymbolCodeCompletionItem ->
        item
          .withInsertHandlerAdded(JSDocTagInsertHandler)
          .addToResult(parameters, correctedResult)
      }
  }

  // Returns null for any other token or parent, so only tag names inside a JSDoc block or inline
  // tag get a context.
  override fun getContext(position: PsiElement): JSElement? =
    position.takeIf { it.elementType == JSDocTokenTypes.DOC_TAG_NAME }
      ?.parent
      ?.takeIf { it is JSDocTag || it is JSDocInlineTag }
      ?.let { it as? JSElement }

  private object JSDocTagInsertHandler : InsertHandler<LookupElement> {
    override fun handleInsert(context: InsertionContext, item: LookupElement) {
      val lookupString = item.lookupString
      // Other tag names leave the stored preference untouched.
      if (lookupString == "return" || lookupString == "returns") {
        setReturnTag(lookupString)
      }
    }
  }

  companion object {
    private const val RETURN_TAG_PROPERTY: @NonNls String = "javascript.return.tag"

    /**
     * Falls back to "returns" when no choice has been stored yet.
     */
    @JvmStatic
    val returnTag: String
      get() = PropertiesComponent.getInstance().getValue(RETURN_TAG_PROPERTY, "returns")

    @JvmStatic
    @TestOnly
    fun clearReturnTag() {
      // Storing null removes the stored value, so returnTag reverts to its "returns" default.
      PropertiesComponent.getInstance().setValue(RETURN_TAG_PROPERTY, null)
    }

    private fun setReturnTag(tag: String) {
      PropertiesComponent.getInstance().setValue(RETURN_TAG_PROPERTY, tag)
    }
  }
}
