// Stand-in for the plotting library's text layer: one label at a point.
package org.jetbrains.letsPlot.geom

import org.jetbrains.letsPlot.intern.Feature

class geomText(
  label: String? = null,
  x: Number? = null,
  y: Number? = null,
  color: Any? = null,
  size: Number? = null,
  family: String? = null,
  hjust: Any? = null,
  vjust: Any? = null,
) : Feature("layer", mapOf("geom" to "text", "label" to label, "x" to x, "y" to y, "color" to color, "size" to size,
                           "family" to family, "hjust" to hjust, "vjust" to vjust))
