// Stand-in for the host platform's layout panel builder: rows of cells, laid out one row under the other.
package com.intellij.ui.dsl.builder

class Panel {
  val rows = ArrayList<Row>()

  fun row(init: Row.() -> Unit): Row = Row().apply(init).also { rows.add(it) }

  /** A row with [label] before its cells. */
  fun row(label: String, init: Row.() -> Unit): Row = Row().apply { cell(javax.swing.JLabel(label)) }.apply(init).also { rows.add(it) }

  /** A panel nested in a row of its own. */
  fun panel(init: Panel.() -> Unit): Cell<com.intellij.openapi.ui.DialogPanel> {
    lateinit var nested: Cell<com.intellij.openapi.ui.DialogPanel>
    row { nested = cell(com.intellij.ui.dsl.builder.panel(init)).align(AlignX.FILL) }
    return nested
  }
}
