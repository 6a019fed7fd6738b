// Stand-in for the data-grid API's statistics entry: a statistic's name and its value as text.
package com.intellij.database.run.ui.table.statisticsPanel.types

data class StatisticsValueUnit(val name: String, val value: String)
