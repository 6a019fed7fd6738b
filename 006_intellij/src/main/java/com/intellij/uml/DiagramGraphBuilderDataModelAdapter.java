/*
 * Presents a wrapped graph builder's nodes and edges as a diagram data model. Nodes and edges are
 * read from the adapter on every call, names come from node tooltips, and adding an element yields
 * nothing. A refresh asks the adapter to update its graph and then raises a counter that the
 * modification tracker reports, so anything checking the tracker notices each refresh. The
 * optional managers are only stored and handed back.
 */
package com.intellij.uml;

import com.intellij.diagram.DiagramDataModel;
import com.intellij.diagram.DiagramEdge;
import com.intellij.diagram.DiagramItemOrderingManager;
import com.intellij.diagram.DiagramNode;
import com.intellij.diagram.DiagramNodeContentManager;
import com.intellij.diagram.DiagramProvider;
import com.intellij.diagram.DiagramScopeManager;
import com.intellij.diagram.DiagramVisibilityManager;
import com.intellij.openapi.util.ModificationTracker;
import java.util.Collection;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The data model of a {@link DiagramGraphBuilderAdapter}: its nodes and edges are the adapters of the wrapped graph
 * builder's graph, so elements are not added through it; a refresh updates the graph from the builder's own model.
 */
@SuppressWarnings({"unchecked", "rawtypes"})
final class DiagramGraphBuilderDataModelAdapter<N, E> extends DiagramDataModel<Object> {
  private final DiagramGraphBuilderAdapter<N, E> myBuilder;
  private final @Nullable DiagramVisibilityManager myVisibilityManager;
  private final @Nullable DiagramItemOrderingManager myOrderingManager;
  private final @Nullable DiagramScopeManager<?> myScopeManager;
  private final @Nullable DiagramNodeContentManager myNodeContentManager;
  // volatile, so a tracker read on another thread sees the latest count.
  private volatile long myModificationCount;

  DiagramGraphBuilderDataModelAdapter(@NotNull DiagramGraphBuilderAdapter<N, E> builder,
                                      @NotNull DiagramProvider<?> provider,
                                      @Nullable DiagramVisibilityManager visibilityManager,
                                      @Nullable DiagramItemOrderingManager orderingManager,
                                      @Nullable DiagramScopeManager<?> scopeManager,
                                      @Nullable DiagramNodeContentManager nodeContentManager) {
    // The unchecked cast lets the base class take a provider of any element type; nodes here are
    // handled as Object.
    super(builder.getProject(), (DiagramProvider<Object>)provider);
    myBuilder = builder;
    myVisibilityManager = visibilityManager;
    myOrderingManager = orderingManager;
    myScopeManager = scopeManager;
    myNodeContentManager = nodeContentManager;
  }

  @Override
  public @NotNull Collection<? extends DiagramNode<Object>> getNodes() {
    // The raw cast presents the adapter's node collection as this model's node type; no element is
    // checked or converted.
    return (Collection)myBuilder.getNodeObjects();
  }

  @Override
  public @NotNull Collection<? extends DiagramEdge<Object>> getEdges() {
    return (Collection)myBuilder.getEdgeObjects();
  }

  @Override
  public @NotNull String getNodeName(@NotNull DiagramNode<?> node) {
    // A node without a tooltip gets an empty name instead of null, since the result is @NotNull.
    String tooltip = node.getTooltip();
    return tooltip == null ? "" : tooltip;
  }

  @Override
  public @Nullable DiagramNode<Object> addElement(@Nullable Object element) {
    // Always null: elements come from the wrapped builder's graph, not from this model.
    return null;
  }

  @Override
  public void refreshDataModel() {
    // The count rises only after the graph update, so a changed count follows a finished update.
    myBuilder.updateGraph();
    myModificationCount++;
  }

  @Override
  public @NotNull ModificationTracker getModificationTracker() {
    // The tracker reads the field on each call, so it reflects later refreshes; the count starts
    // at 0.
    return () -> myModificationCount;
  }

  public @Nullable DiagramVisibilityManager getVisibilityManager() {
    return myVisibilityManager;
  }

  public @Nullable DiagramItemOrderingManager getItemOrderingManager() {
    return myOrderingManager;
  }

  public @Nullable DiagramScopeManager<?> getScopeManager() {
    return myScopeManager;
  }

  public @Nullable DiagramNodeContentManager getNodeContentManager() {
    return myNodeContentManager;
  }

  @Override
  public void dispose() {
  }
}
