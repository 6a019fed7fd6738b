package com.intellij.ml.llm.yaml.completion

import com.intellij.ml.inline.completion.impl.MLCompletionParameters
import com.intellij.ml.inline.completion.impl.kit.MLCompletionMultilineSupporter
import com.intellij.ml.inline.completion.impl.kit.MLCompletionSkipLocationSupporter
import com.intellij.ml.inline.completion.impl.kit.SkipLocationReason

/**
 * From the line's start to the caret. With no newline before, lastIndexOf gives -1 and the prefix
 * starts at 0. For "a: 1\nkey:" with the caret at the end, it is "key:".
 */
private fun MLCompletionParameters.linePrefix(): String {
  val text = editor.document.text
  return text.substring(text.lastIndexOf('\n', offset - 1) + 1, offset)
}

/** Several lines suit a YAML place where a block begins: after a key with no value yet, or on an empty line. */
class YamlMultilineSupporter : MLCompletionMultilineSupporter {
  override fun isSuitable(parameters: MLCompletionParameters): Boolean =
    parameters.linePrefix().trimEnd().let { it.isEmpty() || it.endsWith(":") }
}

/** A YAML comment (from a '#' that starts the line or follows a blank) is skipped. */
class YamlSkipLocationSupporter : MLCompletionSkipLocationSupporter {
  override fun getReasonOrNull(parameters: MLCompletionParameters): SkipLocationReason? {
    val line = parameters.linePrefix()
    // "a: b # note" is skipped; "a#b" is not, as it has no blank before '#'.
    return if (line.trimStart().startsWith("#") || " #" in line) SkipLocationReason.COMMENT else null
  }
}
