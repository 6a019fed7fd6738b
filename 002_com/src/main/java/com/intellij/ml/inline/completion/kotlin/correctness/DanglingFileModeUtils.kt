package com.intellij.ml.inline.completion.kotlin.correctness

import com.intellij.psi.PsiElement
import org.jetbrains.kotlin.analysis.api.KaSession
import org.jetbrains.kotlin.analysis.api.analyze
import org.jetbrains.kotlin.psi.KtFile

/** Analysis of a copy of a file (one holding a suggestion) that stands in no module of its own. */
internal object DanglingFileModeUtils {
  /** Runs [action] in an analysis session of [file]; the elements of the suggestion at [offset] are what it reads. */
  fun <R> analyzeWithDanglingFileMode(file: KtFile, elements: List<PsiElement>, offset: Int, suggestion: String, action: KaSession.() -> R): R =
    analyze(file, action)
}
