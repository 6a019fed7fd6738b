/*
 * Places a unit-sized obstacle at a fixed port candidate that lies outside its node and, when port
 * violations cost far more than bends and crossings, makes that obstacle the endpoint of the
 * edge's path requests instead of the node. For each edge, preparePartition collects candidates
 * per end from the first source that has any: the edge's port constraints, then its own port
 * candidates, then the PortCandidateSet of its end nodes. An end is redirected only for unfixed
 * edges and only when exactly one obstacle results there.
 */
package graph.layout.router.polyline;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import y.base.DataProvider;
import y.base.Edge;
import y.base.EdgeCursor;
import y.base.Node;
import y.geom.YPoint;
import y.geom.YRectangle;
import y.layout.LayoutGraph;
import y.layout.NodeLayout;
import y.layout.PortCandidate;
import y.layout.PortCandidateSet;
import y.layout.PortConstraint;

/**
 * Adds obstacles to the search space if unsatisfiable fixed port constraints are present.
 */
class PortObstacleExtension extends GraphPartitionExtensionAdapter {
  /**
   * Size of the obstacle placed at a port location.
   */
  private static final double UNIT_OBSTACLE_SIZE = 1.0d;
  /**
   * Tolerance by which rectangles are grown in the outside tests, so a candidate point lying on a
   * node border, or within 1.0E-6 of it, still counts as inside.
   */
  private static final double EPSILON = 1.0E-6;

  public void preparePartition(PathSearchConfiguration config, GraphPartition partition) {
    super.preparePartition(config, partition);

    final LayoutGraph graph = config.getGraph();
    final RoutingBundleManager bundleManager = config.getRoutingBundleManager();
    final DataProvider candidateMap = graph.getDataProvider(PortCandidateSet.NODE_DP_KEY);

    // The pass runs only if some edge has port constraints or port candidates or a node candidate
    // map is registered; otherwise every candidate list would stay empty.
    if (bundleManager.hasPortConstraints() || candidateMap != null || bundleManager.hasEdgePortCandidates()) 
    {
      for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next()) {
        final Edge e = ec.edge();

        final Node s = e.source();
        final Node t = e.target();

        final ArrayList sourcePortCandidates = new ArrayList();
        final ArrayList targetPortCandidates = new ArrayList();

        // consider port constraints at this edge for filtering
        if (hasPortConstraint(graph, e)) {
          final PortConstraint portConstraint = bundleManager.getPortConstraint(e, true);
          if (portConstraint != null) {
            sourcePortCandidates.add(createPortCandidate(portConstraint, graph, e, true));
          }
          PortConstraint portConstraint2 = bundleManager.getPortConstraint(e, false);
          if (portConstraint2 != null) {
            targetPortCandidates.add(createPortCandidate(portConstraint2, graph, e, false));
          }
        }
        // consider explicitly set port candidates at this edge
        else if (hasPortCandidates(bundleManager, e)) {
          // Reached only without a port constraint; the edge's own candidates then take precedence
          // and node candidate sets are not consulted.
          Collection collection = bundleManager.getPortCandidates(e, true);
          if (collection != null && !collection.isEmpty()) {
            sourcePortCandidates.addAll(collection);
          }
          collection = bundleManager.getPortCandidates(e, false);
          if (collection != null && !collection.isEmpty()) {
            targetPortCandidates.addAll(collection);
          }
        }
        // consider port candidate set at the source and target nodes
        else if (hasProviderCandidates(e, candidateMap)) {
          // A set may exist at only one end node, so each lookup is null-checked; the source
          // node's entries fill only the source list.
          PortCandidateSet candidates = (PortCandidateSet) candidateMap.get(s);
          if (candidates != null) {
            for (Iterator it = candidates.getEntries(); it.hasNext();) {
              final PortCandidateSet.Entry entry = (PortCandidateSet.Entry) it.next();
              sourcePortCandidates.add(entry.getPortCandidate());
            }
          }
          candidates = (PortCandidateSet) candidateMap.get(t);
          if (candidates != null) {
            for (Iterator it = candidates.getEntries(); it.hasNext();) {
              final PortCandidateSet.Entry entry = (PortCandidateSet.Entry) it.next();
              targetPortCandidates.add(entry.getPortCandidate());
            }
          }
        }

        // create an obstacle at the source node

        final Obstacle obstacle = createNodeObstacle(graph, s, sourcePortCandidates);
        if (obstacle != null) {
          if (!bundleManager.isFixed(e)) {
            if (hasExcessivePortPenalty(bundleManager, e)) {
              final PathRequestGroup sink = bundleManager.getRequestGroup(e, partition);

              // The group's first request is the one leaving the source, and it is redirected only
              // if it starts at the node; the group's source is set as well so both agree.
              final PathRequest pathRequest = sink.getFirstRequest();
              if (pathRequest.isSourceAtNode()) {
                pathRequest.setSource(obstacle);
                sink.setSource(obstacle);

                // we keep the first port candidate available but translate it to the node center
                ArrayList l = new ArrayList(1);
                // Index 0 exists because a non-null obstacle means this list held at least one
                // fixed candidate; its direction and cost are kept while the offsets become zero.
                PortCandidate pc = (PortCandidate) sourcePortCandidates.get(0);
                l.add(PortCandidate.createCandidate(0d, 0d, pc.getDirection(), pc.getCost()));
                sink.setSourceCandidates(l);
              }
            }
          }
        }

        // create an obstacle at the target node

        final Obstacle obstacle2 = createNodeObstacle(graph, t, targetPortCandidates);
        if (obstacle2 != null) {
          if (!bundleManager.isFixed(e)) {
            if (hasExcessivePortPenalty(bundleManager, e)) {
              final PathRequestGroup sink = bundleManager.getRequestGroup(e, partition);

              final PathRequest pathRequest = sink.getLastRequest();
              if (pathRequest.isTargetAtNode()) {
                pathRequest.setTarget(obstacle2);
                sink.setTarget(obstacle2);


                // see above
                ArrayList l = new ArrayList(1);
                PortCandidate pc = (PortCandidate) targetPortCandidates.get(0);
                l.add(PortCandidate.createCandidate(0d, 0d, pc.getDirection(), pc.getCost()));
                sink.setTargetCandidates(l);

              }
            }
          }
        }
      }
    }
  }

  /**
   * Each arbitrary-sized obstacle that corresponds to an unsatisfiable FIXED port constraint is marked with an instance of
   * this class.
   */
  static class ObstacleMarker
  {
  }

  /**
   * Creates an obstacle for every fixed candidate outside the node but returns one only when
   * exactly one such candidate exists; with none or several it returns null, and obstacles already
   * created are not removed here.
   */
  private Obstacle createNodeObstacle(LayoutGraph graph, Node node, ArrayList candidates) {
    GraphPartition gq = getGraphPartition();
    boolean first = true;
    Obstacle obstacle1st = null;
    for (int j = 0; j < candidates.size(); j++) {
      PortCandidate pc = (PortCandidate) candidates.get(j);
      if (pc.isFixed() && isPortOutsideNode(graph, node, pc)) {
        final YPoint p = getCandidatePoint(graph, node, pc);
        // A UNIT_OBSTACLE_SIZE square centred on the candidate point, e.g. point (40,10) gives
        // corner (39.5,9.5) and size 1 by 1, tagged with an ObstacleMarker.
        Obstacle obstacle = gq.createObstacle(new YRectangle(p.getX() - (UNIT_OBSTACLE_SIZE / 2.0d),
                p.getY() - (UNIT_OBSTACLE_SIZE / 2.0d), UNIT_OBSTACLE_SIZE, UNIT_OBSTACLE_SIZE),
            new ObstacleMarker());
        // With three qualifying candidates the first sets obstacle1st, the second resets it to
        // null, and the third leaves it null because first is already false.
        if (first) {
          obstacle1st = obstacle;
          first = false;
        }
        else {
          obstacle1st = null;  // we only support one obstacle per node!
        }
      }
    }
    return obstacle1st;
  }

  private boolean hasPortConstraint(LayoutGraph graph, Edge e) {
    return PortConstraint.hasPC(graph, e);
  }

  private boolean hasPortCandidates(RoutingBundleManager bundleManager, Edge e) {
    Collection candidates = bundleManager.getPortCandidates(e, true);
    Collection candidates2 = bundleManager.getPortCandidates(e, false);
    if (candidates != null && !candidates.isEmpty()) {
      return true;
    }
    return candidates2 != null && !candidates2.isEmpty();
  }

  /**
   * True when either end node has a candidate set, which is why the caller null-checks each end's
   * set.
   */
  private boolean hasProviderCandidates(Edge e, DataProvider candidateMap) {
    return candidateMap != null
        && (candidateMap.get(e.source()) != null || candidateMap.get(e.target()) != null);
  }

  /**
   * Offsets are relative to the node center: center (50,30) with offset (-25,0) gives the absolute
   * point (25,30).
   */
  private static YPoint getCandidatePoint(LayoutGraph graph, Node n, PortCandidate pc) {
    YPoint center = graph.getCenter(n);
    double nx = center.getX() + pc.getXOffset();
    double ny = center.getY() + pc.getYOffset();
    return new YPoint(nx, ny);
  }

  /**
   * The center comes from the ungrown rectangle while the test uses one grown by EPSILON: for a 40
   * by 20 rectangle at the origin the center is (20,10), offset (20,0) lands on the border at
   * (40,10) and is not outside, while (25,0) is.
   */
  static boolean isPortOutsideRect(YRectangle rect, PortCandidate pc) {
    YRectangle rect2 = new YRectangle(
        rect.getX() - EPSILON,
        rect.getY() - EPSILON,
        rect.getWidth() + 2.0d * EPSILON,
        rect.getHeight() + 2.0d * EPSILON);
    YPoint ctr = new YPoint(rect.getX() + rect.getWidth() / 2.0d, rect.getY() + rect.getHeight()
        / 2.0d);
    return isPointOutsideRect(rect2, ctr, pc);
  }

  static boolean isPortOutsideNode(LayoutGraph graph, Node n, PortCandidate pc) {
    final NodeLayout nl = graph.getNodeLayout(n);
    YRectangle rect = new YRectangle(
        nl.getX() - EPSILON,
        nl.getY() - EPSILON,
        nl.getWidth() + 2.0d * EPSILON,
        nl.getHeight() + 2.0d * EPSILON);
    YPoint ctr = graph.getCenter(n);
    return isPointOutsideRect(rect, ctr, pc);
  }

  private static boolean isPointOutsideRect(YRectangle rect, YPoint center, PortCandidate pc) {
    YPoint boxCtr = new YPoint(
        center.getX() + pc.getXOffset(),
        center.getY() + pc.getYOffset());
    return !YRectangle.contains(
        rect.getX(),
        rect.getY(),
        rect.getWidth(),
        rect.getHeight(),
        boxCtr.getX(),
        boxCtr.getY(),
        true);
  }

  private static PortCandidate createPortCandidate(PortConstraint pc, LayoutGraph graph,
      Edge edge, boolean isSource) {
    // 255 stands for a candidate at any side
    if (pc.isAtAnySide()) {
      return createPortCandidate(255, pc.isStrong(), graph, edge, isSource);
    }
    return createPortCandidate(pc.getSide(), pc.isStrong(), graph, edge, isSource);
  }

  /**
   * A strong constraint yields a candidate at the edge's current port offset, which
   * createNodeObstacle can find outside the node; a weak one yields a side-only candidate.
   */
  private static PortCandidate createPortCandidate(int side, boolean strong, LayoutGraph graph,
      Edge edge, boolean isSource) {
    if (strong) {
      YPoint rel = isSource ? graph.getSourcePointRel(edge) : graph.getTargetPointRel(edge);
      return PortCandidate.createCandidate(rel.getX(), rel.getY(), side);
    }
    return PortCandidate.createCandidate(side);
  }

  /**
   * The penalty must exceed 10 and dominate every other penalty, some scaled by a factor: with
   * bend 2, edge crossing 1, adjacent edge crossing 1 and the other four at 5, a penalty of 11
   * passes every test (11 > 10, 11 > 5, 11 > 2), while 10 never passes.
   */
  private static boolean hasExcessivePortPenalty(RoutingBundleManager bundleManager, Edge edge) {
    final PenaltySettings penaltySettings = bundleManager.getEdgeLayoutDescriptor(edge).getPenaltySettings();
    final double portViolationPenalty = penaltySettings.getPortViolationPenalty();
    if (portViolationPenalty > 10.0) {
      // we look for port violation penalties that exceed bend and crossing penalties by far
      return portViolationPenalty > 5.0 * penaltySettings.getBendPenalty()
          && portViolationPenalty > penaltySettings.getEdgeLabelCrossingPenalty()
          && portViolationPenalty > penaltySettings.getNodeLabelCrossingPenalty()
          && portViolationPenalty > penaltySettings.getNodeCrossingPenalty()
          && portViolationPenalty > penaltySettings.getGroupNodeCrossingPenalty()
          && portViolationPenalty > 5.0 * penaltySettings.getEdgeCrossingPenalty()
          && portViolationPenalty > 2.0d * penaltySettings.getAdjacentEdgeCrossingPenalty();
    }
    return false;
  }
}
