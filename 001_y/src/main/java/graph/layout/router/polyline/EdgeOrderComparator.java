package graph.layout.router.polyline;

import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import y.base.Edge;
import y.base.EdgeCursor;
import y.base.EdgeMap;
import y.geom.YPoint;
import y.layout.LayoutGraph;
import y.layout.PortCandidate;
import y.util.Maps;

/**
 * Provides a sorting order for edges based on different heuristics.
 */
class EdgeOrderComparator implements Comparator {

  // comparison implemented as follows:
  // - short edges have higher priority than long edges
  // - edges with fixed ports adjacent to the node of the edge have higher priority than edges with free ports at that node
  // - if all is the same: the edge length is decisive for the priority (shorter edges first)
  private static final int SHORT_EDGE_LIMIT = 100;
  private static final int LONG_EDGE_LIMIT = 1000;
  private final EdgeMap portScores;
  private final LayoutGraph graph;

  public EdgeOrderComparator(LayoutGraph graph, PathSearchConfiguration config) {
    this.graph = graph;
    this.portScores = Maps.createHashedEdgeMap();
    for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next()) {
      Edge edge = ec.edge();
      final CellPortAssignment portAssignment = config.getPortAssignment(edge);
      final List sourcePorts = portAssignment.getSideCandidates(true);
      final List targetPorts = portAssignment.getSideCandidates(false);
      // Scores are computed once per edge here because compare only reads them back from the map.
      int portScore = portCategory(sourcePorts) + portCategory(targetPorts);
      portScores.setInt(edge, portScore);
    }
  }

  private int lengthCategory(double edgeLength) {
    if (edgeLength < SHORT_EDGE_LIMIT) {
      return 3;
    }
    else if (edgeLength < LONG_EDGE_LIMIT) {
      return 2;
    }
    else {
      return 1;
    }
  }

  /**
   * Returns 0 for no candidates or if any candidate may lie at any side, 1 if at least one is
   * free, and 3 only when every candidate is fixed.
   */
  private int portCategory(List sideCandidates) {
    if (sideCandidates == null || sideCandidates.isEmpty()) {
      return 0;
    }
    boolean freePort = false;
    for (Iterator<PortCandidate> iterator = sideCandidates.iterator(); iterator.hasNext(); ) {
      PortCandidate candidate = iterator.next();
      int direction = candidate.getDirection();
      // 255 marks a candidate that may lie at any side
      if (direction == 255) {
        return 0;
      }
      if (!candidate.isFixed()) {
        freePort = true;
      }
    }
    return freePort ? 1 : 3;
  }

  /**
   * Comparison method that defines custom ordering.
   */
  public int compare(Object o1, Object o2) {
    Edge e1 = (Edge) o1;
    Edge e2 = (Edge) o2;      
    // Lengths are the distance between node centers, not the routed path, so they are recomputed
    // on every comparison and do not change while sorting.
    double length1 = YPoint.distance(graph.getCenter(e1.source()), graph.getCenter(e1.target()));
    double length2 = YPoint.distance(graph.getCenter(e2.source()), graph.getCenter(e2.target()));

    final int lengthCategory1 = lengthCategory(length1);
    final int lengthCategory2 = lengthCategory(length2);
    // A lower length category means a longer edge, so returning 1 sorts it after the other edge:
    // short edges (under 100) come first, then 100 to under 1000, then the rest.
    if (lengthCategory1 < lengthCategory2) {
      return 1;
    }
    else if (lengthCategory2 < lengthCategory1) {
      return -1;
    }
    
    int portCategory1 = portScores.getInt(e1);
    int portCategory2 = portScores.getInt(e2);

    // A higher port score sorts first; fixed candidates on both ends score 3 + 3 = 6, free ones 1
    // + 1 = 2, any-side or none 0.
    if (portCategory1 < portCategory2) {
      return 1;
    }
    else if (portCategory2 < portCategory1) {
      return -1;
    }
    // Ties within both categories fall back to plain length, shorter first, so equal lengths alone
    // give 0.
    if (length1 < length2) {
      return -1;
    }
    else if (length2 < length1) {
      return 1;
    }
    return 0;
  }

}
