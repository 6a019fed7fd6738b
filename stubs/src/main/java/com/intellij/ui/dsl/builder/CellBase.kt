// Stand-in for the host platform's common part of layout cells, rows' panels and placeholders: alignment and gaps.
package com.intellij.ui.dsl.builder

import com.intellij.ui.dsl.gridLayout.UnscaledGaps

interface CellBase<out T : CellBase<T>> {
  fun align(align: Align): T
  fun customize(gaps: UnscaledGaps): T
}
