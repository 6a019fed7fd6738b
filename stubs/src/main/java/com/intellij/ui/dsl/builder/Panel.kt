// Stand-in for the host platform's layout panel builder: rows of cells, laid out one row under the other.
package com.intellij.ui.dsl.builder

class Panel {
  val rows = ArrayList<Row>()

  fun row(init: Row.() -> Unit): Row = Row().apply(init).also { rows.add(it) }
}
