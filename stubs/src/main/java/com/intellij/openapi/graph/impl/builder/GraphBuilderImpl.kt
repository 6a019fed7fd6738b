// Stand-in for the host's graph-library wrapper builder: mirrors the data model's nodes and edges in a Graph2D of
// 001_y and lays it out with the settings' layouter. It builds no group nodes and no collapsed edges.
package com.intellij.openapi.graph.impl.builder

import com.intellij.openapi.Disposable
import com.intellij.openapi.graph.base.Edge
import com.intellij.openapi.graph.base.Node
import com.intellij.openapi.graph.builder.GraphBuilder
import com.intellij.openapi.graph.builder.GraphDataModel
import com.intellij.openapi.graph.builder.GraphIdentifiable
import com.intellij.openapi.graph.builder.event.GraphBuilderEvent
import com.intellij.openapi.graph.builder.event.GraphBuilderListener
import com.intellij.openapi.graph.builder.GraphPresentationModel
import com.intellij.openapi.graph.builder.NodeGroupDescriptor
import com.intellij.openapi.graph.builder.edges.CollapsedEdge
import com.intellij.openapi.graph.layout.Layouter
import com.intellij.openapi.graph.services.GraphLayoutService
import com.intellij.openapi.graph.threading.GraphActionExecutor
import com.intellij.openapi.graph.threading.GraphThreadingType
import com.intellij.openapi.graph.view.Graph2D
import com.intellij.openapi.graph.view.Graph2DView
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.util.UserDataHolderBase
import java.util.concurrent.CompletableFuture

/**
 * Keeps a Graph2D in step with the data model through two insertion-ordered maps from model
 * objects to graph nodes and edges. updateGraph removes vanished edges before vanished nodes, then
 * adds each new node with its tooltip or toString as label, sized 20 plus 7 per character (a
 * 10-character label gives width 90), and each new edge whose two ends are both mapped, skipping
 * the others; every listener hears before, then after. Layout runs through GraphLayoutService,
 * async work through the action executor. Unlike the platform, node-size updates are ignored and
 * fitContent only resets zoom to 1.0 without moving the view.
 */
open class GraphBuilderImpl<N, E>(
  private val project: Project,
  private val graph: Graph2D,
  private val view: Graph2DView,
  private val dataModel: GraphDataModel<N, E>,
  private val presentationModel: GraphPresentationModel<N, E>,
  threadingType: GraphThreadingType?,
  @Suppress("UNUSED_PARAMETER") unused: Any?,
) : UserDataHolderBase(), GraphBuilder<N, E> {
  private val nodes = LinkedHashMap<N, Node>()
  private val edges = LinkedHashMap<E, Edge>()
  private val actionExecutor = GraphActionExecutor(threadingType)
  private val listeners = java.util.concurrent.CopyOnWriteArrayList<GraphBuilderListener>()
  private val editMode = EditMode()
  private var zoom = 1.0

  override fun getProject(): Project = project
  override fun getGraph(): Graph2D = graph
  override fun getView(): Graph2DView = view
  override fun getActionExecutor(): GraphActionExecutor = actionExecutor
  override fun getGraphDataModel(): GraphDataModel<N, E> = dataModel
  override fun getGraphPresentationModel(): GraphPresentationModel<N, E> = presentationModel
  fun getNodeObjects(): Collection<N> = nodes.keys.toList()
  fun getEdgeObjects(): Collection<E> = edges.keys.toList()
  override fun getNode(node: N): Node? = nodes[node]
  override fun getEdge(edge: E): Edge? = edges[edge]
  override fun getNodeObject(node: Node?): N? = nodes.entries.firstOrNull { it.value == node }?.key
  override fun getEdgeObject(edge: Edge?): E? = edges.entries.firstOrNull { it.value == edge }?.key
  override fun getGroupNode(group: NodeGroupDescriptor): Node? = null
  override fun getGroupNodeObject(node: Node): NodeGroupDescriptor? = null
  override fun getGroupNodeObjects(): Collection<NodeGroupDescriptor> = emptyList()
  override fun getCollapsedEdge(edge: CollapsedEdge): Edge? = null
  override fun getCollapsedEdgeObject(edge: Edge): CollapsedEdge? = null
  override fun getCollapsedEdgeObjects(): Collection<CollapsedEdge> = emptyList()

  /** Adds the model's new nodes and edges to the graph and removes those it no longer has. */
  override fun updateGraph() {
    val modelNodes = dataModel.getNodes().toSet()
    val modelEdges = dataModel.getEdges().toSet()
    edges.keys.filter { it !in modelEdges }.forEach { graph.removeEdge(edges.remove(it)!!) }
    nodes.keys.filter { it !in modelNodes }.forEach { graph.removeNode(nodes.remove(it)!!) }
    for (node in modelNodes) {
      if (node in nodes) continue
      val graphNode = graph.createNode()
      val label = presentationModel.getNodeTooltip(node) ?: node.toString()
      graph.yGraph.setSize(graphNode.yNode, 20.0 + 7 * label.length, 30.0)
      graph.yGraph.getRealizer(graphNode.yNode).setLabelText(label)
      nodes[node] = graphNode
    }
    for (edge in modelEdges) {
      if (edge in edges) continue
      val source = nodes[dataModel.getSourceNode(edge)] ?: continue
      val target = nodes[dataModel.getTargetNode(edge)] ?: continue
      val graphEdge = graph.createEdge(source, target)
      presentationModel.customizeEdgeRealizer(edge, graph.getRealizer(graphEdge))
      edges[edge] = graphEdge
    }
    fire(GraphBuilderEvent.GRAPH_UPDATED)
  }

  /** Updates the graph; [relayout] also lays it out with the settings' layouter. */
  fun updateGraph(relayout: Boolean, nodesForSizeUpdate: Collection<*>) {
    updateGraph()
    if (relayout) GraphLayoutService.getInstance().queryLayout(this).run()
  }

  fun updateGraphAsync(layouter: Layouter?, nodesForSizeUpdate: Collection<*>): CompletableFuture<Void> =
    actionExecutor.runGraphActionAsync { updateGraph(); updateView(layouter, nodesForSizeUpdate) }

  /** Lays the graph out with [layouter], if any, and repaints it. */
  fun updateView(layouter: Layouter?, nodesForSizeUpdate: Collection<*>) {
    layouter?.let { GraphLayoutService.GraphLayoutQueryParams(this, it).run() }
    updateView()
  }

  fun updateViewAsync(layouter: Layouter?, nodesForSizeUpdate: Collection<*>): CompletableFuture<Void> =
    actionExecutor.runGraphActionAsync { updateView(layouter, nodesForSizeUpdate) }

  /** Paints the realizers anew (the stand-in's realizers take their look when made). */
  open fun updateRealizers(updateAllNodes: Boolean) = updateView()

  fun getEditMode(): EditMode = editMode

  /** What a user may do to the graph in the view. */
  class EditMode {
    private var allowEdgeCreation = false
    fun doAllowEdgeCreation(): Boolean = allowEdgeCreation
    fun allowEdgeCreation(allow: Boolean) { allowEdgeCreation = allow }
  }

  /** Tells [listener] of this builder's actions until [parentDisposable] is disposed. */
  fun addGraphBuilderListener(listener: GraphBuilderListener, parentDisposable: Disposable) {
    listeners.add(listener)
    Disposer.register(parentDisposable) { listeners.remove(listener) }
  }

  private fun fire(event: GraphBuilderEvent) {
    listeners.forEach { it.beforeActionPerformed(this, event) }
    listeners.forEach { it.actionPerformed(this, event) }
  }

  open fun getNodeIdentity(node: Node): GraphIdentifiable.Node.Identity = GraphIdentifiable.Node.OfGraphNode(node)

  override fun initialize() {
    updateGraph()
    GraphLayoutService.getInstance().queryLayout(this).run()
  }

  override fun updateView() = graph.updateViews()
  override fun getZoom(): Double = zoom
  override fun setZoom(zoom: Double) { this.zoom = zoom; fire(GraphBuilderEvent.ZOOM_CHANGED) }
  override fun fitContent(animated: Boolean) { zoom = 1.0 }

  override fun queryGraphUpdate(): GraphBuilder.GraphUpdateQueryParams = object : GraphBuilder.GraphUpdateQueryParams {
    private var reload = false
    private var layouter: Layouter? = null

    override fun withDataReload() = also { reload = true }
    override fun withRelayout() = also { layouter = presentationModel.getSettings().currentLayouter }
    override fun withRelayout(layouter: Layouter) = also { this.layouter = layouter }
    override fun withAllNodeSizeUpdate() = this
    override fun withNodeSizeUpdate(vararg nodes: Any?) = this

    override fun run() {
      if (reload) updateGraph()
      layouter?.let { GraphLayoutService.GraphLayoutQueryParams(this@GraphBuilderImpl, it).run() }
      updateView()
    }

    override fun runAsync(): CompletableFuture<Void> = actionExecutor.runGraphActionAsync(::run)
  }

  override fun dispose() {
    (actionExecutor.executor as? java.util.concurrent.ExecutorService)?.shutdown()
  }
}
