// Stand-in for the plotting library's plot feature: a layer, scale, coordinate system, theme or sampling, as options.
package org.jetbrains.letsPlot.intern

open class Feature(val kind: String, val options: Map<String, Any?>) {
  open val elements: List<Feature> get() = listOf(this)

  operator fun plus(other: Feature): FeatureList = FeatureList(elements + other.elements)
}
