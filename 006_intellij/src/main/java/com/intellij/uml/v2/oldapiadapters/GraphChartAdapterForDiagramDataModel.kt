/*
 * Adapts a graph chart to the older DiagramDataModel API by keeping bidirectional maps between
 * chart elements (nodes, edges, group nodes) and the adapter objects the diagram code works with.
 * reloadDataFromGraph rebuilds these maps from the chart's graph and hierarchy, and it reuses
 * existing adapters so their identity survives a reload. The to/from helpers translate in either
 * direction and throw for unmapped elements. Remove requests are not applied to the maps; they are
 * translated back to chart elements and sent as remove events to the chart's listeners. The chart
 * must be assigned before any of this runs.
 */
package com.intellij.uml.v2.oldapiadapters

import com.intellij.diagram.DiagramDataModel
import com.intellij.diagram.DiagramEdge
import com.intellij.diagram.DiagramNode
import com.intellij.diagram.v2.elements.GraphChartCollapsedEdge
import com.intellij.diagram.v2.elements.GraphChartGroupNode
import com.intellij.diagram.v2.elements.GraphChartHierarchyNode
import com.intellij.diagram.v2.listeners.GraphChartRemoveListener
import com.intellij.openapi.graph.builder.NodeGroupDescriptor
import com.intellij.openapi.graph.builder.edges.CollapsedEdge
import com.intellij.uml.v2.GraphChartBuilderImpl
import com.intellij.uml.v2.elements.asLeafNode
import com.intellij.uml.v2.handles.GraphChartHandleImpl
import com.intellij.uml.v2.listeners.GraphChartRemoveEdgesEventImpl
import com.intellij.uml.v2.listeners.GraphChartRemoveGroupNodesEventImpl
import com.intellij.uml.v2.listeners.GraphChartRemoveNodesEventImpl
import com.intellij.util.containers.BidirectionalMap
import com.intellij.util.graph.MutableNetwork

class GraphChartAdapterForDiagramDataModel<N, E>(
  chartBuilder: GraphChartBuilderImpl<N, E>,
  internal val provider: GraphChartAdapterForDiagramProvider<N, E>
) : DiagramDataModel<Any>(chartBuilder.project, provider) {

  /**
   * Reading this before it is assigned throws UninitializedPropertyAccessException, so every
   * method that touches the chart depends on it being set first.
   */
  internal lateinit var chart: GraphChartHandleImpl<N, E>

  /**
   * Each of these maps is replaced as a whole by reloadDataFromGraph, so lookups reflect the graph
   * as it was at the last reload.
   */
  private var myNodes: BidirectionalMap<N, GraphChartAdapterForDiagramNode<N, E>> = BidirectionalMap()
  private var myEdges: BidirectionalMap<E, GraphChartAdapterForDiagramEdge<N, E>> = BidirectionalMap()
  private var myGroupNodes: BidirectionalMap<GraphChartGroupNode<N>, GraphChartAdapterForDiagramGroupNode<N, E>> = BidirectionalMap()
  private var myCollapsedEdges: BidirectionalMap<GraphChartCollapsedEdge<E>, CollapsedEdge> = BidirectionalMap()
  /**
   * Maps a member of a group, as listed by the hierarchy, to the group that contains it; both
   * getGroup overloads read it.
   */
  private var myNodes2GroupNodes: BidirectionalMap<GraphChartHierarchyNode<N>, GraphChartGroupNode<N>> = BidirectionalMap()

  /**
   * The `!!` throws if the node was not present at the last reload.
   */
  internal fun toDiagramNode(node: N) = myNodes[node]!!

  internal fun toDiagramEdge(edge: E) = myEdges[edge]!!

  internal fun toDiagramGroupNode(groupNode: GraphChartGroupNode<N>) = myGroupNodes[groupNode]!!

  /**
   * single() throws unless exactly one key maps to the adapter; a reload stores each adapter under
   * one key only.
   */
  internal fun fromDiagramNode(diagramNode: DiagramNode<*>) = myNodes.getKeysByValue(diagramNode as GraphChartAdapterForDiagramNode<N, E>)!!.single()

  internal fun fromDiagramEdge(diagramEdge: DiagramEdge<*>) = myEdges.getKeysByValue(diagramEdge as GraphChartAdapterForDiagramEdge<N, E>)!!.single()

  internal fun fromDiagramGroupNode(diagramGroupNode: NodeGroupDescriptor) =
    myGroupNodes.getKeysByValue(diagramGroupNode as GraphChartAdapterForDiagramGroupNode<N, E>)!!.single()

  internal fun fromDiagramCollapsedEdge(diagramCollapsedEdge: CollapsedEdge) =
    myCollapsedEdges.getKeysByValue(diagramCollapsedEdge)!!.single()

  override fun getNodes() =
    myNodes.values

  override fun getNodeName(n: DiagramNode<*>) =
    n.tooltip ?: ""

  override fun getModificationTracker() =
    NEVER_CHANGED

  /**
   * Always returns null, so adding a single element is not handled by this model.
   */
  override fun addElement(element: Any?) =
    null

  /**
   * Converts raw elements into chart nodes, drops nulls, and wraps each node's adapter in its own
   * list. For example, a conversion result of [a, null, b] yields [[A], [B]]. An unmapped node
   * makes toDiagramNode throw.
   */
  override fun addMultiNodeElements(elements: List<*>) =
    chart.asUserActionsHandle().newElementSearchProvider
      .contentModelEntityConverter(elements.filterNotNull())
      .filterNotNull().map {
        toDiagramNode(it as N)
      }.map {
        listOf(it)
      }

  override fun removeNodes(nodes: Collection<*>) {
    // toSet merges duplicates; the maps stay unchanged until the listeners trigger a later reload.
    val nodeObjects = nodes.map {
      fromDiagramNode(it as DiagramNode<*>)
    }.toSet()
    (chart.asViewHandle().removeEventDispatcher.multicaster as GraphChartRemoveListener).onNodesRemoved(
      GraphChartRemoveNodesEventImpl(chart, nodeObjects)
    )
  }

  override fun removeEdges(edges: Collection<*>) {
    val edgeObjects = edges.map {
      fromDiagramEdge(it as DiagramEdge<*>)
    }.toSet()
    (chart.asViewHandle().removeEventDispatcher.multicaster as GraphChartRemoveListener).onEdgesRemoved(
      GraphChartRemoveEdgesEventImpl(chart, edgeObjects)
    )
  }

  override fun removeGroupNodes(groupNodes: Collection<*>) {
    val groupObjects = groupNodes.map {
      fromDiagramGroupNode(it as NodeGroupDescriptor)
    }.toSet()
    (chart.asViewHandle().removeEventDispatcher.multicaster as GraphChartRemoveListener).onGroupNodesRemoved(
      GraphChartRemoveGroupNodesEventImpl(chart, groupObjects)
    )
  }

  override fun refreshDataModel() {}

  override fun getGroup(diagramNode: DiagramNode<Any>): GraphChartAdapterForDiagramGroupNode<N, E>? {
    // Unlike fromDiagramNode, this returns null for foreign or unmapped nodes instead of throwing.
    if (diagramNode !is GraphChartAdapterForDiagramNode<*, *>) return null
    val node = myNodes.getKeysByValue(diagramNode as GraphChartAdapterForDiagramNode<N, E>)?.singleOrNull()
               ?: return null
    return myNodes2GroupNodes[(node as N).asLeafNode()]?.let { toDiagramGroupNode(it) }
  }

  override fun getGroup(diagramGroupNode: NodeGroupDescriptor): NodeGroupDescriptor? {
    if (diagramGroupNode !is GraphChartAdapterForDiagramGroupNode<*, *>) return null
    // Finds the group that lists this group as a member, which gives the parent group, or null.
    return myGroupNodes.getKeysByValue(
      diagramGroupNode as GraphChartAdapterForDiagramGroupNode<N, E>)
                  ?.singleOrNull()
                  ?.let { myNodes2GroupNodes[it] }
                  ?.let { toDiagramGroupNode(it) }
  }

  override fun getEdges(): Collection<DiagramEdge<Any>> = myEdges.values

  override fun getGroupNodes(): Collection<NodeGroupDescriptor> = myGroupNodes.values

  @Suppress("UNCHECKED_CAST")
  fun reloadDataFromGraph() {
    // Reuses each old adapter when there is one; adapters for nodes that left the graph are
    // dropped.
    myNodes =
        chart.graph.nodes().fold(BidirectionalMap()) { acc, node ->
          (myNodes[node] ?: GraphChartAdapterForDiagramNode(node, this)).let {
            acc[node] = it
          }
          acc
        }
    myEdges =
        chart.graph.edges().fold(BidirectionalMap()) { acc, edge ->
          (myEdges[edge] ?: run {
            // Edges are built after nodes so that their endpoint adapters can be taken from the
            // new node map.
            val endpoints = (this@GraphChartAdapterForDiagramDataModel.chart.graph as MutableNetwork<N, E>)
              .incidentNodes(edge)
            GraphChartAdapterForDiagramEdge(edge, myNodes[endpoints.nodeU() as N]!!, myNodes[endpoints.nodeV() as N]!!, this)
          }).let {
            acc[edge] = it
          }
          acc
        }
    myGroupNodes = chart.asHierarchyHandle().allNodeGroups.fold(BidirectionalMap()) { acc, groupNode ->
      var node: GraphChartGroupNode<N>? = groupNode
      // Collects the chain from this group up to its root.
      val groupNodes = mutableListOf<GraphChartGroupNode<N>>()
      while (node != null) {
        groupNodes.add(node)
        node = node.parent
      }
      // Walk from the outermost group inwards so each parent adapter exists before its children.
      for (i in groupNodes.lastIndex downTo 0) {
        // Skips ancestors that an earlier chain already added, so a shared parent gets only one
        // adapter.
        if (groupNodes[i] !in acc) {
          (myGroupNodes[groupNodes[i]]
           ?: GraphChartAdapterForDiagramGroupNode(groupNodes[i], acc[groupNodes[i].parent], this))
            .let { acc[groupNodes[i]] = it }
        }
      }
      acc
    }
    // Iterates every group, ancestors included; if a member appears in several groups, the last
    // group processed overwrites the earlier ones.
    myNodes2GroupNodes = myGroupNodes.keys.fold(BidirectionalMap()) { acc, groupNode ->
      chart.asHierarchyHandle().getNodesInGroup(groupNode).forEach {
        acc[it] = groupNode
      }
      acc
    }
  }

  override fun dispose() {}
}
