// Stand-in for the host platform's layout panel builder: rows of cells, laid out one row under the other; nested in a
// row, it is a cell of that row.
package com.intellij.ui.dsl.builder

import com.intellij.ui.dsl.gridLayout.UnscaledGaps

class Panel : CellBase<Panel> {
  val rows = ArrayList<Row>()
  internal var cell: Cell<*>? = null
  var spacing: SpacingConfiguration = SpacingConfiguration(0, 0)
    private set

  fun row(init: Row.() -> Unit): Row = Row().apply(init).also { rows.add(it) }

  /** Builds the rows [init] adds with [configuration]. */
  fun customizeSpacingConfiguration(configuration: SpacingConfiguration, init: Panel.() -> Unit) {
    val previous = spacing
    spacing = configuration
    init()
    spacing = previous
  }

  override fun align(align: Align): Panel = also { cell?.align(align) }
  override fun customize(gaps: UnscaledGaps): Panel = also { cell?.customize(gaps) }
}
