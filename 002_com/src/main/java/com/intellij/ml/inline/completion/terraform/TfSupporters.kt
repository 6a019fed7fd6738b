package com.intellij.ml.inline.completion.terraform

import com.intellij.ml.inline.completion.impl.MLCompletionParameters
import com.intellij.ml.inline.completion.impl.kit.MLCompletionEnclosuresSupporter
import com.intellij.ml.inline.completion.impl.kit.MLCompletionMultilineSupporter
import com.intellij.ml.inline.completion.impl.kit.MLCompletionStringLiteralSupporter
import com.intellij.psi.PsiComment
import com.intellij.psi.PsiElement

/** Terraform's pairs: blocks and interpolations in braces, lists in square brackets, calls in round ones. */
class TfEnclosuresSupporter : MLCompletionEnclosuresSupporter(mapOf('{' to '}', '[' to ']', '(' to ')'))

/** Several lines suit the body of a block: after its opening brace, or on an empty line. */
class TfMultilineSupporter : MLCompletionMultilineSupporter {
  override fun isSuitable(parameters: MLCompletionParameters): Boolean {
    val text = parameters.editor.document.text
    // At offset 0 lastIndexOf gives -1, so the line is empty. After `resource "x" {  ` the trimmed
    // line ends with "{".
    val line = text.substring(text.lastIndexOf('\n', parameters.offset - 1) + 1, parameters.offset).trimEnd()
    return line.isEmpty() || line.endsWith("{")
  }
}

/** A Terraform comment: one from '#' or '//' to the end of its line, or an unclosed block comment. */
class TfStringLiteralSupporter : MLCompletionStringLiteralSupporter {
  override fun isComment(position: PsiElement, offset: Int): Boolean {
    if (position is PsiComment) return true
    // Only the text before the caret decides.
    val before = position.containingFile?.text?.take(offset) ?: return false
    // Quoted strings on the line are dropped, so the '#' in `"a#b"` does not count.
    val line = before.substringAfterLast('\n').replace(Regex("\"[^\"]*\""), "")
    val code = before.replace(Regex("\"[^\"\n]*\""), "")
    // With neither marker both sides are -1, so this gives false.
    return '#' in line || "//" in line || code.lastIndexOf("/*") > code.lastIndexOf("*/")
  }
}
