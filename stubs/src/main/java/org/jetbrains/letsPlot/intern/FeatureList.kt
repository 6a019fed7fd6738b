// Stand-in for the plotting library's list of features added together.
package org.jetbrains.letsPlot.intern

class FeatureList(override val elements: List<Feature>) : Feature("list", emptyMap())
