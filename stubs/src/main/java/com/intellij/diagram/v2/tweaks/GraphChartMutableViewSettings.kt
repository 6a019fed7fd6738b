// Stand-in for the host's view settings of a graph chart: its layouter and the orientation of its layout.
package com.intellij.diagram.v2.tweaks

import com.intellij.diagram.v2.layout.GraphChartLayoutOrientation
import com.intellij.openapi.graph.layout.Layouter

interface GraphChartMutableViewSettings {
  var currentLayouter: Layouter
  var currentLayoutOrientation: GraphChartLayoutOrientation
}
