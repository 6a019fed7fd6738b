// Stand-in for the plotting library's Cartesian coordinates: the x and y ranges shown.
package org.jetbrains.letsPlot.coord

import org.jetbrains.letsPlot.intern.Feature

fun coordCartesian(xlim: Pair<Number?, Number?>? = null, ylim: Pair<Number?, Number?>? = null): Feature =
  Feature("coord", mapOf("xlim" to xlim, "ylim" to ylim))
