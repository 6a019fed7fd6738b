// Stand-in for the host platform's layout panel builder: rows of cells, laid out one row under the other.
package com.intellij.ui.dsl.builder

import com.intellij.openapi.ui.DialogPanel
import javax.swing.JLabel

class Panel {
  val rows = ArrayList<Row>()
  val groups = ArrayList<ButtonsGroup>()
  private var group: ButtonsGroup? = null
  var spacing: SpacingConfiguration = SpacingConfiguration(0, 0)
    private set

  fun row(init: Row.() -> Unit): Row = Row(group).apply(init).also { rows.add(it) }

  /** The rows of [init], set in by one step. */
  fun indent(init: Panel.() -> Unit): RowsRange {
    val first = rows.size
    init()
    return RowsRange(rows.subList(first, rows.size).toList().onEach { it.indent++ })
  }

  /** A row with [label] in its first cell. */
  fun row(label: String, init: Row.() -> Unit): Row = row { cell(JLabel(label)); init() }

  /** A row that starts with [label] itself. */
  fun row(label: JLabel, init: Row.() -> Unit): Row = row { cell(label); init() }

  /** A titled group whose radio buttons choose one value. */
  fun buttonsGroup(title: String, init: Panel.() -> Unit): ButtonsGroup {
    row { cell(JLabel(title)) }
    return ButtonsGroup().also { groups.add(it); group = it; init(); group = null }
  }

  /** A title row, then the rows of [init]. */
  fun groupRowsRange(title: String, topGroupGap: Boolean = true, bottomGroupGap: Boolean = true, init: Panel.() -> Unit) {
    // Both gap flags are ignored here, unlike the platform, which adds those gaps.
    row { cell(JLabel(title)) }
    init()
  }

  /** A line between rows. */
  fun separator(): Row = row { cell(javax.swing.JSeparator()).align(AlignX.FILL) }

  /** A nested panel as a row of its own. */
  fun panel(init: Panel.() -> Unit): Cell<DialogPanel> {
    lateinit var cell: Cell<DialogPanel>
    row { cell = panel(init) }
    return cell
  }

  /** Builds the rows [init] adds with [configuration]. */
  fun customizeSpacingConfiguration(configuration: SpacingConfiguration, init: Panel.() -> Unit) {
    val previous = spacing
    spacing = configuration
    init()
    spacing = previous
  }

  /** A titled group of rows, laid out as a row of its own. */
  fun group(title: String, init: Panel.() -> Unit): Row =
    row { cell(com.intellij.ui.dsl.builder.panel(init).apply { border = javax.swing.BorderFactory.createTitledBorder(title) }).align(AlignX.FILL) }
}
