// Stand-in for the data-grid API's histogram x-axis labels: the texts at the two ends, where and how aligned.
package com.intellij.database.run.ui.table.statisticsPanel.types

data class ColumnVisualizationDataAxisXLabels(
  val leftValue: String,
  val rightValue: String,
  val xCoordLeft: Double,
  val xCoordRight: Double,
  val hjustLeft: String,
  val hjustRight: String,
  val marginTop: Int,
)
