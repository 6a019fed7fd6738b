// Stand-in for the host platform's gap after a cell, before the next one in the row.
package com.intellij.ui.dsl.builder

enum class RightGap(val width: Int) { SMALL(6), COLUMNS(16) }
