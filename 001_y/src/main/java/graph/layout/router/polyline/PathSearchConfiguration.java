package graph.layout.router.polyline;

import y.layout.LayoutGraph;
import y.layout.grouping.Grouping;

/**
 * What stays the same during one routing run: the graph, its grouping and the router.
 */
public class PathSearchConfiguration {
  private final LayoutGraph graph;
  private final Grouping grouping;
  private final EdgeRouter edgeRouter;

  PathSearchConfiguration(LayoutGraph graph, Grouping grouping, EdgeRouter edgeRouter) {
    this.graph = graph;
    this.grouping = grouping;
    this.edgeRouter = edgeRouter;
  }

  public LayoutGraph getGraph() {
    return graph;
  }

  public Grouping getGrouping() {
    return grouping;
  }

  public EdgeRouter getEdgeRouter() {
    return edgeRouter;
  }
}
