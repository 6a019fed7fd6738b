/*
 * One object serves as both the set-up and the finished configuration of a graph chart.
 * finishSetup hands back the same instance, so setters called through the configurator, including
 * those forwarded by GraphChartKtConfiguratorImpl, are exactly what the configuration's getters
 * later return. Action lists, view settings and event dispatchers are final and are returned live,
 * so callers change them in place rather than replace them. DiagramApiV1Service reads the view
 * settings and other values from here when it builds the diagram that shows the chart.
 */
package com.intellij.uml.v2;

import com.intellij.diagram.extras.providers.DiagramDnDProvider;
import com.intellij.diagram.v2.GraphChartConfiguration;
import com.intellij.diagram.v2.GraphChartConfigurator;
import com.intellij.diagram.v2.actions.GraphChartCanvasRightClickAction;
import com.intellij.diagram.v2.actions.GraphChartCreateNewNodeAction;
import com.intellij.diagram.v2.actions.GraphChartDragAndDropHandler;
import com.intellij.diagram.v2.actions.GraphChartEdgeRightClickAction;
import com.intellij.diagram.v2.actions.GraphChartNewElementSearchProvider;
import com.intellij.diagram.v2.actions.GraphChartNodeRightClickAction;
import com.intellij.diagram.v2.actions.GraphChartToolbarAction;
import com.intellij.diagram.v2.handles.GraphChartHandle;
import com.intellij.diagram.v2.layout.GraphChartLayoutOrientation;
import com.intellij.diagram.v2.layout.GraphChartLayoutService;
import com.intellij.diagram.v2.listeners.GraphChartCanvasListener;
import com.intellij.diagram.v2.listeners.GraphChartDisposeListener;
import com.intellij.diagram.v2.listeners.GraphChartRemoveListener;
import com.intellij.diagram.v2.painting.GraphChartEdgePainter;
import com.intellij.diagram.v2.painting.GraphChartGroupNodePainter;
import com.intellij.diagram.v2.painting.GraphChartNodePainter;
import com.intellij.diagram.v2.painting.GraphChartPainterService;
import com.intellij.diagram.v2.painting.GraphChartTooltipProvider;
import com.intellij.diagram.v2.tweaks.GraphChartMutableViewSettings;
import com.intellij.diagram.v2.tweaks.GraphChartUIParams;
import com.intellij.icons.AllIcons;
import com.intellij.navigation.ChooseByNameContributor;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.editor.colors.EditorColorsManager;
import com.intellij.openapi.editor.colors.EditorColorsScheme;
import com.intellij.openapi.graph.layout.Layouter;
import com.intellij.openapi.project.Project;
import com.intellij.util.EventDispatcher;
import com.intellij.util.graph.Network;
import java.awt.Color;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import javax.swing.Icon;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The set-up of a graph chart, which is also its configuration: the graph, the title, the painters, the actions and the
 * view settings the chart starts with. What is not set is the plain default: nodes as labels, edges in the default
 * style, no tooltips, no actions, a hierarchic layout from top to bottom.
 */
public final class GraphChartBuilderImpl<N, E> implements GraphChartConfigurator<N, E>, GraphChartConfiguration<N, E> {
  /**
   * The project and graph are fixed by the constructor and have no setters.
   */
  private final Project myProject;
  private final Network<N, E> myGraph;
  private String myChartTitle = "Graph";
  private Icon myChartIcon = AllIcons.FileTypes.Diagram;
  /**
   * Stays "Graph" unless setChartTypeName is called, so every chart that never sets it has the
   * same type name.
   */
  private String myChartTypeName = "Graph";
  /**
   * Each node's label is String.valueOf(node), with no icon, so a node whose toString is "A" shows
   * as "A" and a null node shows as "null".
   */
  private GraphChartNodePainter<N, E> myNodePainter =
    GraphChartPainterService.getInstance().getLabelWithIconNodePainter((chart, node) -> new GraphChartPainterService.LabelWithIconNodeStyleProvider.LabelWithIcon(null, String.valueOf(node), null));
  /**
   * Every edge gets the style of a style builder with nothing set, so all edges look alike until
   * the painter is replaced.
   */
  private GraphChartEdgePainter<N, E> myEdgePainter =
    GraphChartPainterService.getInstance().getDefaultEdgePainter((chart, edge) -> GraphChartPainterService.getInstance().createEdgeStyleBuilder().build());
  /**
   * All three group style values are null.
   */
  private GraphChartGroupNodePainter<N, E> myGroupNodePainter =
    GraphChartPainterService.getInstance().getDefaultGroupNodePainter((chart, group) -> new GraphChartGroupNodePainter.GroupNodeStyle(null, null, null));
  /**
   * Returns null for every node.
   */
  private GraphChartTooltipProvider<N, E> myTooltipProvider = (chart, node) -> null;
  /**
   * Built once per builder; getUiParams always returns this same instance.
   */
  private final GraphChartUIParams<N, E> myUiParams = new GraphChartUIParams<>() {
    @Override
    public @NotNull EditorColorsScheme getColorScheme() {
      // Read on every call, so a change of the global scheme shows up on the next lookup.
      return EditorColorsManager.getInstance().getGlobalScheme();
    }

    @Override
    public @NotNull Color getNodeBorderColor(@NotNull GraphChartHandle<N, E> chart, N node, boolean isSelected) {
      // The colour depends only on selection: selected nodes get one fixed colour and all others
      // are grey, whatever the colour scheme is.
      return isSelected ? new Color(0x2675BF) : Color.GRAY;
    }
  };
  /**
   * Mutable and returned as is by getChartViewSettings, so changes made in
   * GraphChartKtConfiguratorImpl.initialViewSettings are the layouter and orientation that
   * DiagramApiV1Service copies into the diagram's settings.
   */
  private final GraphChartMutableViewSettings myViewSettings = new GraphChartMutableViewSettings() {
    // Fetched from the layout service when the builder is constructed.
    private Layouter myLayouter = GraphChartLayoutService.getInstance().getHierarchicGroupBfsLayeredLayouter();
    private GraphChartLayoutOrientation myOrientation = GraphChartLayoutOrientation.TOP_TO_BOTTOM;

    @Override
    public @NotNull Layouter getCurrentLayouter() { return myLayouter; }

    @Override
    public void setCurrentLayouter(@NotNull Layouter layouter) { myLayouter = layouter; }

    @Override
    public @NotNull GraphChartLayoutOrientation getCurrentLayoutOrientation() { return myOrientation; }

    @Override
    public void setCurrentLayoutOrientation(@NotNull GraphChartLayoutOrientation orientation) { myOrientation = orientation; }
  };
  /**
   * Answers null for every data id.
   */
  private DataContext myDataContext = dataId -> null;
  /**
   * An empty subclass, so every handler method keeps the interface's own behaviour.
   */
  private GraphChartDragAndDropHandler<N, E> myDragAndDropHandler = new GraphChartDragAndDropHandler<>() {
  };
  /**
   * No setter exists in this class, so getDnDProvider returns null here.
   */
  private @Nullable DiagramDnDProvider<?> myDnDProvider;
  /**
   * Finds nothing for any input.
   */
  private GraphChartNewElementSearchProvider<N, E> myNewElementSearchProvider = entities -> Collections.emptyList();
  /**
   * Final lists that callers fill through their getters. Only the toolbar list also has a setter,
   * and that setter refills this same list instead of replacing it.
   */
  private final List<GraphChartToolbarAction<N, E>> myToolbarActions = new ArrayList<>();
  private final List<GraphChartNodeRightClickAction<N, E>> myActionsForNodeRightClick = new ArrayList<>();
  private final List<GraphChartEdgeRightClickAction<N, E>> myActionsForEdgeRightClick = new ArrayList<>();
  private final List<GraphChartCanvasRightClickAction<N, E>> myActionsForCanvasRightClick = new ArrayList<>();
  private final List<GraphChartCreateNewNodeAction<N, E>> myCreateNewNodeActions = new ArrayList<>();
  private final List<ChooseByNameContributor> myElementContributors = new ArrayList<>();
  /**
   * A class literal cannot carry type parameters, so the raw Class cast is needed; the unchecked
   * warning it raises is suppressed.
   */
  @SuppressWarnings("unchecked")
  private final EventDispatcher<GraphChartDisposeListener<N, E>> myDisposeEventDispatcher = EventDispatcher.create((Class)GraphChartDisposeListener.class);
  @SuppressWarnings("unchecked")
  private final EventDispatcher<GraphChartCanvasListener<N, E>> myCanvasEventDispatcher = EventDispatcher.create((Class)GraphChartCanvasListener.class);
  @SuppressWarnings("unchecked")
  private final EventDispatcher<GraphChartRemoveListener<N, E>> myRemoveEventDispatcher = EventDispatcher.create((Class)GraphChartRemoveListener.class);

  public GraphChartBuilderImpl(@NotNull Project project, @NotNull Network<N, E> graph) {
    myProject = project;
    myGraph = graph;
  }

  /**
   * Returns this object rather than a copy, so a setter called afterwards still changes the
   * configuration in use.
   */
  @Override
  public @NotNull GraphChartConfiguration<N, E> finishSetup() {
    return this;
  }

  public @NotNull Project getProject() { return myProject; }

  public @NotNull Network<N, E> getGraph() { return myGraph; }

  public @NotNull String getChartTitle() { return myChartTitle; }

  public void setChartTitle(@NotNull String title) { myChartTitle = title; }

  public @NotNull Icon getChartIcon() { return myChartIcon; }

  public void setChartIcon(@NotNull Icon icon) { myChartIcon = icon; }

  public @NotNull String getChartTypeName() { return myChartTypeName; }

  public void setChartTypeName(@NotNull String name) { myChartTypeName = name; }

  public @NotNull GraphChartNodePainter<N, E> getNodePainter() { return myNodePainter; }

  public void setNodePainter(@NotNull GraphChartNodePainter<N, E> painter) { myNodePainter = painter; }

  public @NotNull GraphChartEdgePainter<N, E> getEdgePainter() { return myEdgePainter; }

  public void setEdgePainter(@NotNull GraphChartEdgePainter<N, E> painter) { myEdgePainter = painter; }

  public @NotNull GraphChartGroupNodePainter<N, E> getGroupNodePainter() { return myGroupNodePainter; }

  public @NotNull GraphChartTooltipProvider<N, E> getTooltipProvider() { return myTooltipProvider; }

  public void setTooltipProvider(@NotNull GraphChartTooltipProvider<N, E> provider) { myTooltipProvider = provider; }

  public @NotNull GraphChartUIParams<N, E> getUiParams() { return myUiParams; }

  /**
   * The live mutable settings, not a snapshot.
   */
  public @NotNull GraphChartMutableViewSettings getChartViewSettings() { return myViewSettings; }

  public @NotNull DataContext getDataContext() { return myDataContext; }

  public @NotNull GraphChartDragAndDropHandler<N, E> getDragAndDropHandler() { return myDragAndDropHandler; }

  public @Nullable DiagramDnDProvider<?> getDnDProvider() { return myDnDProvider; }

  public @NotNull GraphChartNewElementSearchProvider<N, E> getNewElementSearchProvider() { return myNewElementSearchProvider; }

  /**
   * The live list: adding to it changes the configuration directly.
   */
  public @NotNull List<GraphChartToolbarAction<N, E>> getToolbarActions() { return myToolbarActions; }

  /**
   * Clears and refills the kept list, so a list returned earlier by getToolbarActions sees the new
   * actions, while later changes to the passed list are not seen.
   */
  public void setToolbarActions(@NotNull List<GraphChartToolbarAction<N, E>> actions) {
    myToolbarActions.clear();
    myToolbarActions.addAll(actions);
  }

  public @NotNull List<GraphChartNodeRightClickAction<N, E>> getActionsForNodeRightClick() { return myActionsForNodeRightClick; }

  public @NotNull List<GraphChartEdgeRightClickAction<N, E>> getActionsForEdgeRightClick() { return myActionsForEdgeRightClick; }

  public @NotNull List<GraphChartCanvasRightClickAction<N, E>> getActionsForCanvasRightClick() { return myActionsForCanvasRightClick; }

  public @NotNull List<GraphChartCreateNewNodeAction<N, E>> getCreateNewNodeActions() { return myCreateNewNodeActions; }

  public @NotNull List<ChooseByNameContributor> getElementContributors() { return myElementContributors; }

  /**
   * Dispose listeners added through GraphChartKtConfiguratorImpl.addDisposeListener are registered
   * on this dispatcher.
   */
  public @NotNull EventDispatcher<GraphChartDisposeListener<N, E>> getDisposeEventDispatcher() { return myDisposeEventDispatcher; }

  public @NotNull EventDispatcher<GraphChartCanvasListener<N, E>> getCanvasEventDispatcher() { return myCanvasEventDispatcher; }

  public @NotNull EventDispatcher<GraphChartRemoveListener<N, E>> getRemoveEventDispatcher() { return myRemoveEventDispatcher; }
}
