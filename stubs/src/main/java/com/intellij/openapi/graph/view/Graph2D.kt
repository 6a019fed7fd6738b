// Stand-in for the host's graph-library wrapper graph: a y.view.Graph2D of 001_y, whose nodes and edges it wraps.
package com.intellij.openapi.graph.view

import com.intellij.openapi.graph.base.Edge
import com.intellij.openapi.graph.base.Node
import com.intellij.openapi.graph.geom.YPoint
import com.intellij.openapi.graph.layout.NodeLayout
import java.util.IdentityHashMap

class Graph2D {
  /** The wrapped graph; layouters of 001_y run on it. */
  val yGraph = y.view.Graph2D()
  private val nodes = IdentityHashMap<y.base.Node, Node>()
  private val edges = IdentityHashMap<y.base.Edge, Edge>()
  private val edgeRealizers = IdentityHashMap<y.base.Edge, EdgeRealizer>()
  val views = ArrayList<Graph2DView>()

  fun wrap(node: y.base.Node): Node = nodes.getOrPut(node) { Node(this, node) }
  fun wrap(edge: y.base.Edge): Edge = edges.getOrPut(edge) { Edge(this, edge) }

  fun createNode(): Node = wrap(yGraph.createNode()).also { yGraph.setSize(it.yNode, 80.0, 30.0) }
  fun createEdge(source: Node, target: Node): Edge = wrap(yGraph.createEdge(source.yNode, target.yNode))

  fun removeNode(node: Node) {
    node.edges().let { while (it.ok()) { edges.remove(it.edge().yEdge); edgeRealizers.remove(it.edge().yEdge); it.next() } }
    yGraph.removeNode(node.yNode)
    nodes.remove(node.yNode)
  }

  fun removeEdge(edge: Edge) {
    yGraph.removeEdge(edge.yEdge)
    edges.remove(edge.yEdge)
    edgeRealizers.remove(edge.yEdge)
  }

  fun getNodeArray(): Array<Node> = yGraph.nodeArray.map(::wrap).toTypedArray()
  fun getEdgeArray(): Array<Edge> = yGraph.edgeArray.map(::wrap).toTypedArray()

  fun getRealizer(node: Node): NodeRealizer = NodeRealizer(yGraph.getRealizer(node.yNode))
  fun getRealizer(edge: Edge?): EdgeRealizer = edgeRealizers.getOrPut(edge!!.yEdge) { EdgeRealizer(yGraph.getRealizer(edge.yEdge)) }

  fun getNodeLayout(node: Node): NodeLayout? = if (node.yNode.graph == null) null else getRealizer(node)

  fun getSourcePointAbs(edge: Edge): YPoint = yGraph.getSourcePointAbs(edge.yEdge).let { YPoint(it.x, it.y) }
  fun getTargetPointAbs(edge: Edge): YPoint = yGraph.getTargetPointAbs(edge.yEdge).let { YPoint(it.x, it.y) }

  fun updateViews() = views.forEach { it.updateView() }
}
