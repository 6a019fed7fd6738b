// Stand-in for the host's graph-library wrapper builder: keeps a Graph2D in step with a data model and lays it out.
package com.intellij.openapi.graph.builder

import com.intellij.openapi.Disposable
import com.intellij.openapi.graph.base.Edge
import com.intellij.openapi.graph.base.Node
import com.intellij.openapi.graph.builder.edges.CollapsedEdge
import com.intellij.openapi.graph.layout.Layouter
import com.intellij.openapi.graph.threading.GraphActionExecutor
import com.intellij.openapi.graph.view.Graph2D
import com.intellij.openapi.graph.view.Graph2DView
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.UserDataHolder
import java.util.concurrent.CompletableFuture

/**
 * Declares what a builder offers: its project, Graph2D, view and executor, lookups both ways
 * between model objects and graph nodes or edges, and updates chosen by with-calls, then run now
 * or on the executor.
 */
interface GraphBuilder<N, E> : Disposable, UserDataHolder {
  fun getProject(): Project
  fun getGraph(): Graph2D
  fun getView(): Graph2DView
  fun getActionExecutor(): GraphActionExecutor
  fun getGraphDataModel(): GraphDataModel<N, E>
  fun getGraphPresentationModel(): GraphPresentationModel<N, E>
  fun getNode(node: N): Node?
  fun getEdge(edge: E): Edge?
  fun getNodeObject(node: Node?): N?
  fun getEdgeObject(edge: Edge?): E?
  fun getGroupNode(group: NodeGroupDescriptor): Node?
  fun getGroupNodeObject(node: Node): NodeGroupDescriptor?
  fun getGroupNodeObjects(): Collection<NodeGroupDescriptor>
  fun getCollapsedEdge(edge: CollapsedEdge): Edge?
  fun getCollapsedEdgeObject(edge: Edge): CollapsedEdge?
  fun getCollapsedEdgeObjects(): Collection<CollapsedEdge>
  fun queryGraphUpdate(): GraphUpdateQueryParams
  fun updateGraph()
  fun initialize()
  fun updateView()
  fun getZoom(): Double
  fun setZoom(zoom: Double)
  fun fitContent(animated: Boolean)

  /** An update: what it does is chosen by its with-calls, then run. */
  interface GraphUpdateQueryParams {
    fun withDataReload(): GraphUpdateQueryParams
    fun withRelayout(): GraphUpdateQueryParams
    fun withRelayout(layouter: Layouter): GraphUpdateQueryParams
    fun withAllNodeSizeUpdate(): GraphUpdateQueryParams
    fun withNodeSizeUpdate(vararg nodes: Any?): GraphUpdateQueryParams
    fun run()
    fun runAsync(): CompletableFuture<Void>
  }
}
