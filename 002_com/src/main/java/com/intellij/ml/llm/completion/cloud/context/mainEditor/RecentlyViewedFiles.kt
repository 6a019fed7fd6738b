package com.intellij.ml.llm.completion.cloud.context.mainEditor

import com.intellij.ml.llm.completion.cloud.CloudCompletionRequest
import com.intellij.ml.llm.completion.cloud.projectFilePath
import com.intellij.ml.llm.completion.impl.CloudPrivacyImpl
import com.intellij.openapi.fileEditor.FileEditorManager
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.asFlow
import kotlinx.coroutines.flow.toList

/**
 * 50 × 1024 = 51200 bytes.
 */
private const val MAX_RECENT_FILE_SIZE = 50 * 1024

/**
 * The files open in the request's project other than its own, the one in front first, each (up to 50 KB, not
 * AI-ignored) as a piece of context.
 */
fun CloudCompletionRequest.recentlyViewedFlow(): Flow<ContextItem> {
  val own = parameters.file.virtualFile
  // Each file is read whole to learn its size. distinct drops a file that has several editors
  // open.
  return FileEditorManager.getInstance(project).allEditors.mapNotNull { it.getFile() }
    .filter { it != own && it.contentsToByteArray().size <= MAX_RECENT_FILE_SIZE && !CloudPrivacyImpl.isIgnored(it, project) }
    .distinct()
    .map { ContextItem("RecentlyViewed", it.name, it.projectFilePath(project).string, CloudPrivacyImpl.readVirtualFile(it, project).string) }
    .asFlow()
}

/** The open files that share most words with the edited one (intersection over union of their word sets), best first. */
suspend fun CloudCompletionRequest.mostAlikeRecentlyViewed(maxFiles: Int): Flow<ContextItem> {
  fun words(text: String): Set<String> = Regex("\\w+").findAll(text.lowercase()).map { it.value }.toSet()
  // Words are lower-cased \w runs, so "Foo" and "foo" match.
  val own = words(parameters.editor.document.text)
  // Own {a, b, c} and other {b, c, d} give 2 / 4 = 0.5. coerceAtLeast(1) avoids 0 / 0, and files
  // that share no word are dropped.
  return recentlyViewedFlow().toList()
    .map { it to words(it.content).let { other -> (own intersect other).size.toDouble() / (own union other).size.coerceAtLeast(1) } }
    .filter { it.second > 0 }.sortedByDescending { it.second }.take(maxFiles).map { it.first }.asFlow()
}
