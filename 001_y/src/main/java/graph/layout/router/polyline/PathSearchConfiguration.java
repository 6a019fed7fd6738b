package graph.layout.router.polyline;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;

import y.base.Edge;
import y.layout.LayoutGraph;
import y.layout.grouping.Grouping;

/**
 * What stays the same during one routing run: the graph, its grouping and the router.
 */
public class PathSearchConfiguration {
  private final LayoutGraph graph;
  private final Grouping grouping;
  private final EdgeRouter edgeRouter;
  private final EdgeFilter edgeFilter;
  private final RoutingBundleManager bundleManager;
  private final HashMap portAssignments = new HashMap();

  PathSearchConfiguration(LayoutGraph graph, Grouping grouping, EdgeRouter edgeRouter) {
    // With an empty set of routed edges, the filter excludes no edge.
    this(graph, grouping, edgeRouter, new HashSet());
  }

  /** The given edges are the ones routed in this run. */
  PathSearchConfiguration(LayoutGraph graph, Grouping grouping, EdgeRouter edgeRouter, Collection routedEdges) {
    // The filter keeps the given collection itself, so later changes to it show in isExcluded.
    this.edgeFilter = new EdgeFilter(routedEdges);
    this.graph = graph;
    this.grouping = grouping;
    this.edgeRouter = edgeRouter;
    this.bundleManager = new RoutingBundleManager(graph, edgeRouter, routedEdges);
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

  /** Tells the edges routed in this run, whose labels move with them and are no obstacles. */
  public EdgeFilter getEdgeFilter() {
    return edgeFilter;
  }

  /** Tells the edges left out of the rules for single edge ends (helper and grouped edges). */
  BundleManager getEdgeSettings() {
    return bundleManager;
  }

  public BundleManager getBundleManager() {
    // The same object as getEdgeSettings and getRoutingBundleManager return.
    return bundleManager;
  }

  /** The bundle manager of this run. */
  RoutingBundleManager getRoutingBundleManager() {
    return bundleManager;
  }

  /** The port candidates of the edge's ends, made on first use. */
  CellPortAssignment getPortAssignment(Edge edge) {
    // One assignment per edge for the whole run; later calls return the same one.
    CellPortAssignment assignment = (CellPortAssignment) portAssignments.get(edge);
    if (assignment == null) {
      assignment = new CellPortAssignment(edge, bundleManager);
      portAssignments.put(edge, assignment);
    }
    return assignment;
  }

  /**
   * The set of the edges routed in this run.
   */
  public static class EdgeFilter {
    private final Collection routedEdges;

    EdgeFilter(Collection routedEdges) {
      this.routedEdges = routedEdges;
    }

    public boolean isExcluded(Edge edge) {
      // True for the edges routed in this run, the ones given to the configuration.
      return routedEdges.contains(edge);
    }
  }
}
