// Stand-in for the host platform's placeholder cell: a place in a row whose component is set, or swapped, later.
package com.intellij.ui.dsl.builder

import com.intellij.ui.dsl.gridLayout.UnscaledGaps
import java.awt.BorderLayout
import javax.swing.JComponent
import javax.swing.JPanel

class Placeholder internal constructor(private val cell: Cell<JPanel>) : CellBase<Placeholder> {
  var component: JComponent? = null
    set(value) {
      field = value
      cell.component.removeAll()
      value?.let { cell.component.add(it, BorderLayout.CENTER) }
      cell.component.revalidate()
      cell.component.repaint()
    }

  override fun align(align: Align): Placeholder = also { cell.align(align) }
  override fun customize(gaps: UnscaledGaps): Placeholder = also { cell.customize(gaps) }

  internal companion object {
    fun holder(): JPanel = JPanel(BorderLayout()).apply { isOpaque = false }
  }
}
