// Stand-in for the plotting library's layer tooltips: their lines, number formats and anchor.
package org.jetbrains.letsPlot.tooltips

class layerTooltips {
  private val lines = ArrayList<String>()
  private val formats = ArrayList<Map<String, String>>()
  private var anchor: String? = null

  fun line(template: String): layerTooltips = apply { lines.add(template) }

  fun format(field: String, format: String): layerTooltips = apply { formats.add(mapOf("field" to field, "format" to format)) }

  fun anchor(value: String): layerTooltips = apply { anchor = value }

  fun toSpec(): Map<String, Any?> = mapOf("lines" to lines.toList(), "formats" to formats.toList(), "tooltip_anchor" to anchor)
}
