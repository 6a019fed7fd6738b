// Stand-in for the host's diagram update query (the host's diagram builder returns it): what an update of a
// diagram does, chosen by its with-calls, then run.
package com.intellij.uml;

import com.intellij.diagram.DiagramNode;
import com.intellij.openapi.graph.layout.Layouter;
import java.util.Collection;
import java.util.concurrent.CompletableFuture;

public interface DiagramUpdateQueryParams {
  DiagramUpdateQueryParams withDataReload();

  DiagramUpdateQueryParams withRelayout();

  DiagramUpdateQueryParams withRelayout(Layouter layouter);

  DiagramUpdateQueryParams withPresentationUpdate();

  /** Asks for the nodes' presentations to be made anew; an update that makes them anew anyway ignores it. */
  default DiagramUpdateQueryParams withNodePresentationsUpdate(boolean updateNodePresentations) {
    return this;
  }

  default boolean doUpdateNodePresentations() {
    return false;
  }

  DiagramUpdateQueryParams withAllNodeSizeUpdate();

  DiagramUpdateQueryParams withNodeSizeUpdate(DiagramNode<?>... nodesForSizeUpdate);

  void run();

  CompletableFuture<Void> runAsync();

  DiagramUpdateQueryParams endQuery();

  boolean doReloadData();

  boolean doPresentationUpdate();

  Collection<DiagramNode<?>> getNodesForSizeUpdate();

  Layouter getLayouter();
}
