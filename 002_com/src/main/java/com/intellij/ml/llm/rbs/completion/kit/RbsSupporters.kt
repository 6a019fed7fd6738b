package com.intellij.ml.llm.rbs.completion.kit

import com.intellij.ml.inline.completion.impl.MLCompletionParameters
import com.intellij.ml.inline.completion.impl.kit.MLCompletionEnclosuresSupporter
import com.intellij.ml.inline.completion.impl.kit.MLCompletionMultilineSupporter
import com.intellij.ml.inline.completion.impl.kit.MLCompletionStringLiteralSupporter
import com.intellij.psi.PsiComment
import com.intellij.psi.PsiElement

/** RBS pairs: parameter lists and tuples, generics and records. */
class RbsEnclosuresSupporter : MLCompletionEnclosuresSupporter(mapOf('(' to ')', '[' to ']', '{' to '}'))

/** Several lines suit the body of a declaration: after a class, module or interface line, or on an empty line. */
class RbsMultilineSupporter : MLCompletionMultilineSupporter {
  override fun isSuitable(parameters: MLCompletionParameters): Boolean {
    val text = parameters.editor.document.text
    // The nearest non-blank line above the caret's line; the caret's own partial line is dropped
    // first.
    val previous = text.substring(0, parameters.offset).lines().dropLast(1).lastOrNull { it.isNotBlank() }?.trim().orEmpty()
    // Only whitespace may stand before the caret on its line, and the line above must be empty or
    // open a class, module or interface.
    return text.substring(text.lastIndexOf('\n', parameters.offset - 1) + 1, parameters.offset).isBlank() &&
           (previous.isEmpty() || Regex("^(class|module|interface)\\b").containsMatchIn(previous))
  }
}

/** An RBS comment runs from a '#' outside a string to the end of its line. */
class RbsStringLiteralSupporter : MLCompletionStringLiteralSupporter {
  /**
   * Quoted strings are stripped before looking for '#', so a '#' inside quotes does not count.
   * Only the text before the offset on its line is checked.
   */
  override fun isComment(position: PsiElement, offset: Int): Boolean =
    position is PsiComment || '#' in (position.containingFile?.text?.take(offset)?.substringAfterLast('\n') ?: "").replace(Regex("\"[^\"]*\"|'[^']*'"), "")
}
