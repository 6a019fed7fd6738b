// Stand-in for the host's painter of a graph chart's nodes; a Swing-based one makes a component for each node.
package com.intellij.diagram.v2.painting

import com.intellij.diagram.v2.handles.GraphChartHandle
import com.intellij.ui.SimpleColoredText
import javax.swing.Icon
import javax.swing.JComponent

interface GraphChartNodePainter<N, E> {
  interface SwingBased<N, E> : GraphChartNodePainter<N, E> {
    fun getPresentableTitle(chart: GraphChartHandle<N, E>, node: N): SimpleColoredText?
    fun getIcon(chart: GraphChartHandle<N, E>, node: N): Icon?
    fun createNodeComponent(chart: GraphChartHandle<N, E>, node: N): NodeComponent

    interface NodeComponent {
      fun getComponent(): JComponent
      fun isSelected(): Boolean
      fun setSelected(isSelected: Boolean)
    }
  }
}
