/*
 * Keeps a graph chart's mutable network and links it to a diagram builder made through the v1
 * diagram API adapters. The constructor copies the chart's project, title, icon and type name from
 * the chart builder. It also creates the sub-handles, each of which gets this handle, and starts a
 * coroutine that applies queued graph updates. initialize or restore must run before anything
 * reads diagramHandle or dataModel. After that, the conversion methods translate between the
 * caller's N and E values, the diagram adapter objects and the rendered Node and Edge objects.
 */
package com.intellij.uml.v2.handles

import com.intellij.diagram.DiagramBuilder
import com.intellij.diagram.DiagramEdge
import com.intellij.diagram.DiagramNode
import com.intellij.diagram.DiagramProvider
import com.intellij.diagram.util.DiagramUpdateService
import com.intellij.diagram.v2.elements.GraphChartGroupNode
import com.intellij.diagram.v2.handles.GraphChartHandle
import com.intellij.diagram.v2.listeners.GraphChartDisposeListener
import com.intellij.openapi.graph.base.Edge
import com.intellij.openapi.graph.base.Node
import com.intellij.openapi.graph.builder.NodeGroupDescriptor
import com.intellij.openapi.graph.builder.edges.CollapsedEdge
import com.intellij.openapi.graph.impl.threading.GraphThreadingService
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.util.UserDataHolderBase
import com.intellij.uml.statistics.DiagramUsagesCollector
import com.intellij.uml.v2.GraphChartBuilderImpl
import com.intellij.uml.v2.listeners.GraphChartDisposeEventImpl
import com.intellij.uml.v2.oldapiadapters.DiagramApiV1Service
import com.intellij.uml.v2.oldapiadapters.GraphChartAdapterForDiagramDataModel
import com.intellij.uml.v2.oldapiadapters.GraphChartAdapterForDiagramEdge
import com.intellij.uml.v2.oldapiadapters.GraphChartAdapterForDiagramNode
import com.intellij.util.cancelOnDispose
import com.intellij.util.EventDispatcher
import com.intellij.util.graph.GraphFactory
import com.intellij.util.graph.MutableNetwork
import com.intellij.util.graph.Network
import com.intellij.util.io.await
import javax.swing.Icon
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.consumeAsFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.yield

internal class GraphChartHandleImpl<N, E>(
  private val myChartBuilder: GraphChartBuilderImpl<N, E>
) : UserDataHolderBase(), GraphChartHandle<N, E> {
  private val myProject: Project
  private val myTitle: String
  private val myIcon: Icon
  private val myChartTypeName: String
  /**
   * Holds at most one pending update; a null element means reload the current graph without
   * replacing it.
   */
  private val myGraphUpdates: Channel<Network<N, E>?>

  /**
   * Replaced with a fresh copy on each applied update or initialize, so an earlier reference
   * returned by graph is not updated.
   */
  internal var myGraph: MutableNetwork<N, E>

  private val myViewHandle: GraphChartViewHandleImpl<N, E>
  private val myHierarchyHandle: GraphChartHierarchyHandleImpl<N, E>
  private val myViewActionsHandle: GraphChartViewActionsHandleImpl<N, E>
  private val myUserActionsHandle: GraphChartUserActionsHandleImpl<N, E>
  private val mySelectionHandle: GraphChartSelectionHandleImpl<N, E>
  private val myUpdateHandle: GraphChartUpdateHandleImpl<N, E>
  private val myDisposeEventDispatcher: EventDispatcher<GraphChartDisposeListener<N, E>>

  private var diagramProvider: DiagramProvider<*>? = null
  /**
   * Assigned in initBuilder; reading it earlier throws UninitializedPropertyAccessException.
   */
  internal lateinit var diagramHandle: DiagramBuilder

  init {
    myProject = myChartBuilder.project
    myTitle = myChartBuilder.chartTitle
    myIcon = myChartBuilder.chartIcon
    myChartTypeName = myChartBuilder.chartTypeName
    // With capacity 1 and DROP_OLDEST, a newer send replaces an unconsumed one instead of
    // suspending, so trySend succeeds while the channel is open.
    myGraphUpdates = Channel(1, BufferOverflow.DROP_OLDEST)
    myGraph = GraphFactory.getInstance().emptyMutableNetwork()

    myViewHandle = GraphChartViewHandleImpl(this, myChartBuilder)
    myHierarchyHandle = GraphChartHierarchyHandleImpl(this)
    myViewActionsHandle = GraphChartViewActionsHandleImpl(this)
    myUserActionsHandle = GraphChartUserActionsHandleImpl(this, myChartBuilder)
    mySelectionHandle = GraphChartSelectionHandleImpl(this, myChartBuilder)
    myUpdateHandle = GraphChartUpdateHandleImpl(this)
    myDisposeEventDispatcher = myChartBuilder.disposeEventDispatcher

    // Debounced reloads: only the latest pending graph update is applied on the graph dispatcher
    GraphThreadingService.getGraphScope(project).launch {
      // debounce emits only after 200 ms without a newer value, and collectLatest cancels a reload
      // still running when a newer one arrives. For example, sends at 0, 100 and 250 ms yield one
      // reload at about 450 ms with the 250 ms value.
      myGraphUpdates.consumeAsFlow().debounce(200).collectLatest { newInputGraph ->
        withContext(diagramHandle.actionExecutor.graphDispatcher) {
          if (newInputGraph != null) {
            // The value was already copied in reloadDataFromGraph; copying again gives myGraph its
            // own mutable instance.
            myGraph = GraphFactory.getInstance().copyOf(newInputGraph)
          }
          dataModel.reloadDataFromGraph()
          // Suspension point where a newer update can cancel this one before the refresh is
          // requested.
          yield()
          val future = DiagramUpdateService.getInstance().requestDataModelRefreshPreservingLayout(diagramHandle).runAsync()
          // Awaiting keeps the block active until the refresh completes, so the next update is not
          // applied while this refresh is still in progress.
          future.await()
        }
      }
    }.cancelOnDispose(this)
  }

  /**
   * Builds the diagram, takes a copy of the chart builder's graph, loads it into the data model
   * and records a usage event.
   */
  internal fun initialize() {
    initBuilder()

    myGraph = GraphFactory.getInstance().copyOf(myChartBuilder.graph)
    dataModel.reloadDataFromGraph()

    DiagramUsagesCollector.logShowGraphChart(this)
  }

  /**
   * Same as initialize but keeps the current myGraph and logs nothing.
   */
  internal fun restore() {
    initBuilder()
    dataModel.reloadDataFromGraph()
  }

  private fun initBuilder() {
    val (provider, builder) = DiagramApiV1Service.createDiagramBuilderForGraphChart(this, myChartBuilder)
    diagramProvider = provider
    diagramHandle = builder
    // Disposing the builder disposes this handle, which fires the dispose listeners and, through
    // cancelOnDispose, stops the update coroutine.
    Disposer.register(builder, this)
    // Registered before the selection handle initializes, so the selection handle can already
    // reach this handle through the builder.
    DiagramApiV1Service.setGraphChartHandle(this, diagramHandle)
    mySelectionHandle.initialize()
  }

  override val project: Project
    get() = myProject

  override val chartTitle: String
    get() = myTitle

  override val chartIcon: Icon
    get() = myIcon

  override val chartTypeName: String
    get() = myChartTypeName

  override val graph: MutableNetwork<N, E>
    get() = myGraph

  override fun asViewHandle(): GraphChartViewHandleImpl<N, E> = myViewHandle

  override fun asHierarchyHandle(): GraphChartHierarchyHandleImpl<N, E> = myHierarchyHandle

  override fun asViewActionsHandle(): GraphChartViewActionsHandleImpl<N, E> = myViewActionsHandle

  override fun asUserActionsHandle(): GraphChartUserActionsHandleImpl<N, E> = myUserActionsHandle

  override fun asSelectionHandle(): GraphChartSelectionHandleImpl<N, E> = mySelectionHandle

  override fun asUpdateHandle(): GraphChartUpdateHandleImpl<N, E> = myUpdateHandle

  /**
   * Notifies listeners from the chart builder's dispatcher with an event that wraps this handle.
   */
  override fun dispose() {
    myDisposeEventDispatcher.multicaster.onDispose(GraphChartDisposeEventImpl(this))
  }

  /**
   * Unchecked cast; the data model is expected to be the graph chart adapter set up by
   * DiagramApiV1Service.
   */
  internal val dataModel: GraphChartAdapterForDiagramDataModel<N, E>
    get() = diagramHandle.dataModel as GraphChartAdapterForDiagramDataModel<N, E>

  private fun toDiagramNode(node: N): GraphChartAdapterForDiagramNode<N, E> {
    return dataModel.toDiagramNode(node)
  }

  private fun toDiagramEdge(edge: E): GraphChartAdapterForDiagramEdge<N, E> {
    return dataModel.toDiagramEdge(edge)
  }

  /**
   * The !! throws NullPointerException if the diagram has no rendered node for this value, for
   * example before the data model has reloaded it.
   */
  internal fun toGraphNode(node: N): Node {
    return diagramHandle.getNode(toDiagramNode(node))!!
  }

  internal fun toGraphEdge(edge: E): Edge {
    return diagramHandle.getEdge(toDiagramEdge(edge))!!
  }

  internal fun toGraphCollapsedEdge(edge: CollapsedEdge): Edge {
    return diagramHandle.getCollapsedEdge(edge)!!
  }

  internal fun fromDiagramNode(diagramNode: DiagramNode<*>): N {
    return dataModel.fromDiagramNode(diagramNode)
  }

  internal fun fromDiagramEdge(diagramEdge: DiagramEdge<*>): E {
    return dataModel.fromDiagramEdge(diagramEdge)
  }

  internal fun fromDiagramGroupNode(diagramGroupNode: NodeGroupDescriptor): GraphChartGroupNode<N> {
    return dataModel.fromDiagramGroupNode(diagramGroupNode)
  }

  /**
   * Goes from rendered node to diagram node object, then to the caller's node; throws if the node
   * has no diagram object.
   */
  internal fun fromGraphNode(graphNode: Node): N {
    return fromDiagramNode(diagramHandle.getNodeObject(graphNode)!!)
  }

  internal fun fromGraphEdge(graphEdge: Edge): E {
    return fromDiagramEdge(diagramHandle.getEdgeObject(graphEdge)!!)
  }

  /**
   * Works only for nodes that render a group, since getGroupNodeObject must return non-null.
   */
  internal fun fromGraphGroupNode(graphNode: Node): GraphChartGroupNode<N> {
    return fromDiagramGroupNode(diagramHandle.getGroupNodeObject(graphNode)!!)
  }

  internal fun fromGraphCollapsedEdge(graphEdge: Edge): CollapsedEdge {
    return diagramHandle.getCollapsedEdgeObject(graphEdge)!!
  }

  /**
   * Asynchronously reload data from a new graph passed as argument.
   *
   * CAUTION: the argument graph is used by the caller thread.
   * In case with new thread where the actual data reloading will happen, you need a copy of the graph.
   */
  internal fun reloadDataFromGraph(newInputGraph: Network<N, E>?) {
    // The copy is made on the caller's thread, so the caller may keep changing its graph
    // afterwards. A null argument queues a reload of the current graph, and the send result is
    // ignored.
    myGraphUpdates.trySend(newInputGraph?.let { GraphFactory.getInstance().copyOf(it) })
  }
}
