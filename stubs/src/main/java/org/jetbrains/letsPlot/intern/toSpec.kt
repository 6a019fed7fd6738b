// Stand-in for the plotting library's plot spec: the plot as a map (layers, x and y limits, theme).
package org.jetbrains.letsPlot.intern

fun Plot.toSpec(): MutableMap<String, Any> {
  val spec = mutableMapOf<String, Any>("kind" to "plot")
  spec["layers"] = features.filter { it.kind == "layer" }.map { it.options }
  spec["theme"] = features.filter { it.kind == "theme" }.fold(emptyMap<String, Any?>()) { theme, feature -> theme + feature.options }
  for (feature in features.filter { it.kind == "scale" || it.kind == "coord" }) {
    feature.options.forEach { (key, value) -> if (value != null) spec[key] = value }
  }
  return spec
}
