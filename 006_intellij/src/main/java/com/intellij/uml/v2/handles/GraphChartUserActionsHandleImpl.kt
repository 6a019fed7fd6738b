/*
 * Holds the user-interaction setup of one graph chart: the drag-and-drop provider, the new-element
 * search provider, the toolbar, right-click and create-node action lists, and the name
 * contributors. All of these are taken once from a GraphChartBuilderImpl when the object is built.
 * Each getter hands back the stored value as is, so nothing is re-read from the builder
 * afterwards. Only reloadActions reaches beyond these fields, going through the main handle to
 * refresh editor toolbars.
 */
package com.intellij.uml.v2.handles

import com.intellij.diagram.extras.providers.DiagramDnDProvider
import com.intellij.diagram.v2.actions.GraphChartCanvasRightClickAction
import com.intellij.diagram.v2.actions.GraphChartCreateNewNodeAction
import com.intellij.diagram.v2.actions.GraphChartEdgeRightClickAction
import com.intellij.diagram.v2.actions.GraphChartNewElementSearchProvider
import com.intellij.diagram.v2.actions.GraphChartNodeRightClickAction
import com.intellij.diagram.v2.actions.GraphChartToolbarAction
import com.intellij.diagram.v2.handles.GraphChartUserActionsHandle
import com.intellij.navigation.ChooseByNameContributor
import com.intellij.uml.v2.GraphChartBuilderImpl

internal class GraphChartUserActionsHandleImpl<N, E>(
  private val myMainHandle: GraphChartHandleImpl<N, E>,
  chartBuilder: GraphChartBuilderImpl<N, E>
) : GraphChartUserActionsHandle<N, E> {

  /**
   * May be null when the builder has no drag-and-drop provider, and getDnDProvider then returns
   * null too.
   */
  private val myDnDProvider: DiagramDnDProvider<*>? = chartBuilder.dnDProvider
  private val myNewElementSearchProvider: GraphChartNewElementSearchProvider<N, E> = chartBuilder.newElementSearchProvider
  /**
   * Each list is copied into a new ArrayList at construction, so later changes to the builder's
   * lists do not show up here. The getters return these same copies, typed as read-only List.
   */
  private val myToolbarActions: MutableList<GraphChartToolbarAction<N, E>> = ArrayList(chartBuilder.getToolbarActions())
  private val myActionsForNodeRightClick: MutableList<GraphChartNodeRightClickAction<N, E>> = ArrayList(chartBuilder.getActionsForNodeRightClick())
  private val myActionsForEdgeRightClick: MutableList<GraphChartEdgeRightClickAction<N, E>> = ArrayList(chartBuilder.getActionsForEdgeRightClick())
  private val myActionsForCanvasRightClick: MutableList<GraphChartCanvasRightClickAction<N, E>> = ArrayList(chartBuilder.getActionsForCanvasRightClick())
  private val myCreateNewNodeActions: MutableList<GraphChartCreateNewNodeAction<N, E>> = ArrayList(chartBuilder.createNewNodeActions)
  private val myElementContributors: MutableList<ChooseByNameContributor> = ArrayList(chartBuilder.elementContributors)

  override fun getDnDProvider(): DiagramDnDProvider<*>? {
    return myDnDProvider
  }

  override fun getNewElementSearchProvider(): GraphChartNewElementSearchProvider<N, E> {
    return myNewElementSearchProvider
  }

  override fun getToolbarActions(): List<GraphChartToolbarAction<N, E>> {
    return myToolbarActions
  }

  override fun getActionsForNodeRightClick(): List<GraphChartNodeRightClickAction<N, E>> {
    return myActionsForNodeRightClick
  }

  override fun getActionsForEdgeRightClick(): List<GraphChartEdgeRightClickAction<N, E>> {
    return myActionsForEdgeRightClick
  }

  override fun getActionsForCanvasRightClick(): List<GraphChartCanvasRightClickAction<N, E>> {
    return myActionsForCanvasRightClick
  }

  override fun getCreateNewNodeActions(): List<GraphChartCreateNewNodeAction<N, E>> {
    return myCreateNewNodeActions
  }

  override fun getElementContributors(): List<ChooseByNameContributor> {
    return myElementContributors
  }

  /**
   * Asks the diagram provider's toolbar actions provider to update every diagram editor toolbar in
   * the main handle's project. It does not refill the action lists held in this object.
   */
  override fun reloadActions() {
    myMainHandle.diagramHandle.getProvider().getExtras().getToolbarActionsProvider().updateAllDiagramEditorToolbars(myMainHandle.project)
  }
}
