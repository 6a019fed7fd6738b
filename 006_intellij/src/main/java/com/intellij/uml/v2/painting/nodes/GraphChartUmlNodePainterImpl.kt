/*
 * Paints nodes with Swing: the title is the node's `toString()`, there is never an icon, and each
 * node gets its own panel holding a centred label. The panel's border is the only visible sign of
 * selection.
 */
package com.intellij.uml.v2.painting.nodes

import com.intellij.diagram.v2.handles.GraphChartHandle
import com.intellij.diagram.v2.painting.GraphChartNodePainter
import com.intellij.ui.SimpleColoredText
import java.awt.BorderLayout
import javax.swing.BorderFactory
import javax.swing.Icon
import javax.swing.JComponent
import javax.swing.JLabel
import javax.swing.JPanel

/** Paints each node as a UML box titled with the node's text; a selected box has a thicker border. */
class GraphChartUmlNodePainterImpl<N, E> : GraphChartNodePainter.SwingBased<N, E> {
  override fun getPresentableTitle(chart: GraphChartHandle<N, E>, node: N): SimpleColoredText = SimpleColoredText(node.toString())

  override fun getIcon(chart: GraphChartHandle<N, E>, node: N): Icon? = null

  override fun createNodeComponent(chart: GraphChartHandle<N, E>, node: N): GraphChartNodePainter.SwingBased.NodeComponent =
    object : GraphChartNodePainter.SwingBased.NodeComponent {
      // The label text is read once, when the component is made, so a later change in the node's
      // `toString()` is not shown.
      private val component = JPanel(BorderLayout()).apply { add(JLabel(node.toString(), JLabel.CENTER)) }
      private var selected = false

      // Runs after `component` is initialised, which `setSelected` needs, and gives each new
      // component its unselected 1-pixel border.
      init { setSelected(false) }

      override fun getComponent(): JComponent = component
      override fun isSelected(): Boolean = selected
      override fun setSelected(isSelected: Boolean) {
        selected = isSelected
        // The colour comes from the chart's UI parameters for this node and selection state; the
        // width is 2 pixels when selected and 1 otherwise.
        component.border = BorderFactory.createLineBorder(chart.asViewHandle().uiParams.getNodeBorderColor(chart, node, isSelected), if (isSelected) 2 else 1)
      }
    }
}
