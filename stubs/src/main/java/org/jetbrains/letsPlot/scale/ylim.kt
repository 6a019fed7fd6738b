// Stand-in for the plotting library's y scale limits.
package org.jetbrains.letsPlot.scale

import org.jetbrains.letsPlot.intern.Feature

fun ylim(limits: Pair<Number?, Number?>): Feature = Feature("scale", mapOf("ylim" to limits))
