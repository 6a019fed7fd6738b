// Stand-in for the host's painter of a graph chart's groups: the style of each group (icons, fill).
package com.intellij.diagram.v2.painting

import com.intellij.diagram.v2.elements.GraphChartGroupNode
import com.intellij.diagram.v2.handles.GraphChartHandle
import java.awt.Color
import javax.swing.Icon

interface GraphChartGroupNodePainter<N, E> {
  fun getGroupNodeStyle(chart: GraphChartHandle<N, E>, groupNode: GraphChartGroupNode<N>): GroupNodeStyle

  data class GroupNodeStyle(val openGroupIcon: Icon?, val closedGroupIcon: Icon?, val fillColor: Color?)
}
