package com.intellij.ml.inline.completion.java.features.correctness

import com.intellij.codeInsight.daemon.impl.HighlightInfo
import com.intellij.ml.inline.completion.features.correctness.Severity
import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiElement

/**
 * Internal data class to store information about a highlight error
 * @property[element] element which has error
 * @property[location] location of the error in the file
 * @property[severity] error severity
 * @property[info] highlight info received after error analysis
 * @property[canBeRepaired] true if the error can be repaired
 */
internal data class CorrectnessProblem(val element: PsiElement?,
                                       val location: TextRange,
                                       val severity: Severity,
                                       val info: HighlightInfo?,
                                       val canBeRepaired: Boolean)
