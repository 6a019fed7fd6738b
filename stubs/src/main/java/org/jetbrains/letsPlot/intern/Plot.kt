// Stand-in for the plotting library's plot: the features added to it, in order.
package org.jetbrains.letsPlot.intern

class Plot(val features: List<Feature>) {
  operator fun plus(other: Feature): Plot = Plot(features + other.elements)
}
