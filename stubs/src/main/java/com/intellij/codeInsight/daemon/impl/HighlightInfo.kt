// Stand-in for the host platform's highlighting result: a range of a file, its kind, its message and its quick fixes.
package com.intellij.codeInsight.daemon.impl

import com.intellij.codeInsight.intention.IntentionAction
import com.intellij.lang.annotation.HighlightSeverity
import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiElement

class HighlightInfo private constructor(val type: HighlightInfoType, val description: String?, val startOffset: Int, val endOffset: Int,
                                        private val fixes: List<IntentionActionDescriptor>) {
  val severity: HighlightSeverity get() = type.severity

  class IntentionActionDescriptor(val action: IntentionAction)

  /** The first of the info's fixes that [predicate] makes something of, and what it made; null when none. */
  fun <T> findRegisteredQuickFix(predicate: (IntentionActionDescriptor, TextRange) -> T?): T? =
    fixes.firstNotNullOfOrNull { predicate(it, TextRange(startOffset, endOffset)) }

  class Builder internal constructor(private val type: HighlightInfoType) {
    private var description: String? = null
    private var range: TextRange? = null
    private val fixes = ArrayList<IntentionActionDescriptor>()

    fun description(description: String?) = apply { this.description = description }
    fun range(element: PsiElement) = apply { range = element.textRange }
    fun range(range: TextRange) = apply { this.range = range }
    fun registerFix(action: IntentionAction) = apply { fixes += IntentionActionDescriptor(action) }
    fun descriptionAndTooltip(description: String?) = description(description)
    /** The stand-in's infos keep no attributes of their own. */
    fun textAttributes(key: com.intellij.openapi.editor.colors.TextAttributesKey?) = this

    /** The info; null when it was given no range. */
    fun create(): HighlightInfo? = range?.let { HighlightInfo(type, description, it.startOffset, it.endOffset, fixes) }
  }

  companion object {
    @JvmStatic
    fun newHighlightInfo(type: HighlightInfoType): Builder = Builder(type)
  }
}
