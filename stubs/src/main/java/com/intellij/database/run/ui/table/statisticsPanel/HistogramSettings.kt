// Stand-in for the data-grid API's statistics panel histogram colours.
package com.intellij.database.run.ui.table.statisticsPanel

object HistogramSettings {
  const val TOOLTIP_BACKGROUND = "#f7f8fa"
  const val TOOLTIP_FOREGROUND = "#1e1f22"
  const val BAR_FILL_COLOR = "#4c8ae6"
  const val LABEL_COLOR_GRAY = "#808080"
}
