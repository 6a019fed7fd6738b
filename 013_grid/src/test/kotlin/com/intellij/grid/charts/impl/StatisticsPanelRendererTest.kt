/*
 * Checks StatisticsPanelRenderer's static helpers and its HTML output. The helpers are tested for
 * x-axis end labels and coordinates by column type and for tooltips. The HTML is tested for
 * histogram creation, the statistics table's colouring of missing values, and the percentage
 * view's handling of an empty "others" row. Expected values are literal strings and numbers read
 * from the results.
 */
package com.intellij.grid.charts.impl

import com.intellij.database.run.ui.table.TableResultView
import com.intellij.database.run.ui.table.statisticsPanel.types.StatisticsValueUnit
import kotlinx.html.stream.createHTML
import kotlinx.html.table
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNotNull
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import javax.swing.JPanel

class StatisticsPanelRendererTest {
  /**
   * One renderer on a fresh result view and panel serves every test of the instance.
   */
  private val renderer = StatisticsPanelRenderer(TableResultView(), JPanel())

  @Test
  fun `a histogram gets its bars and end labels`() {
    val labels = StatisticsPanelRenderer.getAxisXLabels(listOf("1.5 — 2", "8 — 9.74"), "float")!!
    // The labels are the start of the first bin and the end of the last: "1.5 — 2" and "8 — 9.74"
    // give "1.5" and "9.74" shown as "9.7".
    assertEquals(listOf("1.5", "9.7"), listOf(labels.leftValue, labels.rightValue))
    assertEquals(1.5, labels.xCoordRight)
    assertNotNull(renderer.createVisualizationHistogram(mapOf("x" to listOf("1.5 — 2", "8 — 9.74"), "y" to listOf(0.4, 0.6)), null, labels))
    // Data with no "x" entry gives no histogram.
    assertNull(renderer.createVisualizationHistogram(mapOf("y" to listOf(1.0)), null, labels))
  }

  @Test
  fun `axis labels by column type`() {
    val bool = StatisticsPanelRenderer.getAxisXLabels(listOf("true", "false"), "BOOLEAN")!!
    // For a boolean column the two values themselves are the end labels, centred ("middle"), at x
    // 0 and 1.
    assertEquals(listOf("true", "false", "middle"), listOf(bool.leftValue, bool.rightValue, bool.hjustLeft))
    assertEquals(0.0 to 1.0, bool.xCoordLeft to bool.xCoordRight)
    val ints = StatisticsPanelRenderer.getAxisXLabels(listOf("19 — 30", "30 — 41", "41 — 52"), "integer")!!
    assertEquals(listOf("19", "52"), listOf(ints.leftValue, ints.rightValue))
    // Three integer bins from 19 to 52 sit at indices 0 to 2, and the end labels are placed half a
    // bin outside them, at -0.5 and 2.5.
    assertEquals(-0.5 to 2.5, ints.xCoordLeft to ints.xCoordRight)
    assertNull(StatisticsPanelRenderer.getAxisXLabels(listOf("1 — 2"), "integer"))
    // A single bin, or bin bounds that are not numbers, give no labels.
    assertNull(StatisticsPanelRenderer.getAxisXLabels(listOf("a — b", "c — d"), "float"))
    val long = "x".repeat(20)
    // Two labels of 20 characters each raise marginTop to 4.
    assertEquals(4, StatisticsPanelRenderer.getAxisXLabels(listOf(long, long), "bool")!!.marginTop)
  }

  @Test
  fun `only boolean columns, of any case, get the percentage in the tooltip`() {
    // The column type is matched without regard to case, so "bool" and "BOOLEAN" both show the
    // percentage.
    for (type in listOf("bool", "BOOLEAN")) assertTrue(StatisticsPanelRenderer.getTooltips(type).bodyTooltip.contains("@percentage"), type)
    assertFalse(StatisticsPanelRenderer.getTooltips("integer").bodyTooltip.contains("@percentage"))
  }

  @Test
  fun `missing values show red unless none, and an empty others row is left out`() {
    fun stats(missing: String) = createHTML().table {
      renderer.composeStatisticsTableHtml(listOf(StatisticsValueUnit("Count", "7"), StatisticsValueUnit("Missing", missing)), this, "Missing")
    }
    // The colour "#d9534f" marks a non-zero Missing count (2) and is absent when the count is 0.
    assertTrue(stats("2").contains("#d9534f"))
    assertFalse(stats("0").contains("#d9534f"))
    val rows = mapOf("yes" to listOf("60.0"), "no" to listOf("30.0"), "others" to listOf("10.0"))
    assertTrue(renderer.createVisualizationPercentage(rows, "others", "Other values").contains("Other values"))
    for (none in listOf("0", "-1")) {
      // Adding the "others" key to the map replaces its value; for "0" and "-1" the "Other values"
      // label is left out, while the other rows still render, e.g. "30.0%".
      val html = renderer.createVisualizationPercentage(rows + ("others" to listOf(none)), "others", "Other values")
      assertFalse(html.contains("Other values"))
      assertTrue(html.contains("30.0%"))
    }
  }
}
