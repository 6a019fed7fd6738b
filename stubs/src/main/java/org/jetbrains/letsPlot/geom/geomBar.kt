// Stand-in for the plotting library's bar layer: the data, the columns mapped to x and y, and how bars look.
package org.jetbrains.letsPlot.geom

import org.jetbrains.letsPlot.intern.Feature
import org.jetbrains.letsPlot.tooltips.layerTooltips

class geomBar(
  data: Map<*, *>? = null,
  tooltips: layerTooltips? = null,
  sampling: Feature? = null,
  color: Any? = null,
  fill: Any? = null,
  width: Number? = null,
  mapping: Mapping.() -> Unit = {},
) : Feature("layer", Mapping().apply(mapping).let {
  mapOf("geom" to "bar", "data" to data, "x" to it.x, "y" to it.y, "tooltips" to tooltips?.toSpec(),
        "sampling" to sampling?.options, "color" to color, "fill" to fill, "width" to width)
}) {
  class Mapping {
    var x: Any? = null
    var y: Any? = null
  }
}
