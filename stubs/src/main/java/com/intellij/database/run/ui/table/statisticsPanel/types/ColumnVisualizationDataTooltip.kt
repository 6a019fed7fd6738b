// Stand-in for the data-grid API's histogram tooltip: where it is anchored, its text, and its number formats.
package com.intellij.database.run.ui.table.statisticsPanel.types

data class ColumnVisualizationDataTooltip(val anchor: String, val bodyTooltip: String, val formats: List<Format>) {
  data class Format(val field: String, val format: String)
}
