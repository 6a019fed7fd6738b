// Stand-in for the host's user-actions handle of a graph chart: the actions it offers and their refresh.
package com.intellij.diagram.v2.handles;

import com.intellij.diagram.extras.providers.DiagramDnDProvider;
import com.intellij.diagram.v2.actions.GraphChartCanvasRightClickAction;
import com.intellij.diagram.v2.actions.GraphChartCreateNewNodeAction;
import com.intellij.diagram.v2.actions.GraphChartEdgeRightClickAction;
import com.intellij.diagram.v2.actions.GraphChartNewElementSearchProvider;
import com.intellij.diagram.v2.actions.GraphChartNodeRightClickAction;
import com.intellij.diagram.v2.actions.GraphChartToolbarAction;
import com.intellij.navigation.ChooseByNameContributor;
import java.util.List;

public interface GraphChartUserActionsHandle<N, E> {
  DiagramDnDProvider<?> getDnDProvider();

  GraphChartNewElementSearchProvider<N, E> getNewElementSearchProvider();

  List<GraphChartToolbarAction<N, E>> getToolbarActions();

  List<GraphChartNodeRightClickAction<N, E>> getActionsForNodeRightClick();

  List<GraphChartEdgeRightClickAction<N, E>> getActionsForEdgeRightClick();

  List<GraphChartCanvasRightClickAction<N, E>> getActionsForCanvasRightClick();

  List<GraphChartCreateNewNodeAction<N, E>> getCreateNewNodeActions();

  List<ChooseByNameContributor> getElementContributors();

  /** Makes the chart's toolbars show the actions' state anew. */
  void reloadActions();
}
