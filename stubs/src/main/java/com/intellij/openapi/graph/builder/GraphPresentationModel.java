// Stand-in for the host's graph-library wrapper presentation model: settings, tooltips and the look of each edge.
package com.intellij.openapi.graph.builder;

import com.intellij.openapi.graph.settings.GraphSettings;
import com.intellij.openapi.graph.view.EdgeRealizer;

public abstract class GraphPresentationModel<N, E> {
  private final GraphSettings mySettings = new GraphSettings();

  public GraphSettings getSettings() {
    return mySettings;
  }

  public String getNodeTooltip(N node) {
    return null;
  }

  /** Sets the arrows and line of the edge's realizer when the builder adds it. */
  public void customizeEdgeRealizer(E edge, EdgeRealizer realizer) {
  }
}
