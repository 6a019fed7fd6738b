// Stand-in for the plotting library's themes: a theme is a set of options for the plot's elements.
package org.jetbrains.letsPlot.themes

import org.jetbrains.letsPlot.intern.Feature

fun theme(panelGrid: Any? = null, plotBackground: Any? = null, plotTooltip: Any? = null, plotTooltipText: Any? = null): Feature =
  Feature("theme", mapOf("panel_grid" to panelGrid, "plot_background" to plotBackground, "tooltip" to plotTooltip,
                         "tooltip_text" to plotTooltipText).filterValues { it != null })

fun themeClassic(): Feature = Feature("theme", mapOf("name" to "classic"))

fun elementRect(fill: Any? = null, color: Any? = null, size: Number? = null): Map<String, Any?> =
  mapOf("blank" to false, "fill" to fill, "color" to color, "size" to size)

fun elementText(color: Any? = null): Map<String, Any?> = mapOf("blank" to false, "color" to color)
