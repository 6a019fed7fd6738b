// Stand-in for the host platform's range of layout rows: several rows shown and enabled together.
package com.intellij.ui.dsl.builder

import com.intellij.ui.layout.ComponentPredicate

class RowsRange(val rows: List<Row>) {
  fun visibleIf(predicate: ComponentPredicate): RowsRange = also { rows.forEach { it.visibleIf(predicate) } }

  fun enabledIf(predicate: ComponentPredicate): RowsRange = also { rows.forEach { it.enabledIf(predicate) } }
}
