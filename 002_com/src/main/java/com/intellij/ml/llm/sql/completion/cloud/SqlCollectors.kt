package com.intellij.ml.llm.sql.completion.cloud

import com.intellij.ml.llm.completion.cloud.CloudCompletionRequest
import com.intellij.ml.llm.completion.cloud.context.mainEditor.ContextCollector
import com.intellij.ml.llm.completion.cloud.context.mainEditor.ContextItem
import com.intellij.ml.llm.completion.cloud.context.mainEditor.recentlyViewedFlow
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.asFlow
import kotlinx.coroutines.flow.toList

/** Where SQL completion takes its context from; stored in the settings by name. */
enum class SqlCollectors : ContextCollector {
  /** The open files that share most words with the edited one (intersection over union of their word sets), best first. */
  SchemaAndIou;

  override val id: String get() = name

  override suspend fun collect(request: CloudCompletionRequest): Flow<ContextItem> {
    val own = words(request.parameters.editor.document.text)
    return request.recentlyViewedFlow().toList()
      .map { it to words(it.content).let { other -> (own intersect other).size.toDouble() / (own union other).size.coerceAtLeast(1) } }
      .filter { it.second > 0 }.sortedByDescending { it.second }.take(maxFiles).map { it.first }.asFlow()
  }

  private fun words(text: String): Set<String> = Regex("\\w+").findAll(text.lowercase()).map { it.value }.toSet()
}
