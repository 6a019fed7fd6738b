package com.intellij.uml.v2.handles

import com.intellij.diagram.v2.handles.GraphChartViewActionsHandle

/** The view actions of a chart. */
internal class GraphChartViewActionsHandleImpl<N, E>(private val myMainHandle: GraphChartHandleImpl<N, E>) : GraphChartViewActionsHandle<N, E>
