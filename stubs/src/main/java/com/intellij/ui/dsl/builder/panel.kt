// Stand-in for the host platform's layout builder: each row a line of cells; a FILL cell takes the row's width, a
// resizable row the height to spare.
package com.intellij.ui.dsl.builder

import com.intellij.openapi.ui.DialogPanel
import java.awt.GridBagConstraints
import java.awt.GridBagLayout
import java.awt.Insets

/**
 * Rows go into a GridBagLayout, each cell's label, component and comment side by side, whereas the
 * platform's builder uses its own grid layout and puts a comment under its cell.
 */
fun panel(init: Panel.() -> Unit): DialogPanel {
  val result = DialogPanel(GridBagLayout())
  val built = Panel().apply(init)
  built.rows.forEachIndexed { y, row ->
    var x = 0
    row.cells.forEachIndexed { index, cell ->
      val gaps = cell.gaps
      cell.label?.let { result.add(it, GridBagConstraints().apply { gridx = x++; gridy = y; anchor = GridBagConstraints.WEST }) }
      result.add(cell.component, GridBagConstraints().apply {
        gridx = x++; gridy = y; weightx = if (cell.align == AlignX.FILL) 1.0 else 0.0
        weighty = if (row.isResizable) 1.0 else 0.0
        fill = if (cell.align == AlignX.FILL) GridBagConstraints.HORIZONTAL else GridBagConstraints.NONE
        anchor = when (cell.align) {
          AlignX.RIGHT -> GridBagConstraints.EAST
          AlignX.CENTER -> GridBagConstraints.CENTER
          AlignY.TOP -> GridBagConstraints.NORTHWEST
          else -> GridBagConstraints.WEST
        }
        insets = Insets(gaps.top + row.gaps.top, gaps.left + if (index == 0) row.indent * 20 else 0, gaps.bottom + row.gaps.bottom, gaps.right + (cell.rightGap?.width ?: 0))
        if (index == row.cells.lastIndex && cell.comment == null) gridwidth = GridBagConstraints.REMAINDER
      })
      cell.comment?.let { result.add(it, GridBagConstraints().apply { gridx = x++; gridy = y; anchor = GridBagConstraints.WEST; if (index == row.cells.lastIndex) gridwidth = GridBagConstraints.REMAINDER }) }
      result.applyCallbacks.addAll(cell.applyCallbacks)
    }
  }
  built.groups.forEach { result.applyCallbacks.addAll(it.applyCallbacks) }
  return result
}
