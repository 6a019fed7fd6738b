// Stand-in for the host's handle of a graph chart: its project, title, graph, and the handles of its view, hierarchy,
// actions, selection and updates.
package com.intellij.diagram.v2.handles

import com.intellij.openapi.Disposable
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.UserDataHolder
import com.intellij.util.graph.Network
import javax.swing.Icon

interface GraphChartHandle<N, E> : UserDataHolder, Disposable {
  val project: Project
  val chartTitle: String
  val chartIcon: Icon
  val chartTypeName: String
  val graph: Network<N, E>
  fun asViewHandle(): GraphChartViewHandle<N, E>
  fun asHierarchyHandle(): GraphChartHierarchyHandle<N, E>
  fun asViewActionsHandle(): GraphChartViewActionsHandle<N, E>
  fun asUserActionsHandle(): GraphChartUserActionsHandle<N, E>
  fun asSelectionHandle(): GraphChartSelectionHandle<N, E>
  fun asUpdateHandle(): GraphChartUpdateHandle<N, E>
}
