// Stand-in for the plotting library's sampling option that keeps every data point.
package org.jetbrains.letsPlot.sampling

import org.jetbrains.letsPlot.intern.Feature

val samplingNone: Feature = Feature("sampling", mapOf("name" to "none"))
