/*
 * Tests of graph charts that GraphChartFactory builds from a mutable network of strings. They
 * cover showing a chart in an editor with a layout, node titles, tooltips and selected border
 * colors, reloads spaced out in time with removal listeners, and where a reload puts a new node.
 * The helpers build a network from "from>to" strings and a chart titled AB whose painter labels
 * each node with its name in upper case.
 */
package com.intellij.uml.v2

import com.intellij.diagram.v2.GraphChartFactory
import com.intellij.diagram.v2.handles.GraphChartHandle
import com.intellij.diagram.v2.listeners.GraphChartRemoveListener
import com.intellij.diagram.v2.painting.GraphChartNodePainter
import com.intellij.diagram.v2.painting.GraphChartPainterService.LabelWithIconNodeStyleProvider.LabelWithIcon
import com.intellij.openapi.project.ProjectManager
import com.intellij.openapi.util.text.HtmlChunk
import com.intellij.uml.UmlFileEditorImpl
import com.intellij.uml.v2.handles.GraphChartHandleImpl
import com.intellij.util.graph.GraphFactory
import com.intellij.util.graph.MutableNetwork
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import java.nio.file.Files
import javax.swing.border.LineBorder

class GraphChartFactoryTest {
  private val project = ProjectManager.getInstance().loadAndOpenProject(Files.createTempDirectory("chart-test").toString())!!
  private val factory = GraphChartFactory.getInstance()

  /**
   * "a>b" adds an edge from a to b, named by the string itself.
   */
  private fun network(vararg edges: String): MutableNetwork<String, String> = GraphFactory.getInstance().emptyMutableNetwork<String, String>().apply {
    edges.forEach { addEdge(it.substringBefore('>'), it.substringAfter('>'), it) }
  }

  private fun chart(net: MutableNetwork<String, String>) = factory.graphChart(project, net) {
    setChartTitle("AB")
    // No icons; the upper-cased name is what the first test expects as each node's title, A and B.
    nodePainter { labelWithIconNodePainter { _, node -> LabelWithIcon(null, node.uppercase(), null) } }
  }

  /**
   * The top of the node's box in world coordinates, used to compare where nodes sit.
   */
  private fun GraphChartHandle<String, String>.y(node: String) = asViewHandle().getNodeBoundingBoxInWorld(node).y

  @Test
  fun `a two-node chart opens in an editor laid out, its nodes titled by the painter`() {
    // The future yields the chart paired with its editor; get blocks until both are shown.
    val shown = factory.instantiateAndShowInEditor(chart(network("a>b"))).toCompletableFuture().get()
    val chart = shown.first
    assertEquals(setOf("a", "b"), chart.graph.nodes())
    // The layout puts b, the edge's target, at a larger y than its source a.
    assertTrue(chart.y("b") > chart.y("a"))
    assertEquals(listOf("A", "B"), (shown.second as UmlFileEditorImpl).modelBuilder.nodeObjects.map { it.presentableTitle })
    val node = (chart.asViewHandle().nodePainter as GraphChartNodePainter.SwingBased<String, String>).createNodeComponent(chart, "a")
    // The lambda reads the border each time it is called, so it sees the change made by
    // setSelected.
    val border = { (node.getComponent().border as LineBorder).lineColor }
    val unselected = border()
    node.setSelected(true)
    // After selection the border has the selected color, and the color taken before selection
    // matches the unselected one.
    assertEquals(chart.asViewHandle().uiParams.getNodeBorderColor(chart, "a", true) to unselected, border() to chart.asViewHandle().uiParams.getNodeBorderColor(chart, "a", false))
  }

  @Test
  fun `a node's tooltip is the one the chart's tooltip provider gives`() {
    val chart = factory.instantiate(factory.graphChart(project, network("a>b")) { tooltipProvider { htmlBasedNodeTooltip { _, node -> HtmlChunk.text("node $node") } } })
    val builder = (chart as GraphChartHandleImpl<String, String>).diagramHandle
    // Each node's tooltip comes from the presentation model, which prefers the provider's tooltip
    // to the node's title.
    assertEquals(listOf("node a", "node b"), builder.nodeObjects.map { builder.presentationModel.getNodeTooltip(it) })
  }

  @Test
  fun `quick reloads show only the last graph, keeping the layout of what stays, and removals go to the remove listeners`() {
    val chart = factory.instantiate(chart(network("a>b")))
    val removed = mutableListOf<Set<String>>()
    chart.asViewHandle().addRemoveListener(null, object : GraphChartRemoveListener<String, String> {
      override fun onNodesRemoved(event: GraphChartRemoveListener.GraphChartRemoveNodesEvent<String, String>) { removed.add(event.nodes) }
    })
    // Positions of the kept nodes before any reload, compared after the reloads land.
    val a = chart.y("a") to chart.y("b")
    // The two reloads come close together, so only the second graph is expected to show.
    chart.asUpdateHandle().reloadDataFromGraph(network("a>b", "b>c"))
    val last = network("a>b", "b>d")
    chart.asUpdateHandle().reloadDataFromGraph(last)
    last.addEdge("d", "e", "d>e") // the caller goes on with its graph: the chart shows it as it was passed
    // After 100 ms the first graph still shows. After 1000 ms in all it shows a, b and d: not c
    // from the skipped reload, and not e, added after the call.
    Thread.sleep(100)
    assertEquals(setOf("a", "b"), chart.graph.nodes())
    Thread.sleep(900)
    assertEquals(setOf("a", "b", "d"), chart.graph.nodes())
    assertEquals(a, chart.y("a") to chart.y("b"))
    val builder = (chart as GraphChartHandleImpl<String, String>).diagramHandle
    // Neither reload removed a shown node, so the single set in removed comes from this removal of
    // d.
    builder.dataModel.removeNodes(builder.nodeObjects.filter { it.identifyingElement == "d" })
    assertEquals(listOf(setOf("d")), removed)
  }

  @Test
  fun `a reload places a new node free of the kept ones, which stay where they were`() {
    val chart = factory.instantiate(chart(network("alpha>beta")))
    fun box(node: String) = chart.asViewHandle().getNodeBoundingBoxInWorld(node)
    val kept = box("alpha") to box("beta")
    // gamma arrives as a new predecessor of alpha, while alpha and beta stay.
    chart.asUpdateHandle().reloadDataFromGraph(network("gamma>alpha", "alpha>beta"))
    Thread.sleep(1000)
    assertEquals(kept, box("alpha") to box("beta"))
    // The new node's box overlaps neither kept box.
    assertFalse(box("gamma").intersects(box("alpha")) || box("gamma").intersects(box("beta")))
  }
}
