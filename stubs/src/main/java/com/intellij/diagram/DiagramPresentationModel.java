// Stand-in for the host's diagram presentation model: the graph settings of a diagram and the look of its edges.
package com.intellij.diagram;

import com.intellij.openapi.graph.builder.GraphBuilder;
import com.intellij.openapi.graph.builder.GraphPresentationModel;
import com.intellij.openapi.graph.view.EdgeRealizer;
import com.intellij.openapi.graph.view.Graph2D;

public abstract class DiagramPresentationModel extends GraphPresentationModel<DiagramNode<?>, DiagramEdge<?>> {
  private final Graph2D myGraph;
  private GraphBuilder<?, ?> myGraphBuilder;

  protected DiagramPresentationModel(Graph2D graph) {
    myGraph = graph;
  }

  public Graph2D getGraph() {
    return myGraph;
  }

  public GraphBuilder<?, ?> getGraphBuilder() {
    return myGraphBuilder;
  }

  public void setGraphBuilder(GraphBuilder<?, ?> builder) {
    myGraphBuilder = builder;
  }

  /** Registers the diagram's keyboard actions on its view (the stand-in's view has none). */
  public void registerActions() {
  }

  /** Brings the shown graph up to date with what is presented. */
  public void update() {
    myGraph.updateViews();
  }

  @Override
  public String getNodeTooltip(DiagramNode<?> node) {
    return node.getTooltip();
  }

  /** The arrows and the line of the edge's relationship. */
  @Override
  public void customizeEdgeRealizer(DiagramEdge<?> edge, EdgeRealizer realizer) {
    DiagramRelationshipInfo relationship = edge.getRelationship();
    realizer.setSourceArrow(relationship.getStartArrow());
    realizer.setTargetArrow(relationship.getEndArrow());
    realizer.setLineType(relationship.getLineType());
  }
}
