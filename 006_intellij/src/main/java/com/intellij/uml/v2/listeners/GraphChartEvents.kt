/*
 * Plain event objects that tell dispose and remove listeners which chart was disposed, or which
 * nodes, edges or groups were removed from it.
 */
package com.intellij.uml.v2.listeners

import com.intellij.diagram.v2.elements.GraphChartGroupNode
import com.intellij.diagram.v2.handles.GraphChartHandle
import com.intellij.diagram.v2.listeners.GraphChartDisposeListener
import com.intellij.diagram.v2.listeners.GraphChartRemoveListener

class GraphChartDisposeEventImpl<N, E>(override val chart: GraphChartHandle<N, E>) : GraphChartDisposeListener.GraphChartDisposeEvent<N, E>

/**
 * The removed items come as a set, so a single event can report several nodes; the same holds for
 * the edge and group events below.
 */
class GraphChartRemoveNodesEventImpl<N, E>(override val chart: GraphChartHandle<N, E>, override val nodes: Set<N>) :
  GraphChartRemoveListener.GraphChartRemoveNodesEvent<N, E>

class GraphChartRemoveEdgesEventImpl<N, E>(override val chart: GraphChartHandle<N, E>, override val edges: Set<E>) :
  GraphChartRemoveListener.GraphChartRemoveEdgesEvent<N, E>

class GraphChartRemoveGroupNodesEventImpl<N, E>(override val chart: GraphChartHandle<N, E>, override val groupNodes: Set<GraphChartGroupNode<N>>) :
  GraphChartRemoveListener.GraphChartRemoveGroupNodesEvent<N, E>
