/*
 * Charges the edge's minimal node-to-edge distance penalty when a search step moves into or out of
 * the area around a node: the router's minimal node-to-edge distance plus the node's halo. Per
 * request, initializeCurrentPathRequest reads the penalty and, if it is positive, caches the
 * source and target data, the combined target bounds and the port candidates. Each cell carries a
 * NODES_KEY list and a NODES_IN_NODE_TO_EDGE_DISTANCE_KEY list of nodes whose distance area
 * reaches the cell but which are not in NODES_KEY. isPenalizedEntrance compares these lists
 * between the current and next cell, exempting endpoints, enclosing endpoint groups and cells the
 * search state marks.
 */
package graph.layout.router.polyline;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import y.base.Edge;
import y.base.Node;
import y.geom.YRectangle;
import y.layout.LayoutGraph;
import y.layout.NodeHalo;
import y.layout.PortCandidate;
import y.layout.grouping.Grouping;

class NodeEdgeDistancePenalty extends PathSearchExtension
{
  private double minNodeEdgePenalty;
  private Object sourceData;
  private Object targetData;
  private YRectangle combinedTargetBounds;
  private Grouping grouping;
  private boolean penaltyEnabled;
  /**
   * Port candidates of the current request. hasPorts is true when at least one side candidate is
   * usable, and that switches addEnterIntervalCosts to per-interval handling.
   */
  private CellPortAssignment requestPorts;
  private boolean hasPorts;

  protected void cleanup() {
    super.cleanup();
    sourceData = null;
    targetData = null;
    combinedTargetBounds = null;
    grouping = null;
    requestPorts = null;
    hasPorts = false;
  }

  protected void initialize(PathSearchConfiguration config) {
    super.initialize(config);
    grouping = config.getGrouping();
  }

  protected void initializeCurrentPathRequest(PathSearchContext context) {
    super.initializeCurrentPathRequest(context);
    minNodeEdgePenalty = context.getCurrentEdgeLayoutDescriptor().getPenaltySettings().getMinimalNodeToEdgeDistancePenalty();
    penaltyEnabled = minNodeEdgePenalty > 0.0D;
    if (penaltyEnabled) {
      PathRequest request = getContext().getCurrentRequest();
      sourceData = request.getSource().getData();
      targetData = request.getTarget().getData();
      combinedTargetBounds = context.getCombinedTargetCell().getBounds();
      requestPorts = request.getCandidateSet();
      hasPorts = hasPortCandidates(requestPorts);
    }
  }

  // true if any candidate is non-null and its direction is not 255
  private static boolean hasPortCandidates(CellPortAssignment pa)
  {
    for (Iterator it = pa.getSideCandidates(false).iterator(); it.hasNext(); ) {
      PortCandidate candidate = (PortCandidate)it.next();
      if ((candidate != null) && (candidate.getDirection() != 255)) {
        return true;
      }
    }
    return false;
  }

  protected double calculateStartEntranceCost(CellEntrance entrance) {
    double cost = 0.0D;
    // Both checks apply only after the first entrance, and each adds the full penalty, so with a
    // penalty of 5 the result is 0, 5 or 10.
    if ((penaltyEnabled) && (entrance.getPreviousEntrance() != null)) {
      if (hasBlockingNodeInCell(entrance.getCell())) {
        cost += minNodeEdgePenalty;
      }
      if (isPenalizedEntrance(entrance.getPreviousEntrance(), entrance.getCell(), entrance.getEnterInterval())) {
        cost += minNodeEdgePenalty;
      }
    }
    return cost;
  }

  /**
   * Only the first node in the cell's distance list that is neither a group node nor the source or
   * target is examined. It blocks unless one of three things holds: an enclosing endpoint group
   * separates it from the cell, a fixed port lies inside it, or its distance area covers the
   * target bounds.
   */
  private boolean hasBlockingNodeInCell(PartitionCell cell) {
    List allCellNodes = getCellNodes(cell, false);
    Node blocker = null;
    for (Iterator it = allCellNodes.iterator(); it.hasNext(); ) {
      Node v = (Node)it.next();
      if ((grouping.isGroupNode(v)) || (v == sourceData) || (v == targetData))
        continue;
      blocker = v;
      break;
    }

    if ((blocker != null) && (isNodeInsideParentGroup(blocker, cell))) {
      return false;
    }

    return (blocker != null) && (!hasPortInsideNode(blocker)) && 
      (!overlapsTargetCell(blocker));
  }

  void addEnterIntervalCosts(CellEntrance currentEntrance, 
    PartitionCell nextCell, OrthogonalInterval[] enterIntervals, EdgeCellInfo[] edgeCellInfos, 
    double[] costs, double[] heuristicCosts)
  {
    double penalty = 0.0D;
    // With usable ports the outcome can depend on each enter interval, since isPenalizedEntrance
    // consults canReachInterval only for a non-null interval. The inherited implementation
    // therefore handles the intervals instead of one uniform fill.
    if (hasPorts) {
      super.addEnterIntervalCosts(currentEntrance, nextCell, enterIntervals, edgeCellInfos, costs, 
        heuristicCosts);
      return;
    }
    if ((penaltyEnabled) && (isPenalizedEntrance(currentEntrance, nextCell, null))) {
      penalty = minNodeEdgePenalty;
    }

    // Arrays.fill replaces the entries rather than adding to them, and a zero penalty leaves costs
    // untouched.
    if (penalty > 0.0D)
      Arrays.fill(costs, penalty);
    recordCost("punish minimal node to edge distance", penalty, false);
  }

  /**
   * Passes the actual enter interval, so a node whose area covers the target is charged only when
   * the ports cannot reach that interval.
   */
  protected double calculateCosts(CellEntrance currentEntrance, PartitionCell nextCell, OrthogonalInterval enterInterval, EdgeCellInfo edgeCellInfo, double currentCosts)
  {
    double penalty = 0.0D;
    if ((penaltyEnabled) && (isPenalizedEntrance(currentEntrance, nextCell, enterInterval)))
    {
      penalty = minNodeEdgePenalty;
    }
    recordCost("punish minimal node to edge distance", penalty, false);
    return penalty;
  }

  private boolean isPenalizedEntrance(CellEntrance currentEntrance, PartitionCell nextCell, OrthogonalInterval interval)
  {
    SearchState searchState = getContext().getSearchState();
    // These early returns exempt cells that the search state marks via hasExtraCost, isVisited and isReserved, so no distance penalty
    // applies there.
    if ((searchState.hasExtraCost(nextCell)) && (searchState.isVisited(nextCell))) {
      return false;
    }
    if (searchState.isReserved(nextCell)) {
      return false;
    }

    PartitionCell currentCell = currentEntrance.getCell();
    List currentPathNodes = getNodes(currentCell);
    List currentCellNodes = getCellNodes(currentCell, false);
    List nextCellNodes = getCellNodes(nextCell, false);
    // a node whose distance area is entered with this step
    Node unmatchedNode = findUnmatchedNode(currentCellNodes, nextCellNodes, currentPathNodes);
    if (unmatchedNode != null) {
      // Nodes the search state marks as excluded or blocked are not charged.
      if ((searchState.isExcluded(unmatchedNode)) || (searchState.isBlocked(unmatchedNode))) {
        return false;
      }

      if (isNodeInsideParentGroup(unmatchedNode, nextCell)) {
        return false;
      }
      // A node whose area does not cover the target and that holds no fixed port is charged
      // outright. Otherwise it is charged only when it covers the target and a non-null interval
      // is unreachable for the ports. If neither test applies, control goes on to the leaving
      // check.
      if ((!overlapsTargetCell(unmatchedNode)) && (!hasPortInsideNode(unmatchedNode))) {
        return true;
      }
      if ((overlapsTargetCell(unmatchedNode)) && (interval != null) && (!requestPorts.canReachInterval(interval, false))) {
        return true;
      }
    }

    // a node whose distance area is left with this step
    Node unmatchedNextNode = findNodeNotInCells(currentCellNodes, nextCellNodes, getNodes(nextCell));
    if (unmatchedNextNode != null) {
      // Leaving an area is charged only for nodes at an endpoint, meaning their area covers the
      // target bounds or they hold a fixed port. It is charged only once the path has moved away
      // from both endpoints.
      boolean isAtEndpoint = (overlapsTargetCell(unmatchedNextNode)) || 
        (hasPortInsideNode(unmatchedNextNode));
      if (!isAtEndpoint) {
        return false;
      }
      if (!isPathAvoidingEndpoints(currentEntrance)) {
        return false;
      }

      return true;
    }
    return false;
  }

  /**
   * Walks up from the node's parent through every ancestor. An ancestor that is an endpoint of the
   * current edge shelters the node when it contains the node's rectangle but does not intersect
   * the cell shrunk by 1.0E-6 per side. The shrink lets a group that merely touches the border
   * count as not intersecting: for a 10 x 10 cell at (0, 0), the tested box is (0.000001,
   * 0.000001, 9.999998, 9.999998).
   */
  private boolean isNodeInsideParentGroup(Node node, PartitionCell cell) {
    Node p = grouping.getParent(node);
    if (p == null) {
      return false;
    }
    LayoutGraph graph = getConfiguration().getGraph();
    YRectangle box = new YRectangle(cell.getMinX() + 1.0E-006D, cell.getMinY() + 1.0E-006D, cell.getWidth() - 2.0E-006D, cell.getHeight() - 2.0E-006D);
    while (p != null) {
      if (isCurrentEdgeEndpoint(p)) {
        YRectangle r = graph.getRectangle(p);
        if ((!YRectangle.intersects(box, r)) && (r.contains(graph.getRectangle(node)))) {
          return true;
        }
      }
      p = grouping.getParent(p);
    }
    return false;
  }

  /**
   * Never true when the request's bounds overlap, so no parent-group exemption is granted in that
   * case.
   */
  private boolean isCurrentEdgeEndpoint(Node node) {
    Edge edge = getContext().getCurrentEdge();
    return (!getContext().getCurrentRequest().boundsOverlap()) && 
      ((edge.source() == node) || (edge.target() == node));
  }

  /**
   * Walks back along the entrance chain from the current entrance. A flag stays true only while
   * every cell seen is a source (or target) cell or lists that endpoint's data among all its
   * distance nodes, including group nodes. The result is true only if the path has a cell away
   * from each endpoint; a null start yields false.
   */
  private boolean isPathAvoidingEndpoints(CellEntrance currentEntrance) {
    boolean sourceAtEndpoint = true;
    boolean targetAtEndpoint = true;
    PathSearchContext context = getContext();
    for (CellEntrance entrance = currentEntrance; 
      (sourceAtEndpoint) || (targetAtEndpoint); entrance = entrance.getPreviousEntrance()) {
      if (entrance == null) {
        break;
      }
      PartitionCell pathCell = entrance.getCell();
      sourceAtEndpoint &= 
        (context.isSourceCell(pathCell)) || (getCellNodes(pathCell, true).contains(sourceData));

      targetAtEndpoint &= 
        (context.isTargetCell(pathCell)) || (getCellNodes(pathCell, true).contains(targetData));
    }

    return (!sourceAtEndpoint) && (!targetAtEndpoint);
  }

  private boolean overlapsTargetCell(Node node) {
    return containsWithHalo(combinedTargetBounds, node);
  }

  /**
   * Tests only the fixed side candidates against the plain node rectangle, without distance or
   * halo.
   */
  private boolean hasPortInsideNode(Node node) {
    List ports = requestPorts.getSideFixedCandidates(false);
    if (!ports.isEmpty()) {
      YRectangle r = getConfiguration().getGraph().getRectangle(node);
      for (Iterator it = ports.iterator(); it.hasNext(); ) {
        PortCandidate pc = (PortCandidate)it.next();
        if (r.contains(requestPorts.getPoint(pc, false))) {
          return true;
        }
      }
    }

    return false;
  }

  /**
   * Grows the node rectangle by the minimal distance plus the halo on each side and tests whether
   * it contains box. For a 20 x 10 node at (0, 0), distance 5 and a left halo of 2 with the other
   * halos 0, the result is (-7, -5, 32, 20).
   */
  private boolean containsWithHalo(YRectangle box, Node node) {
    double dist = getConfiguration().getEdgeRouter().getMinimalNodeToEdgeDistance();
    YRectangle bounds = getConfiguration().getGraph().getRectangle(node);
    NodeHalo halo = NodeHalo.getHalo(getConfiguration().getGraph(), node);
    YRectangle xbounds = new YRectangle(bounds.getX() - dist - halo.left, bounds
      .getY() - dist - halo.top, bounds
      .getWidth() + 2.0D * dist + halo.left + halo.right, bounds
      .getHeight() + 2.0D * dist + halo.top + halo.bottom);
    return xbounds.contains(box);
  }

  /**
   * Returns the first non-group node listed for the new cell but not the old one, or null if there
   * is none. Such a node also has to be missing from the current cell's NODES_KEY list; when that
   * list contains the source, the node is taken anyway as long as the new cell lists more than one
   * node.
   */
  private Node findUnmatchedNode(List oldCellNodes, List newCellNodes, List pathNodes) {
    for (Iterator it = newCellNodes.iterator(); it.hasNext(); ) {
      Node node = (Node)it.next();
      if (grouping.isGroupNode(node))
        continue;
      if ((!oldCellNodes.contains(node)) && (
        (!pathNodes.contains(node)) || 
        ((pathNodes.contains(sourceData)) && (newCellNodes.size() > 1))))
      {
        return node;
      }
    }

    return null;
  }

  /**
   * The node must also be missing from the next cell's NODES_KEY list, so moving onto the node
   * itself does not count as leaving its area. Returns null if there is none.
   */
  private Node findNodeNotInCells(List oldCellNodes, 
    List newCellNodes, List pathNodes) {
    for (Iterator it = oldCellNodes.iterator(); it.hasNext(); ) {
      Node node = (Node)it.next();
      if ((!grouping.isGroupNode(node)) && 
        (!newCellNodes.contains(node)) && 
        (!pathNodes.contains(node))) {
        return node;
      }
    }

    return null;
  }

  /**
   * With all set, the stored list itself is returned and must not be modified; otherwise a fresh
   * list without group nodes is built. NodeHaloObstacleExtension puts this list on the cell when
   * it is finalized.
   */
  private List getCellNodes(PartitionCell cell, boolean all) {
    List cellNodes = (List)cell.getData(PartitionCellKeys.NODES_IN_NODE_TO_EDGE_DISTANCE_KEY);
    if (!all) {
      List result = new ArrayList();
      for (Iterator it = cellNodes.iterator(); it.hasNext(); ) {
        Node node = (Node)it.next();
        if (!grouping.isGroupNode(node)) {
          result.add(node);
        }
      }

      return result;
    }

    return cellNodes;
  }

  private List getNodes(PartitionCell cell) {
    return (List)cell.getData(PartitionCellKeys.NODES_KEY);
  }
}
