package com.intellij.ml.llm.completion.cloud.context.mainEditor

import com.intellij.ml.llm.completion.cloud.CloudCompletionRequest
import com.intellij.ml.llm.completion.cloud.projectFilePath
import com.intellij.ml.llm.completion.impl.CloudPrivacyImpl
import com.intellij.openapi.fileEditor.FileEditorManager
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.asFlow

private const val MAX_RECENT_FILE_SIZE = 50 * 1024

/**
 * The files open in the request's project other than its own, the one in front first, each (up to 50 KB, not
 * AI-ignored) as a piece of context.
 */
fun CloudCompletionRequest.recentlyViewedFlow(): Flow<ContextItem> {
  val own = parameters.file.virtualFile
  return FileEditorManager.getInstance(project).allEditors.mapNotNull { it.getFile() }
    .filter { it != own && it.contentsToByteArray().size <= MAX_RECENT_FILE_SIZE && !CloudPrivacyImpl.isIgnored(it, project) }
    .distinct()
    .map { ContextItem("RecentlyViewed", it.name, it.projectFilePath(project).string, CloudPrivacyImpl.readVirtualFile(it, project).string) }
    .asFlow()
}
