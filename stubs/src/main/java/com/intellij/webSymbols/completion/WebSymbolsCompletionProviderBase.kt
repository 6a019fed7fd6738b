// Stand-in for the web symbols framework's completion provider base: finds the context of the completed element and
// the typed name before the caret, then asks the provider with a query executor at that context.
package com.intellij.webSymbols.completion

import com.intellij.codeInsight.completion.CompletionParameters
import com.intellij.codeInsight.completion.CompletionResultSet
import com.intellij.psi.PsiElement
import com.intellij.webSymbols.query.WebSymbolsQueryExecutor
import com.intellij.webSymbols.query.WebSymbolsQueryExecutorFactory

abstract class WebSymbolsCompletionProviderBase<T : PsiElement> {
  fun addCompletions(parameters: CompletionParameters, result: CompletionResultSet) {
    val context = getContext(parameters.position) ?: return
    val position = parameters.offset - parameters.position.textRange.startOffset
    val name = parameters.position.text.substring(0, position)
    addCompletions(parameters, result, position, name, WebSymbolsQueryExecutorFactory.create(context), context)
  }

  protected abstract fun addCompletions(parameters: CompletionParameters, result: CompletionResultSet, position: Int, name: String,
                                        queryExecutor: WebSymbolsQueryExecutor, context: T)

  protected abstract fun getContext(position: PsiElement): T?
}
