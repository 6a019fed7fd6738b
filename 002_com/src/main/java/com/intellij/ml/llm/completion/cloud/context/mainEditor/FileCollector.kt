/*
 * Splits the request's document at the caret offset into a prefix and a suffix for a cloud
 * completion request. PLAIN builds both halves inside one read action, so they come from the same
 * document state.
 */
package com.intellij.ml.llm.completion.cloud.context.mainEditor

import com.intellij.fullLine.api.PStringEx
import com.intellij.ml.llm.completion.cloud.CloudCompletionRequest
import com.intellij.ml.llm.completion.impl.CloudPrivacyImpl
import com.intellij.openapi.application.readAction
import com.intellij.openapi.util.TextRange

/**
 * Common abstraction for collecting the current file context for cloud requests.
 */
interface FileCollector {
  suspend fun collect(request: CloudCompletionRequest): FileContext

  data class FileContext(
    val prefix: PStringEx,
    val suffix: PStringEx,
  )

  companion object {
    val PLAIN: FileCollector = object : FileCollector {
      override suspend fun collect(request: CloudCompletionRequest): FileContext = readAction {
        val file = request.parameters.file
        val offset = request.parameters.offset
        // For offset 10 in a 25-character document, the prefix covers 0..10 and the suffix 10..25,
        // so the character at the offset lands only in the suffix.
        val prefix = CloudPrivacyImpl.toPString(file.fileDocument, file.project, TextRange(0, offset))
        val suffix = CloudPrivacyImpl.toPString(file.fileDocument, file.project, TextRange(offset, file.fileDocument.textLength))
        FileContext(prefix, suffix)
      }
    }
  }
}
