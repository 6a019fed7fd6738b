package com.intellij.ml.llm.completion.cloud.privacy

import com.intellij.codeInsight.inline.completion.InlineCompletionRequest
import com.intellij.ml.llm.privacy.isAiIgnoreBlocked
import com.intellij.openapi.application.runReadAction
import com.intellij.psi.PsiFile

/** Whether a file may be sent to the cloud: files the AI-ignore rules name may not. */
object CompletionPrivacyUtils {
  fun isIgnored(file: PsiFile): Boolean {
    // A file with no virtual file, such as one held only in memory, is never treated as ignored.
    val virtualFile = file.virtualFile ?: return false
    return runReadAction { file.project.isAiIgnoreBlocked(virtualFile) }
  }

  fun isExcludedViaPrivacy(request: InlineCompletionRequest): Boolean = isIgnored(request.file)
}
