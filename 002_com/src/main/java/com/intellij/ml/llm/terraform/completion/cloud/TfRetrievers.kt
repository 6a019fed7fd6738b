package com.intellij.ml.llm.terraform.completion.cloud

import com.intellij.ml.llm.completion.cloud.CloudCompletionRequest
import com.intellij.ml.llm.completion.cloud.context.mainEditor.ContextCollector
import com.intellij.ml.llm.completion.cloud.context.mainEditor.ContextItem
import com.intellij.ml.llm.completion.cloud.projectFilePath
import com.intellij.ml.llm.completion.impl.CloudPrivacyImpl
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.asFlow

/** Where Terraform completion takes its context from; stored in the settings by id. */
enum class TfRetrievers(override val id: String) : ContextCollector {
  /** The `variable` and `locals` blocks of the other Terraform files in the edited file's directory. */
  DirectoryVariablesAndLocals("DirectoryVariablesAndLocals");

  override suspend fun collect(request: CloudCompletionRequest): Flow<ContextItem> {
    val own = request.parameters.file.virtualFile
    // Only other .tf files in the same directory; a file with no parent directory yields no items.
    return own.parent?.children.orEmpty().filter { it != own && it.extension == "tf" }
      .mapNotNull { file ->
        val text = CloudPrivacyImpl.readVirtualFile(file, request.project).string
        // A file without such blocks adds no item and does not count toward maxFiles. A file's
        // blocks are joined by newlines.
        blocks(text).takeIf { it.isNotEmpty() }?.let { ContextItem(id, file.name, file.projectFilePath(request.project).string, it.joinToString("\n")) }
      }.take(maxFiles).asFlow()
  }

  /** Each top-level `variable` or `locals` block, up to its matching closing brace. */
  private fun blocks(text: String): List<String> = Regex("(?m)^(variable|locals)\\b[^{\\n]*\\{").findAll(text).mapNotNull { start ->
    var depth = 0
    // Starts at the opening brace and counts nesting; the block ends where the depth returns to 0.
    // A block never closed is dropped.
    val end = (start.range.last until text.length).firstOrNull { i -> depth += when (text[i]) { '{' -> 1; '}' -> -1; else -> 0 }; depth == 0 }
      ?: return@mapNotNull null
    text.substring(start.range.first, end + 1)
  }.toList()
}
