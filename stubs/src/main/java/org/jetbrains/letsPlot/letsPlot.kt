// Stand-in for the plotting library's entry point: an empty plot to add layers, scales and themes to.
package org.jetbrains.letsPlot

import org.jetbrains.letsPlot.intern.Plot

fun letsPlot(): Plot = Plot(emptyList())
