/*
 * Renders each graph node as a Swing panel that holds one label, whose text, icon and optional
 * background come from a caller-supplied provider. The title and icon queries ask the provider
 * again on every call instead of caching. A node component builds its panel once, when it is
 * constructed, and keeps a selection flag. setSelected only swaps the panel border for the color
 * that the chart's UI parameters return for that node and selection state. The text, background
 * and icon are left as they were.
 */
package com.intellij.uml.v2.painting.nodes

import com.intellij.diagram.components.DiagramNodeDeferredIconsEvaluator
import com.intellij.diagram.components.ScalableIconWrapper
import com.intellij.diagram.v2.handles.GraphChartHandle
import com.intellij.diagram.v2.painting.GraphChartNodePainter
import com.intellij.diagram.v2.painting.GraphChartPainterService
import com.intellij.ui.CellRendererPanel
import com.intellij.ui.SimpleColoredComponent
import com.intellij.ui.SimpleColoredText
import com.intellij.util.ui.JBUI

import java.awt.BorderLayout

import javax.swing.Icon
import javax.swing.JComponent
import javax.swing.JPanel

class GraphChartLabelWithIconNodePainter<N, E>(
  private val myContentProvider: GraphChartPainterService.LabelWithIconNodeStyleProvider<N, E>
) : GraphChartNodePainter.SwingBased<N, E> {
  /**
   * Nothing is cached, so the result follows the provider's current answer for this chart and
   * node.
   */
  override fun getPresentableTitle(chart: GraphChartHandle<N, E>, node: N): SimpleColoredText? {
    return myContentProvider.getLabelWithIcon(chart, node).text
  }

  override fun getIcon(chart: GraphChartHandle<N, E>, node: N): Icon? {
    return myContentProvider.getLabelWithIcon(chart, node).icon
  }

  override fun createNodeComponent(
    chart: GraphChartHandle<N, E>,
    node: N
  ): GraphChartNodePainter.SwingBased.NodeComponent {
    return LabelWithIconNodeComponent(chart, node)
  }

  private inner class LabelWithIconNodeComponent(
    private val myChart: GraphChartHandle<N, E>,
    private val myNode: N
  ) : GraphChartNodePainter.SwingBased.NodeComponent {
    /**
     * The panel is built during construction, which means later changes in the provider's content
     * do not reach an existing component.
     */
    private val myComponent: JPanel = createLabelNode()
    /**
     * It starts false, matching the unselected border that createLabelNode applies.
     */
    private var myIsSelected = false

    override fun getComponent(): JComponent = myComponent

    override fun isSelected(): Boolean = myIsSelected

    override fun setSelected(isSelected: Boolean) {
      myIsSelected = isSelected
      setNodeBorders(myComponent, isSelected)
    }

    fun createLabelNode(): JPanel {
      val colorScheme = myChart.asViewHandle().uiParams.colorScheme
      // Here content is used only for the panel background. The label block below asks the
      // provider a second time, so the provider is called twice per panel.
      val content = myContentProvider.getLabelWithIcon(myChart, myNode)

      val label = SimpleColoredComponent().apply {
        isOpaque = true
        isIconOpaque = true
        foreground = colorScheme.defaultForeground
        // Inside with, this is the provider's result, so this@apply is needed to reach the label.
        with(myContentProvider.getLabelWithIcon(myChart, myNode)) {
          text?.appendToComponent(this@apply)
          // A null icon leaves the label without an icon.
          icon?.let { icon ->
            // the callback replaces the icon once a deferred icon has been evaluated
            DiagramNodeDeferredIconsEvaluator.getInstance().registerEvaluationOrGetReadyIcon(icon) { readyIcon ->
              this@apply.icon = ScalableIconWrapper.wrap(readyIcon)
            }?.let {
              // When the evaluator returns an icon, it is shown at once. Otherwise the label has
              // no icon until the callback sets one.
              this@apply.icon = ScalableIconWrapper.wrap(it)
            }
          }
        }
      }

      return CellRendererPanel().apply {
        isOpaque = true
        isFocusable = false
        // A null backgroundColor falls back to the color scheme's default background.
        background = content.backgroundColor ?: colorScheme.defaultBackground

        layout = BorderLayout()
        setNodeBorders(this, false)

        add(label)
      }
    }

    private fun setNodeBorders(component: JPanel, isSelected: Boolean) {
      // The border color is chosen by the chart's UI parameters for this node, so selected and
      // unselected nodes can differ.
      val nodeBorderColor = myChart.asViewHandle().uiParams.getNodeBorderColor(myChart, myNode, isSelected)
      component.border = JBUI.Borders.customLine(nodeBorderColor)
    }
  }
}
