package com.intellij.ml.inline.completion.java.features.correctness

import com.intellij.codeInsight.daemon.impl.analysis.HighlightVisitorImpl

/**
 * Highlight visitor that reports its results into the given problem holder.
 */
internal class CorrectnessHighlightVisitor(problemHolder: CorrectnessErrorHighlightHolder) : HighlightVisitorImpl() {
  init {
    // Makes highlighting results go to the holder instead of the editor.
    prepareToRunAsInspection(problemHolder)
  }
}
