// Stand-in for the host platform's problem descriptor: where a problem stands, what it says and how it shows.
package com.intellij.codeInspection

import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiElement

class ProblemDescriptorBase(
  val startElement: PsiElement,
  val endElement: PsiElement,
  val descriptionTemplate: String,
  val fixes: Array<LocalQuickFix>?,
  val highlightType: ProblemHighlightType,
  val isAfterEndOfLine: Boolean,
  val rangeInElement: TextRange?,
  val showTooltip: Boolean,
  val onTheFly: Boolean,
)
