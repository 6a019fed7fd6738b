package com.intellij.lang.typescript.compiler

import com.intellij.codeInsight.completion.CompletionParameters
import com.intellij.codeInsight.lookup.LookupElement
import com.intellij.lang.javascript.psi.JSFunctionType
import com.intellij.lang.javascript.service.JSLanguageService
import com.intellij.lang.typescript.compiler.languageService.protocol.commands.response.InlayHintItem
import com.intellij.lang.typescript.compiler.languageService.protocol.commands.response.TypeScriptQuickInfoResponse
import com.intellij.openapi.editor.Document
import com.intellij.openapi.util.TextRange
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import java.util.concurrent.Future
import java.util.stream.Stream

/** A TypeScript language service: what the editor asks it (errors, types, definitions, completion, hints). */
interface TypeScriptService : JSLanguageService {
  fun getName(): String

  /** Stops the server; the next request starts a new one. */
  fun restart()

  val typeEvaluationSupport: TypeScriptServiceEvaluationSupport

  fun isTypeEvaluationEnabled(): Boolean = false

  fun supportsTypeEvaluation(virtualFile: VirtualFile, element: PsiElement): Boolean = isTypeEvaluationEnabled()

  /** Off for files whose context (a framework's files, a disabled folder) another service takes. */
  fun isDisabledByContext(context: VirtualFile): Boolean = false

  /** Whether the service can run now (its server is found); may start looking for it. */
  fun ensureServiceAvailable(): Boolean = true

  fun isServiceForFile(file: VirtualFile): Boolean = isAcceptable(file) && !isDisabledByContext(file)

  fun getElementDefinitions(document: Document, sourceElement: PsiElement): Array<PsiElement?>? = null

  fun getNavigationFor(document: Document, sourceElement: PsiElement): Array<PsiElement?>? = null

  suspend fun getCompletionItemsSuspending(virtualFile: VirtualFile, document: Document, offset: Int, parameters: CompletionParameters): List<CompletionEntry>? = null

  fun getCompletionMergeStrategy(parameters: CompletionParameters, file: PsiFile, context: PsiElement): CompletionMergeStrategy = CompletionMergeStrategy.NON

  fun getSignatureHelp(file: PsiFile, offset: Int): Future<Stream<JSFunctionType>?>? = null

  fun getQuickInfoAt(usageElement: PsiElement, originalFile: VirtualFile): Future<TypeScriptQuickInfoResponse?>? = null

  suspend fun getInlayHints(file: PsiFile, textRange: TextRange): Array<InlayHintItem>? = null

  /** The file's text as the server holds it; null when the server doesn't hold the file. */
  fun getDocumentTextMatchingTextAtServer(file: VirtualFile): CharSequence? = null

  /** How the service's completion items join the IDE's own: not at all, merged, or instead of them. */
  enum class CompletionMergeStrategy { NON, MERGE, REPLACE }

  interface CompletionEntry {
    fun getName(): String
    fun createLookupElement(): LookupElement
  }

  abstract class CompletionEntryBase : CompletionEntry
}
