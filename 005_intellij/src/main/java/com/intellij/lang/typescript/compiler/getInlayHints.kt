/*
 * Fetches inlay hints for a text range of a file from the TypeScript service. The caller must hold
 * read access. The code reads the hint preferences, commits documents and reconfigures the service
 * from those preferences, then sends the range through the request queue. It decodes the returned
 * array inside a deserialization trace span.
 */
package com.intellij.lang.typescript.compiler

import com.intellij.lang.javascript.service.JSLanguageServiceUtil
import com.intellij.lang.javascript.service.withServiceTraceSpan
import com.intellij.lang.typescript.compiler.languageService.TypeScriptLanguageServiceUtil
import com.intellij.lang.typescript.compiler.languageService.protocol.commands.TypeScriptInlayHintsCommand
import com.intellij.lang.typescript.compiler.languageService.protocol.commands.TypeScriptInlayHintsRequestArgs
import com.intellij.lang.typescript.compiler.languageService.protocol.commands.response.InlayHintItem
import com.intellij.lang.typescript.editing.getInlayHintsPreferences
import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiDocumentManager
import com.intellij.psi.PsiFile
import com.intellij.util.concurrency.ThreadingAssertions

internal suspend fun TypeScriptCompilerService.getInlayHintsInternal(
  file: PsiFile,
  textRange: TextRange,
): Array<InlayHintItem>? {
  ThreadingAssertions.assertReadAccess()

  val hintsParams = getInlayHintsPreferences()

  // When no hint kind is enabled, no request is sent and the result is null.
  if (!hintsParams.anyEnabled) {
    return null
  }

  // Committing and reconfiguring come before the request is sent, so the server gets the committed
  // text and the current hint preferences.
  commitDocuments(file.containingFile.virtualFile, null)
  maybeReconfigure(hintsParams)

  val args = TypeScriptInlayHintsRequestArgs()
  val document = PsiDocumentManager.getInstance(project).getDocument(file.containingFile) ?: return null

  TypeScriptLanguageServiceUtil.fillFileStartLength(project, args, file.virtualFile, document, textRange)

  // A missing document or a null queue result ends in null.
  val result = executeCommandOnRequestQueue(TypeScriptInlayHintsCommand(args)) ?: return null

  val gson = JSLanguageServiceUtil.getGson(this)
  return withServiceTraceSpan("deserialization") {
    gson.fromJson(result, Array<InlayHintItem>::class.java)
  }
}
