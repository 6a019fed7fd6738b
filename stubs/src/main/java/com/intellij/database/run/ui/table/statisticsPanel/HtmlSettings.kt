// Stand-in for the data-grid API's statistics panel HTML styles: CSS colour declarations.
package com.intellij.database.run.ui.table.statisticsPanel

object HtmlSettings {
  const val COLOR_GRAY = "color: #808080;"
  const val COLOR_RED = "color: #d9534f;"
  const val COLOR_BAR_FILL_COLOR = "color: #4c8ae6;"
  const val COLOR_TOOLTIP_FOREGROUND = "color: #1e1f22;"
}
