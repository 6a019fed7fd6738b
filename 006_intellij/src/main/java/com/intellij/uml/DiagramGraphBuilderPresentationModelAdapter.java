package com.intellij.uml;

import com.intellij.diagram.DiagramPresentationModel;
import com.intellij.openapi.graph.view.Graph2D;
import org.jetbrains.annotations.NotNull;

/** The presentation model of a {@link DiagramGraphBuilderAdapter}: the wrapped builder's graph, drawn as diagrams are. */
final class DiagramGraphBuilderPresentationModelAdapter<N, E> extends DiagramPresentationModel {
  private final DiagramGraphBuilderAdapter<N, E> myBuilder;

  DiagramGraphBuilderPresentationModelAdapter(@NotNull DiagramGraphBuilderAdapter<N, E> builder, @NotNull Graph2D graph) {
    super(graph);
    myBuilder = builder;
  }

  @Override
  public void update() {
    // The graph is brought up to date from the wrapped builder before the base update draws it.
    myBuilder.updateGraph();
    super.update();
  }
}
