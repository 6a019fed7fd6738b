// Stand-in for the host platform's layout panel builder: rows of cells, laid out one row under the other.
package com.intellij.ui.dsl.builder

import com.intellij.openapi.ui.DialogPanel

class Panel {
  val rows = ArrayList<Row>()

  fun row(init: Row.() -> Unit): Row = Row().apply(init).also { rows.add(it) }

  /** A nested panel as a row of its own. */
  fun panel(init: Panel.() -> Unit): Cell<DialogPanel> {
    lateinit var cell: Cell<DialogPanel>
    row { cell = panel(init) }
    return cell
  }

  /** A titled group of rows, laid out as a row of its own. */
  fun group(title: String, init: Panel.() -> Unit): Row =
    row { cell(com.intellij.ui.dsl.builder.panel(init).apply { border = javax.swing.BorderFactory.createTitledBorder(title) }).align(AlignX.FILL) }
}
