/*
 * Builds a repository-level fill-in-the-middle prompt. compose copies the caret prefix and suffix,
 * the current file path, the context items and the project name out of the completion context into
 * a Prompt. toChatMessage then lays them out as one message marked with special tokens. Nothing is
 * trimmed here, so prompt size depends entirely on what the context already holds.
 */
package com.intellij.ml.llm.completion.cloud.client.mainEditor.prompts

import ai.grazie.model.llm.chat.v5.LLMChat

import com.intellij.ml.llm.completion.cloud.client.CompletionPromptTemplate
import com.intellij.ml.llm.completion.cloud.context.mainEditor.CloudCompletionContext
import com.intellij.ml.llm.completion.cloud.context.mainEditor.ContextItem
import com.intellij.ml.llm.completion.cloud.kit.CloudCompletionLanguageKit
import com.intellij.ml.llm.completion.cloud.privacy.PString
import com.intellij.ml.llm.completion.impl.CloudCompletionViaChatNetworkImpl

/**
 * see [QwenCoderCompletionTemplate](https://github.com/QwenLM/Qwen2.5-Coder/tree/main/examples#repository-level-code-completion)
 */
class QwenCoderCompletionTemplate : CompletionPromptTemplate {
  /**
   * @return Prompt format:
   * ```
   *  <|repo_name|>{repo_name}
   *  <|file_sep|>{file_path1}
   *  {file_content1}
   *  <|file_sep|>{file_path2}
   *  {file_content2}
   *  ...
   *  <|file_sep|>{current_file_path}
   *  <|fim_prefix|>{code_pre}<|fim_suffix|>{code_suf}<|fim_middle|>
   * ```
   */
  override fun compose(kit: CloudCompletionLanguageKit, context: CloudCompletionContext): Prompt {
    val prefix = context.prefix.string
    val suffix = context.suffix.string
    val filepath = context.filepath.string
    val items = context.items
    // The project name fills the single repo-name header line.
    val name = context.requestSnapshot.project.name

    return Prompt(prefix, suffix, filepath, items, name)
  }

  class Prompt(val prefix: String, val suffix: String, val filepath: String, val context: List<ContextItem>, val repoName: String) : CompletionPromptTemplate.Prompt {

    override fun toChatMessage(): LLMChat {
      val builder = StringBuilder()
      builder.appendLine("$REPO_NAME$repoName")
      // Each context item becomes a separator line carrying its path, followed by its content; an
      // empty list leaves only the header and the current-file separator.
      context.forEach { item ->
        builder.appendLine("$FILE_SEPARATOR${item.filepath}")
        builder.appendLine(item.content)
      }
      builder.appendLine("$FILE_SEPARATOR$filepath")

      // Prefix and suffix use append rather than appendLine, so no newline is inserted around the
      // markers and the text ends exactly at FIM_MIDDLE.
      builder.append("$FIM_PREFIX$prefix")
      builder.append("$FIM_SUFFIX$suffix")
      builder.append(FIM_MIDDLE)

      val message = builder.toString()
      // No system message is passed; the whole prompt travels as the single PString.
      return CloudCompletionViaChatNetworkImpl.toCompletionChat(system = null, PString(message))
    }

    companion object {
      private const val REPO_NAME = "<|repo_name|>"
      private const val FILE_SEPARATOR = "<|file_sep|>"
      private const val FIM_PREFIX = "<|fim_prefix|>"
      private const val FIM_SUFFIX = "<|fim_suffix|>"
      private const val FIM_MIDDLE = "<|fim_middle|>"
    }
  }
}
