package com.intellij.ml.llm.markdown.completion

import com.intellij.ml.inline.completion.impl.MLCompletionParameters
import com.intellij.ml.inline.completion.impl.kit.MLCompletionEnclosuresSupporter
import com.intellij.ml.inline.completion.impl.kit.MLCompletionSkipLocationSupporter
import com.intellij.ml.inline.completion.impl.kit.SkipLocationReason
import com.intellij.openapi.util.registry.Registry

/** Markdown pairs round brackets (links) and square brackets (link texts); braces are plain text there. */
class MarkdownCompletionEnclosuresSupporter : MLCompletionEnclosuresSupporter(mapOf('(' to ')', '[' to ']'))

/** All Markdown is prose and is completed; only an HTML comment left open before the caret is skipped. */
class MarkdownSkipLocationSupporter : MLCompletionSkipLocationSupporter {
  override fun getReasonOrNull(parameters: MLCompletionParameters): SkipLocationReason? {
    // Copies the whole document up to the caret on every call.
    val before = parameters.editor.document.text.substring(0, parameters.offset)
    // An open comment is one whose last "<!--" comes after the last "-->". With neither present,
    // both indices are -1 and nothing is skipped.
    return if (before.lastIndexOf("<!--") > before.lastIndexOf("-->")) SkipLocationReason.COMMENT else null
  }
}

object MarkdownFeatureToggles {
  /**
   * Only the value true, in any letter case, turns this on; any other value reads as false.
   */
  val useGrazieForTextCompletionInMarkdown: Boolean
    get() = Registry.get("completion.cloud.useGrazieForTextCompletionInMarkdown").asString().toBoolean()
}
